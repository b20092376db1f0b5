/*
 * Keeps the list of cut files shown for one cutter and runs that cutter's background work. The
 * list is rebuilt from a CFIManager, filtered by the cutter's active instance or by its model ID.
 * A rebuild happens when the manager reports a change for this model or when the instance filter
 * is flagged dirty, and views built by createProxy are refreshed through proxyManager. A single
 * static scheduler thread runs three tasks per list: auto-cut of the first listed file, cutting a
 * file matched to a roll-server barcode, and the instance-filter check. Auto-cut files are parked
 * in filesMarkedForRemoval so a rebuild does not show them again.
 */
package onyx.cutserver;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.table.TableModel;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.cutfile.RollJobInfo;
import onyx.cutserver.hotfolder.CFIManager;
import onyx.cutserver.hotfolder.ICutFileInfoListener;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ErrorLog;

@LanguageResourceKey("cutserver")
public class CutterFileList implements ICutFileInfoListener, ISubscriber {

    public static final UIProperty UI_LISTPROXY = new UIProperty("onyx.cutserver.CutterFileList.UI_LISTPROXY");
    /**
     * Static and single-threaded, so the scheduled tasks of every CutterFileList run one at a time
     * on the same thread.
     */
    private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new PriorityThreadFactory(2));
    /**
     * Volatile, so a pause set from the UI thread is seen by the scheduler thread on its next run.
     */
    volatile boolean autoCutRunning = true;
    volatile boolean rollServerRunning = true;
    ICutter cutter;
    ICutterDriver driver;
    VisualProxyManager proxyManager = new VisualProxyManager();
    CutJob job;
    private CFIManager cfiManager;
    CutterFileListManager listManager;
    private static final String TABLE_PERSIST_STRING = " table";
    ArrayList<CutFileInfo> fileList = new ArrayList<CutFileInfo>();
    /**
     * Files already handled by auto-cut that the CFIManager may still report; each stays here
     * until the manager stops reporting it.
     */
    LinkedList<CutFileInfo> filesMarkedForRemoval = new LinkedList<CutFileInfo>();

    private CutterFileList() { }

    public CutterFileList(CutterFileListManager listManager, CutJob job, final ICutter cutter, CFIManager cfiManager) {
        this();

        this.listManager = listManager;
        this.job = job;
        this.cutter = cutter;
        this.driver = cutter.createDriver();
        this.cfiManager = cfiManager;
        this.cfiManager.addListener(this);

        updateFileList();

        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);

        // Each task first runs after its delay and then waits that delay again after each run
        // ends; all three delays default to 1000 ms.
        int delay = OnyxAppHelper.getIntProperty("autocut_delay", 1000);
        executor.scheduleWithFixedDelay(new AutoCutRunnable(this), delay, delay, TimeUnit.MILLISECONDS);

        delay = OnyxAppHelper.getIntProperty("rollserver_delay", 1000);
        executor.scheduleWithFixedDelay(new RollServerRunnable(this), delay, delay, TimeUnit.MILLISECONDS);

        delay = OnyxAppHelper.getIntProperty("instancefilter_delay", 1000);
        executor.scheduleWithFixedDelay(new InstanceFilterRunnable(this), delay, delay, TimeUnit.MILLISECONDS);
    }

    protected ICutter getCutter() { return cutter; }

    public Component createProxy(UIProperty property, UIType type) {
        // Any other property gets an empty panel that proxyManager does not track.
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

    final void updateFileList() {
        fileList.clear();

        Collection<CutFileInfo> files = null;
        // Instance filtering narrows the list to the cutter's active instance; otherwise every
        // file for the cutter type's model ID is taken.
        if (cutter.getFilterByInstanceEnabled()) {
            files = cfiManager.getInfoByInstance(cutter.getActiveInstance());
        } else {
            files = cfiManager.getInfoByModel(cutter.getCutterType().getPShopID());
        }

        // Files auto-cut earlier are skipped while the manager still reports them.
        for (CutFileInfo cfi : files) {
            if (!filesMarkedForRemoval.contains(cfi)) {
                fileList.add(cfi);
            }
        }

        // Marks for files the manager no longer reports are dropped, so the marked list holds only
        // files still reported.
        Iterator<CutFileInfo> itr = filesMarkedForRemoval.iterator();
        while (itr.hasNext()) {
            if (!files.contains(itr.next())) {
                itr.remove();
            }
        }

        // If this cutter owns the manager's current files and none of their paths remain listed,
        // the job's document is cleared; one remaining path is enough to keep it.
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

    /**
     * Returns a copy, so later edits to fileList do not show through it.
     */
    public Collection<CutFileInfo> getActiveFiles() { return new LinkedList<CutFileInfo>(fileList); }

    public void receiveMessage(Object target, Message o) {
        if (o instanceof AdminSettingsChangedMessage) {
            // A new driver is created so changed settings take effect, and proxies get the
            // settings key so they only redraw cell values.
            driver = cutter.createDriver();

            proxyManager.updateProxies(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
        }
    }

    public void infoListChanged(Collection<String> changedList) {
        // changedList holds model IDs; a null list, or one without this cutter type's ID, is
        // ignored.
        if ((changedList == null) || (!changedList.contains(cutter.getCutterType().getPShopID()))) { return; }

        updateFileList();
        proxyManager.updateProxies();
    }

    static String getString(String key) { return ResourceProvider.Factory.getInstance().getString(CutterFileList.class, key); }

    static class AutoCutRunnable
        implements Runnable
    {

        AutoCutRunnable(CutterFileList cutterFileList)
        {
            super();
            this.cutterFileList = cutterFileList;
        }

        public void run()
        {
            // Each tick cuts at most the first file in fileList, and only while both the local
            // pause flag and the cutter's auto-cut setting allow it.
            if(!cutterFileList.autoCutRunning || !cutterFileList.cutter.isAutoCutEnabled())
                return;
            if(cutterFileList.fileList == null)
            {
                ErrorLog.getInstance().logError("The AutoCut fileList is null.");
                return;
            }
            CutFileInfo cfi = null;
            Iterator i = cutterFileList.fileList.iterator();
            if(i != null && i.hasNext())
                cfi = (CutFileInfo)i.next();
            if(cfi == null)
                return;
            CutDocument doc = new CutDocument(cfi.file, cutterFileList.cutter);
            // A load or cut failure disables auto-cut on the cutter before logging and showing an
            // error, so later ticks return early instead of retrying the file.
            if(!doc.load())
            {
                cutterFileList.cutter.disableAutoCut();
                ErrorLog.getInstance().logError((new StringBuilder()).append("There was an error loading the document: ").append(cfi.file).toString());
                JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_loading"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(!doc.cut())
            {
                ErrorLog.getInstance().logError((new StringBuilder()).append("There was an error cutting the document: ").append(cfi.file).toString());
                cutterFileList.cutter.disableAutoCut();
                JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_cutting"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            boolean success = true;
            String recyclerString = OnyxApp.getProperty("recycle");
            // The recycle property picks what happens after a cut: missing, 0 or 1 archive the
            // file, 2 deletes it, and any other value does neither while still counting as
            // success.
            int recycleAfter = 0;
            if(recyclerString != null)
                recycleAfter = Integer.valueOf(recyclerString).intValue();
            if(recycleAfter == 1)
                success = doc.archive();
            else
            if(recycleAfter == 0)
                success = doc.archive();
            else
            if(recycleAfter == 2)
                success = doc.delete();
            if(!success)
            {
                cutterFileList.cutter.disableAutoCut();
                ErrorLog.getInstance().logError((new StringBuilder()).append("The CutFile: ").append(cfi.file).append(" could not be archived or deleted.").toString());
                JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_archive_delete"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // After cleanup the file leaves fileList and is marked, so a rebuild before the
            // manager drops it does not show it again.
            cutterFileList.fileList.remove(cfi);
            cutterFileList.filesMarkedForRemoval.add(cfi);
            cutterFileList.proxyManager.updateProxies();
        }

        final CutterFileList cutterFileList;
    }

    static class RollServerRunnable
        implements Runnable
    {

        RollServerRunnable(CutterFileList cutterFileList)
        {
            super();
            this.cutterFileList = cutterFileList;
        }

        public void run()
        {
            // Proceeds only while both the local flag and the cutter's roll-server setting are on,
            // and only when the driver enables the roll server and returns a job.
            boolean enabled = cutterFileList.cutter.isRollServerEnabled();
            if(!cutterFileList.rollServerRunning || !enabled)
                return;
            if(cutterFileList.fileList == null)
            {
                ErrorLog.getInstance().logError("The RollServer fileList is null.");
                return;
            }
            RollJobInfo jobInfo;
            if(!cutterFileList.driver.enableRollServer() || (jobInfo = cutterFileList.driver.readRollServer()) == null)
                return;
            String jobId = jobInfo.barcode;
            ArrayList list = new ArrayList();
            CutServerApp app = CutServerApp.getInstance();
            Collection cfiList = app.getCutterFileListManager().getAllActiveFiles();
            String fileName;
            for(Iterator iterator = cfiList.iterator(); iterator.hasNext(); list.add(fileName))
            {
                CutFileInfo cfi = (CutFileInfo)iterator.next();
                fileName = cfi.getFileName();
            }

            // the first active file whose name contains the scanned barcode is cut
            CutFileInfo cfi = null;
            // Candidates come from the app-wide list manager's getAllActiveFiles, and matching is
            // a substring test, so barcode 123 also matches a file named job1234.
            for(Iterator iterator1 = cfiList.iterator(); iterator1.hasNext();)
            {
                CutFileInfo tempCfi = (CutFileInfo)iterator1.next();
                if(tempCfi.getFileName().contains(jobId))
                {
                    cfi = tempCfi;
                    break;
                }
            }

            if(cfi == null)
                return;
            CutDocument doc = new CutDocument(cfi.file, cutterFileList.cutter);
            if(!doc.load())
            {
                // Load or cut failures disable the roll server on this list's driver.
                cutterFileList.driver.disableRollServer();
                ErrorLog.getInstance().logError((new StringBuilder()).append("There was an error loading the document: ").append(cfi.file).toString());
                JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_loading"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The rotation read with the barcode is applied before cutting.
            doc.setRotate(jobInfo.rotate);
            if(!doc.cut())
            {
                ErrorLog.getInstance().logError((new StringBuilder()).append("There was an error cutting the document: ").append(cfi.file).toString());
                cutterFileList.driver.disableRollServer();
                JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_cutting"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), JOptionPane.ERROR_MESSAGE);
            }
        }

        final CutterFileList cutterFileList;
    }

    static class InstanceFilterRunnable
        implements Runnable
    {

        InstanceFilterRunnable(CutterFileList cutterFileList)
        {
            super();
            this.cutterFileList = cutterFileList;
        }

        public void run()
        {
            if(cutterFileList.cutter.isInstanceFilterDirty())
            {
                // The flag is cleared before the rebuild, so a change flagged during the rebuild
                // is picked up on the next run.
                cutterFileList.cutter.setInstanceFilterDirty(false);
                cutterFileList.updateFileList();
            }
        }

        final CutterFileList cutterFileList;
    }

    static class CutterTable extends OnyxTable
    {

        private static final long serialVersionUID = -1220803001389447084L;

        public CutterTable(CutterFileList cutterFileList, TableModel model)
        {
            super(model);
            this.cutterFileList = cutterFileList;
        }

        public void paint(Graphics g)
        {
            // Rows are painted first, then the space below them is filled.
            super.paint(g);
            paintEmptyRows(g);
        }

        // fills the area below the last row with the alternating row background
        private void paintEmptyRows(Graphics g)
        {
            // Draws nothing when the rows fill the clip height. Otherwise each row slot from
            // rowCount down to the clip height gets its shaded background; for example, 3 rows of
            // 16 pixels in a 100-pixel clip fill slots 3 to 6.
            int rowCount = getRowCount();
            Rectangle clip = g.getClipBounds();
            if(rowCount * rowHeight >= clip.height)
                return;
            for(int i = rowCount; i <= clip.height / rowHeight; i++)
            {
                g.setColor(getCellBackgroundColor(i, 0));
                g.fillRect(clip.x, i * rowHeight, clip.width, rowHeight);
            }

        }

        public boolean getScrollableTracksViewportHeight()
        {
            // Stretches to a taller viewport so the painted empty rows cover its whole height;
            // outside a viewport it keeps its preferred height.
            if(getParent() instanceof JViewport)
                return ((JViewport)getParent()).getHeight() > getPreferredSize().height;
            else
                return false;
        }

        final CutterFileList cutterFileList;
    }

    static class CutDate extends Date
    {

        private static final long serialVersionUID = -8718714249374724647L;

        public CutDate(CutterFileList cutterFileList, long date)
        {
            super(date);
            this.cutterFileList = cutterFileList;
        }

        public String toString()
        {
            // Formats as short date and time in the app's running locale for display in the date
            // column.
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, OnyxApp.getRunningLocale()).format(this);
        }

        public int compareTo(Date date)
        {
            // Plain timestamp comparison, which the date column's sorting relies on.
            return super.compareTo(date);
        }

        final CutterFileList cutterFileList;
    }
}
