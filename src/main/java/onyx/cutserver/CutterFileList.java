package onyx.cutserver;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.cutserver.hotfolder.CFIManager;
import onyx.cutserver.hotfolder.ICutFileInfoListener;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutserver")
public class CutterFileList implements ICutFileInfoListener, ISubscriber {

    public static final UIProperty UI_LISTPROXY = new UIProperty("onyx.cutserver.CutterFileList.UI_LISTPROXY");
    /**
     * One executor thread is shared by every CutterFileList, so the auto-cut, roll-server and
     * instance-filter tasks of all cutters run one at a time and never overlap.
     */
    private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new PriorityThreadFactory(2));
    volatile boolean autoCutRunning = true;
    volatile boolean rollServerRunning = true;
    ICutter cutter;
    ICutterDriver driver;
    VisualProxyManager proxyManager = new VisualProxyManager();
    CutJob job;
    private CFIManager hfManager;
    CutterFileListManager listManager;
    private static final String TABLE_PERSIST_STRING = " table";
    /**
     * Rows shown for this cutter. Auto-cut always takes the first entry, and the table and
     * selection index into this list.
     */
    ArrayList<CutFileInfo> fileList = new ArrayList<CutFileInfo>();
    /**
     * Files already cut and archived are kept here so a later refresh does not show them again
     * before the hot folder drops them.
     */
    LinkedList<CutFileInfo> filesMarkedForRemoval = new LinkedList<CutFileInfo>();

    private CutterFileList() { }

    /**
     * Registers as a hot folder listener, loads the first file list, and then schedules the three
     * periodic tasks. The delays are read in milliseconds; with the defaults each task runs once a
     * second.
     */
    public CutterFileList(CutterFileListManager listManager, CutJob job, final ICutter cutter, CFIManager hfManager) {
        this();

        this.listManager = listManager;
        this.job = job;
        this.cutter = cutter;
        this.driver = cutter.createDriver();
        this.hfManager = hfManager;
        this.hfManager.addListener(this);

        updateFileList();

        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);

        int delay = OnyxAppHelper.getIntProperty("autocut_delay", 1000);
        executor.scheduleWithFixedDelay(new CutterFileList$AutoCutRunnable(this), delay, delay, TimeUnit.MILLISECONDS);

        delay = OnyxAppHelper.getIntProperty("rollserver_delay", 1000);
        executor.scheduleWithFixedDelay(new CutterFileList$RollServerRunnable(this), delay, delay, TimeUnit.MILLISECONDS);

        delay = OnyxAppHelper.getIntProperty("instancefilter_delay", 1000);
        executor.scheduleWithFixedDelay(new CutterFileList$InstanceFilterRunnable(this), delay, delay, TimeUnit.MILLISECONDS);
    }

    protected ICutter getCutter() { return cutter; }

    /**
     * Only UI_LISTPROXY produces the file list view. Any other property, or null, gets an empty
     * panel.
     */
    public Component createProxy(UIProperty property, UIType type) {
        if ((property != null) && (property.equals(UI_LISTPROXY))) {
            CutterFileList$ListProxy proxy = new CutterFileList$ListProxy(this);
            return proxyManager.addProxy(proxy);
        }

        return new JPanel();
    }

    final void startAutoCut() { autoCutRunning = true; }

    public void stopAutoCut() { autoCutRunning = false; }

    final void startRollServer() { rollServerRunning = true; }

    public void stopRollServer() { rollServerRunning = false; }

    public void update() { proxyManager.updateProxies(); }

    /**
     * Rebuilds fileList from the hot folder, filtering by the active instance or by the cutter
     * model. Entries marked for removal are skipped.
     */
    final void updateFileList() {
        fileList.clear();

        Collection<CutFileInfo> files = null;
        if (cutter.getFilterByInstanceEnabled()) {
            files = hfManager.getInfoByInstance(cutter.getActiveInstance());
        } else {
            files = hfManager.getInfoByModel(cutter.getCutterType().getPShopID());
        }

        for (CutFileInfo cfi : files) {
            if (!filesMarkedForRemoval.contains(cfi)) {
                fileList.add(cfi);
            }
        }

        // A marked entry is dropped once the hot folder no longer reports it, so the mark only
        // lasts until the file has left the folder.
        Iterator<CutFileInfo> itr = filesMarkedForRemoval.iterator();
        while (itr.hasNext()) {
            if (!files.contains(itr.next())) {
                itr.remove();
            }
        }

        // When this cutter owns the current selection and none of the selected paths is still
        // listed, the job's document is cleared.
        if (listManager.getCutter() == cutter) {
            ArrayList<String> list = listManager.getCutFiles();
            for (CutFileInfo cfi : fileList) {
                if (list.contains(cfi.filePath)) {
                    return;
                }
            }
            job.setCutDocument(null);
        }
    }

    public Collection<CutFileInfo> getActiveFiles() { return new LinkedList<CutFileInfo>(fileList); }

    public void receiveMessage(Object target, Message o) {
        if (o instanceof AdminSettingsChangedMessage) {
            // The driver is created again so it picks up the changed admin settings.
            driver = cutter.createDriver();

            proxyManager.updateProxies(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
        }
    }

    public void infoListChanged(Collection<String> changedList) {
        // Changes for other cutter models, or a null change list, are ignored.
        if ((changedList == null) || (!changedList.contains(cutter.getCutterType().getPShopID()))) { return; }

        updateFileList();
        proxyManager.updateProxies();
    }

    static String getString(String key) { return ResourceProvider.Factory.getInstance().getString(CutterFileList.class, key); }
}
