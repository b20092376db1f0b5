/*
 * Builds the panel that holds the tool tabs: image tools and page tools from the PageManager, plus
 * a file system tab when the show_filesystem_tab property is true and an images tab with the job
 * list when the security provider supports that layout feature. It subscribes to the
 * preflight-window-opened message. The first such message creates the shared static toolDialogList
 * and the floating dialogs of both tabs, and every such message reapplies the stored active flag
 * to both tabs. setActiveToolUI records that flag so a later message can apply it again.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.ui.UIType;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.Customizer;
import onyx.preflight.job.messages.PreflightWindowOpenedMessage;

/**
 * The panel containing the tool tabs and the job list
 */
public class ToolsUI extends JPanel implements ActionListener, ISubscriber, IVisualProxy {
	private static final long serialVersionUID = -4984237924685491536L;

	/**
	 * Built from the page manager's source tools.
	 */
	private ToolTab imageTools;

	/**
	 * Built from the page manager's nest tools.
	 */
	private ToolTab pageTools;

	private JobList jobList;

	/**
	 * Stays null unless the job list feature is supported; createJobList fills it before the tab
	 * that shows it is added.
	 */
	private JScrollPane jobListScrollPane = null;

	private PageManager pageManager;

	/**
	 * Read from the background of a new JPanel; ToolTab uses it behind docked tool views and shown
	 * tools.
	 */
	Color panelColor;

	/**
	 * One step darker than panelColor through Color.darker; used as the background of this panel,
	 * the tool tabs and the job list.
	 */
	Color darker;

	private JButton logoButton;

	private JTabbedPane tabbedPane;

	/**
	 * Kept so each window-opened message can reapply the last value passed to setActiveToolUI.
	 */
	private boolean active = false;

	/**
	 * Shared by every ToolsUI and ToolTab and null until the first window-opened message;
	 * ToolTab.setActiveToolUI checks for null before using it.
	 */
	static ArrayList<ToolDialog> toolDialogList;

	public ToolsUI(PageManager pm) {
		pageManager = pm;
		panelColor = new JPanel().getBackground();
		darker = panelColor.darker();
		setBorder(null);
		setLayout(new BorderLayout(0, 0));
		setBackground(darker);
		imageTools = new ToolTab(this, pm.getSourceTools());
		pageTools = new ToolTab(this, pm.getNestTools());
		// The same feature test guards the images tab below, which adds jobListScrollPane.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_JOB_LIST)) {
			createJobList();
		}

		setBackground(darker);
		tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setFocusable(false);
		if (OnyxAppHelper.getBoolProperty("show_filesystem_tab", false)) {
			FileExplorer fileExplorer = new FileExplorer(pm);
			tabbedPane.addTab("File System", fileExplorer);

		}

		// Tab titles come from JobUtil's string lookup; a file system tab, when present, comes
		// first.
		tabbedPane.addTab(JobUtil.getString("image_tools"), null, imageTools);
		tabbedPane.addTab(JobUtil.getString("page_tools"), null, pageTools);
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_JOB_LIST)) {
			tabbedPane.addTab(JobUtil.getString("images"), null, jobListScrollPane);
		}

		add(tabbedPane, BorderLayout.CENTER);
		// Subscribes last, after both tabs exist, because the message handler calls into them.
		Messenger.subscribe(this, PreflightWindowOpenedMessage.MESSAGE_PREFLIGHT_WINDOW_OPENED);
	}

	private void createJobList() {
		JPanel jobListPanel = new JPanel();
		jobListPanel.setBackground(darker);
		jobListPanel.setBorder(BorderFactory.createEmptyBorder());
		jobListPanel.setLayout(new BoxLayout(jobListPanel, BoxLayout.Y_AXIS));
		jobListPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		jobListScrollPane = new JScrollPane(jobListPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jobListScrollPane.getViewport().setOpaque(false);
		jobListScrollPane.getViewport().setBorder(null);
		jobListScrollPane.setBackground(panelColor);
		jobListScrollPane.setMinimumSize(new Dimension(200, 200));
		jobListScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

		// empty the Key Mappings tied to arrow keys in job list scroll pane
		InputMap inputMapLeft = jobListScrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMapLeft.put(KeyStroke.getKeyStroke("LEFT"), "none");
		inputMapLeft.put(KeyStroke.getKeyStroke("RIGHT"), "none");

		// The job list comes from the page manager and adds a normal-style proxy component; the
		// vertical glue below keeps it at the top.
		jobList = pageManager.getJobList();
		jobListPanel.add(jobList.createProxy(JobList.UI_JOBLIST, UIType.UI_NORMAL));
		jobListPanel.add(Box.createVerticalGlue());
		jobListPanel.updateUI();
	}

	// *** IVisualProxy Interface Implementation ***************/
	/**
	 * @see onyx.framework.ui.IVisualProxy#getComponent()
	 */
	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void updateProxy(Object info) {
		// jobList is null when the job list feature is off, so updates are then ignored.
		if (jobList != null) {
			jobList.updateSelection();
		}
	}

	/**
	 * Passes the active state on to both tool tabs
	 */
	public void setActiveToolUI(boolean active) {
		this.active = active;
		imageTools.setActiveToolUI(active);
		pageTools.setActiveToolUI(active);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Opens the customizer's tool_logo_url in a browser; nothing happens when that URL is not
		// set.
		if (evt.getSource() == logoButton) {
			URL customizerURL = Customizer.getInstance().getURL("tool_logo_url");
			if (customizerURL != null) {
				BrowserControl.displayURL(customizerURL);
			}
		}
	}

	/**
	 * @see onyx.framework.messenger.ISubscriber#receiveMessage(java.lang.Object,
	 *      onyx.framework.messenger.Message)
	 */
	@Override
	public void receiveMessage(Object sender, Message msg) {

		if (msg instanceof PreflightWindowOpenedMessage) {
			// The null check makes dialog creation happen once, even if the message arrives many
			// times; createToolDialogs needs the list to exist first.
			if (toolDialogList == null) {
				toolDialogList = new ArrayList<ToolDialog>();
				imageTools.createToolDialogs();
				pageTools.createToolDialogs();
			}
			// Runs on every message, so while active, tools stored as floating have their dialogs
			// reopened each time the window opens.
			imageTools.setActiveToolUI(active);
			pageTools.setActiveToolUI(active);
		}
	}

}
