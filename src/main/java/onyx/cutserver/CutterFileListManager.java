/*
 * Keeps one CutterFileList for each cutter that CutProvider reports, sorted by cutter description,
 * and shows them stacked in a scrolling panel. The lists are reconciled again whenever admin
 * settings or the cut list change; a change of selected cut file only asks each list to update.
 * Every panel made by createProxy is registered with proxyManager, so updateProxies rebuilds all
 * of them from the current lists. The CutJob supplies the cutter, documents and rotation that the
 * delegating methods pass through.
 */
package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.cutfile.CutRotation;
import onyx.cutserver.hotfolder.CFIManager;
import onyx.cutserver.messages.CutFileSelectedMessage;
import onyx.cutter.CutListChangedMessage;
import onyx.cutter.CutProvider;
import onyx.cutter.ICutter;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutserver")
public class CutterFileListManager  implements ISubscriber, IVisualProxyProvider {
	private static final int INITIAL_CAPACITY = 4;
	private VisualProxyManager proxyManager;
	ArrayList<CutterFileList> fileLists;
	private CutJob job;
	/**
	 * Static, so one CFIManager is shared by every CutterFileList this class creates, across all
	 * manager instances.
	 */
	public static CFIManager cfiManager = new CFIManager();
	
	@SuppressWarnings("unused")
	private CutterFileListManager() {
		proxyManager = new VisualProxyManager();
		fileLists = new ArrayList<>(INITIAL_CAPACITY);
	}
	
	/**
	 * CutterFileListManager contains and manages the CutterFileList objects.
	 */
	public CutterFileListManager(CutJob job) {
		this();
		this.job = job;
		buildFileLists();
		Messenger.subscribe(this, CutFileSelectedMessage.MESSAGE_CUT_FILE_SELECTED);
		Messenger.subscribe(this, CutListChangedMessage.MESSAGE_CUT_LIST_CHANGED);
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}
	
	public ICutter getCutter() {
        return job.getCutter();
	}
	
	public ArrayList<String> getCutFiles() {
		ArrayList<String> fileNames = new ArrayList<>();
        for (CutDocument doc : job.getCutDocuments())
            fileNames.add(doc.getFile().getAbsolutePath());

        return fileNames;
	}

	public void setRotation(CutRotation ritem) {
        job.setRotation(ritem);
	}

	/**
	 * getAllActiveFiles returns all cut files for all cutters that are flagged as active.
	 */
	public Collection<CutFileInfo> getAllActiveFiles() {
		LinkedList<CutFileInfo> all = new LinkedList<>();
		for (CutterFileList list : fileLists)
			all.addAll(list.getActiveFiles());

		return all;
	}
	
	/**
	 * Reconciles rather than rebuilds: lists whose cutter is gone are dropped, a list is added for
	 * each cutter that has none, and existing lists are kept as they are.
	 */
	private void buildFileLists() {
		Collection<ICutter> newCutters = CutProvider.getInstance().getAllCutters();

		// remove fileLists for non-existing cutters
		LinkedList<CutterFileList> removeList = new LinkedList<>();
		// Removals are gathered first and applied after the loop, because removing from fileLists
		// while iterating over it would throw ConcurrentModificationException.
		for(CutterFileList list : fileLists) {
			if (!newCutters.contains(list.getCutter()))
				removeList.add(list);
		}
		for (CutterFileList list : removeList) 
			fileLists.remove(list);
		
		// add new cutters
		for (ICutter cutter : newCutters) {
			boolean found = false;
			for (CutterFileList list : fileLists) {
				if (list.getCutter() == cutter)
					found = true;
			}
			if (!found)
				fileLists.add(new CutterFileList(this, job, cutter, cfiManager));
		}
		
		// sort lists by cutter description
		Collections.sort(fileLists, new CutterFileListComparator());
	}
	
	public JComponent createProxy(UIProperty desiredProperty, UIType desiredType) {
		// Both arguments are ignored; each call makes a new UIProxy, which proxyManager refreshes
		// on later updates.
		return proxyManager.addProxy(new UIProxy());
	}

	public static class CutterFileListComparator implements Comparator<CutterFileList> {
		public int compare(CutterFileList o1, CutterFileList o2) {
			// Case-insensitive, so a cutter described as "alpha" sorts before one described as
			// "Beta".
			return o1.getCutter().getDescription().compareToIgnoreCase(o2.getCutter().getDescription());
		}
	}


	class UIProxy extends JPanel implements IVisualProxy {
		private static final long serialVersionUID = 3239979381024082468L;
		private JScrollPane sp;
		private Color backgroundColor;
		
		public UIProxy() {
			super();
			this.setBackground(backgroundColor);
			this.setLayout(new StackedBorderLayout());
		}
		
		public JComponent getComponent() {
			return this;
		}
	
		public void updateProxy(Object hint) {
			// The previous scroll pane is removed first, so repeated updates replace the view
			// instead of adding another one.
			if (sp != null)
				remove(sp);

		    JPanel panel = new JPanel();
		    panel.setBackground(backgroundColor);
		    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			// Each update asks every list for a fresh proxy, in the sorted order of fileLists.
			for (CutterFileList list : fileLists) 	
				panel.add(list.createProxy(CutterFileList.UI_LISTPROXY, UIType.UI_NORMAL));
			
			sp = new JScrollPane(panel,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		    sp.setBorder(null);
		    
		    add(sp, BorderLayout.CENTER);
		    validate();
		    repaint();
		}
	}

	public void receiveMessage(Object sender, Message message) {
		if (message.type.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED)) {
			buildFileLists();
			
			// If the job's cutter is no longer among the provider's cutters, the job's cut
			// document is cleared before the panels are rebuilt.
			if (job != null) {
				if (job.getCutter() != null)
					if (!CutProvider.getInstance().getAllCutters().contains(job.getCutter())) 
						job.setCutDocument(null);
			}
			proxyManager.updateProxies();
		} else if (message.type.equals(CutFileSelectedMessage.MESSAGE_CUT_FILE_SELECTED)) {
			for (CutterFileList list : fileLists)
				list.update();			
		} else if (message.type.equals(CutListChangedMessage.MESSAGE_CUT_LIST_CHANGED)) {
			buildFileLists();
			proxyManager.updateProxies();
		}
	}
}
