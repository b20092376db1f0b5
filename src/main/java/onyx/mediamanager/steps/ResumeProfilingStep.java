/*
 * Shows the active printer's incomplete modes in a tree of media group, media and mode, and lets
 * the user resume profiling of one or delete it. A single shared instance is created through
 * getInstance, which builds the UI once; later calls only swap the wizard. prepareForDisplay fills
 * modeList with the modes whose isComplete is false and then installs a fresh MediaTableModel,
 * whose children are filtered by membership in that list, so the tree reflects changes only after
 * the list is rebuilt. Buttons, popup items, double-click and the Delete key all lead to editMode
 * or deleteMode on the selected mode. Printer change notifications and the end of an editMode run
 * both call prepareForDisplay again.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.detailsui.DetailsUIWorker;
import onyx.mediamanager.detailsui.MediaLibraryDetailsUI;
import onyx.mediamanager.media.MediaTreeCellRenderer;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.utils.IMediaEditor;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomEditModeWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Step that lists the incomplete modes of the active printer, grouped by
 * media group and media, and offers to resume their profiling or delete them.
 */
public class ResumeProfilingStep extends BasicStep implements ActionListener, TreeSelectionListener,
		IPrinterUpdateListener, IMediaEditor {
	JButton resumeButton;
	private JButton deleteButton;
	/**
	 * Incomplete modes gathered by prepareForDisplay; the tree model and both hasIncompleteMode
	 * overloads use it as the filter deciding which modes, media and groups appear.
	 */
	ArrayList<IMode> modeList;
	JTree mediaTree;
	JMenuItem popupDeleteItem;
	JMenuItem popupResumeItem;
	/**
	 * Kept as a field so the popup menu can be placed relative to the scroll pane and shifted by
	 * its vertical scroll value.
	 */
	JScrollPane scroll;

	private MediaLibraryDetailsUI detailsUI;

	/**
	 * The latest background load for the details panel; updateDetailsUI cancels it before starting
	 * another.
	 */
	private DetailsUIWorker detailsWorker;

	/**
	 * Read and written only inside the synchronized static getInstance, which locks on the class
	 * object.
	 */
	@GuardedBy("ResumeProfilingStep.class")
	private static ResumeProfilingStep instance;

	/**
	 * Only the first call builds the step and its UI; later calls keep the existing UI and
	 * listener registration and just replace the wizard, so the parent argument has no effect
	 * after the first call.
	 */
	public static synchronized ResumeProfilingStep getInstance(IWizard wizard, IStep parent) {
		if (instance == null) {
			instance = new ResumeProfilingStep(wizard, parent);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}

	private ResumeProfilingStep(IWizard wizard, IStep parent) {
		super(wizard, parent);
		// The constructor runs once through getInstance, so this listener is registered once;
		// printer changes reach processPrinterChange.
		PrinterUpdateManager.addListener(this);
	}

	/**
	 * Builds buttons, popup items, tree and layout; it must run before prepareForDisplay, which
	 * uses modeList and mediaTree.
	 */
	private void initUI() {
		topics.clear();
		modeList = new ArrayList<IMode>();

		// The edit mode button
		resumeButton = new JButton(getString("resume"));
		resumeButton.addActionListener(this);

		deleteButton = new JButton(getString("delete"));
		deleteButton.addActionListener(this);

		final JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new StackedBorderLayout(5, 5));
		buttonPanel.add(resumeButton, "North");
		buttonPanel.add(deleteButton, "North");

		// Nothing is selected yet, so both actions start disabled; valueChanged turns them on only
		// when a mode node is selected.
		enableButtons(false);

		popupDeleteItem = new JMenuItem(getString("delete"));
		popupDeleteItem.addActionListener(this);
		popupResumeItem = new JMenuItem(getString("resume"));
		// All four action sources share this listener; actionPerformed tells them apart by event
		// source.
		popupResumeItem.addActionListener(this);

		// initialize the details UI and the media tree.
		detailsUI = new MediaLibraryDetailsUI(this, true);
		mediaTree = new JTree();
		mediaTree.setCellRenderer(new MediaTreeRenderer());
		mediaTree.setRootVisible(false);
		mediaTree.setEditable(false);
		// Single selection, since every action works on the one selected path.
		mediaTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		mediaTree.setShowsRootHandles(true);
		mediaTree.setRowHeight(20);
		mediaTree.addTreeSelectionListener(this);
		mediaTree.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent arg) {
				// enableUI disables the tree while editMode runs, so clicks are ignored during
				// that time.
				if (mediaTree.isEnabled() == false) {
					return;
				}

				if (arg.getButton() == MouseEvent.BUTTON1 && arg.getClickCount() == 2) {
					// user double-clicked on the leaf node. we take this as an
					// editMode request and open the profiling app.
					TreePath selPath = mediaTree.getPathForLocation(arg.getX(), arg.getY());
					if (selPath != null && selPath.getLastPathComponent() instanceof IMode) {
						// A synthetic event with resumeButton as its source sends actionPerformed
						// down the resume branch for the current selection.
						actionPerformed(new ActionEvent(resumeButton, 0, ""));
					}
				}
				if (arg.getButton() == MouseEvent.BUTTON3) {
					int row = mediaTree.getRowForLocation(arg.getX(), arg.getY());
					TreePath path = mediaTree.getPathForLocation(arg.getX(), arg.getY());
					// A right click first selects the row under the pointer, because
					// actionPerformed reads the tree selection rather than the click location.
					if (row != -1) {
						mediaTree.setSelectionPath(path);
						if (path.getLastPathComponent() instanceof IMode) {
							JPopupMenu menu = new JPopupMenu();
							menu.add(popupDeleteItem);
							menu.add(popupResumeItem);
							// Event coordinates are in the tree's space; subtracting the scroll
							// value maps them into the visible scroll pane, e.g. a click at y=420
							// with scroll 300 shows the menu at y=120.
							int scrollY = scroll.getVerticalScrollBar().getValue();
							menu.show(scroll, arg.getX(), arg.getY() - scrollY);
						}
					}
				}
			}
		});

		mediaTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				// In keyTyped the key code is normally VK_UNDEFINED, so the key character
				// comparison is what matches the Delete character.
				if (evt.getKeyCode() == KeyEvent.VK_DELETE || evt.getKeyChar() == KeyEvent.VK_DELETE) {
					TreePath selPath = mediaTree.getSelectionPath();
					if (selPath != null) {
						Object node = selPath.getLastPathComponent();
						if (node instanceof IMode) {
							// The Delete key skips actionPerformed and goes straight to the
							// confirmation in deleteMode.
							deleteMode((IMode) node);
						}
					}
				}
			}
		});

		scroll = new JScrollPane(mediaTree);

		JComponent treeContainer = scroll;

		// Productivity mode places the details panel beside the tree in a split pane; otherwise
		// only the tree is laid out.
		if (OnyxApp.useProductivityMode()) {
			scroll.setBorder(null);
			JSplitPane split = new JSplitPane();
			// A weight of 0.5 shares extra width equally between tree and details panel.
			split.setResizeWeight(0.5);
			split.setLeftComponent(scroll);
			split.setRightComponent(detailsUI);
			treeContainer = split;
		}

		final JPanel holder = new JPanel();
		holder.setOpaque(false);
		holder.setLayout(new StackedBorderLayout(5, 5));
		holder.add(treeContainer);
		holder.add(buttonPanel, "WestTop");

		stepUI = new MainMenuPanel(holder, getName(), null, getLargeIcon());
	}

	/**
	 * Switches the wait cursor, both buttons and the tree together; editMode calls it with false
	 * before the workflow and true afterwards.
	 */
	final void enableUI(boolean set) {
		getUI().setCursor(set ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		enableButtons(set);
		mediaTree.setEnabled(set);
	}

	private void enableButtons(boolean set) {
		resumeButton.setEnabled(set);
		deleteButton.setEnabled(set);
	}

	private String getString(String key) {
		return StepUtils.getString(key);
	}

	public String getName() {
		return StepUtils.getString("resume_profiling_session");
	}

	public Icon getSmallIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/gamut_report_small.png");
	}

	public Icon getLargeIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/gamut_report_large.png");
	}

	/**
	 * Rebuilds modeList from the editable modes of the editable media of every media group of the
	 * active printer; with no printer or no groups the list stays empty and the tree has nothing
	 * to show.
	 */
	public void prepareForDisplay() {
		modeList.clear();
		IPrinter printer = MediaManagerApp.getActivePrinter();
		if (printer != null && printer.getMediaGroups() != null) {
			for (IMediaGroup member : printer.getMediaGroups()) {
				for (IMedia media : member.getEditableMedias(false)) {
					for (IMode mode : media.getEditableModes(false)) {
						if (mode.isComplete() == false) {
							modeList.add(mode);
						}
					}
				}
			}
		}
		// The model keeps no listeners and sends no change events, so a new model is set to make
		// the tree reread the whole structure; the details panel is reset with a null path.
		mediaTree.setModel(new MediaTableModel());
		updateDetailsUI(null);
		((MediaTableModel) mediaTree.getModel()).update();
		// Reinstalling the tree UI forces a fresh layout and rendering of every row.
		mediaTree.updateUI();
	}

	/**
	 * Delete a mode from the list.
	 * 
	 * @param inMode the mode to remove after the user confirmed
	 */
	final void deleteMode(final IMode inMode) {
		// These keys change the option pane button labels for every later dialog as well, so OK
		// and Cancel show localized text.
		UIManager.put("OptionPane.okButtonText", getString("ok"));
		UIManager.put("OptionPane.cancelButtonText", getString("cancel"));
		int result = JOptionPane.showConfirmDialog(stepUI, getString("delete_mode_warning"),
				getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);
		// OK_OPTION and YES_OPTION share the same value, so this branch runs when OK is pressed.
		if (result == JOptionPane.YES_OPTION) {
			inMode.remove();
			mediaTree.updateUI();
			// Clearing the selection fires valueChanged, which disables both buttons.
			mediaTree.setSelectionPath(null);
		}

	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Events act on the selected tree node and only when it is a mode; no selection or a group
		// or media node does nothing.
		TreePath selPath = mediaTree.getSelectionPath();
		if (selPath == null || selPath.getLastPathComponent() == null) {
			return;
		}
		Object node = selPath.getLastPathComponent();
		if (!(node instanceof IMode)) {
			return;
		}
		IMode mode = (IMode) node;
		if (evt.getSource() == resumeButton || evt.getSource() == popupResumeItem) {
			editMode(mode);
		} else if (evt.getSource() == deleteButton || evt.getSource() == popupDeleteItem) {
			deleteMode(mode);
		}
	}

	/**
	 * Buttons are enabled only for a mode leaf; the path, which may be null, is always passed on
	 * to the details panel.
	 */
	public void valueChanged(TreeSelectionEvent evt) {
		TreePath selPath = mediaTree.getSelectionPath();
		if (selPath == null) {
			enableButtons(false);
		} else {
			enableButtons(selPath.getLastPathComponent() instanceof IMode);
		}
		updateDetailsUI(selPath);
	}

	/**
	 * Read-only tree over the active printer with three levels below it: groups, media and modes.
	 * Children are recomputed on each call by walking and filtering the printer's data, nothing is
	 * cached, and listeners are ignored, so structural changes show only after prepareForDisplay
	 * installs a new model.
	 */
	class MediaTableModel implements TreeModel {
		private IPrinter printer;

		public MediaTableModel() {
			update();
		}

		public void update() {
			printer = MediaManagerApp.getActivePrinter();
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
		}

		/**
		 * The counter starts at -1 and is pre-incremented on each match, so the index-th matching
		 * child is returned; with groups A (no incomplete mode), B and C, index 0 gives B and
		 * index 1 gives C. An index past the end returns null.
		 */
		@Override
		public Object getChild(Object parent, int index) {
			if (parent.equals(printer) && printer.getMediaGroups() != null) {
				int count = -1;
				for (IMediaGroup member : printer.getMediaGroups()) {
					if (hasIncompleteMode(member)) {
						if (++count == index) {
							return member;
						}
					}
				}
			} else if (parent instanceof IMediaGroup) {
				IMediaGroup mg = (IMediaGroup) parent;
				int count = -1;
				for (IMedia media : mg.getEditableMedias(false)) {
					if (hasIncompleteMode(media)) {
						if (++count == index) {
							return media;
						}
					}
				}
			} else if (parent instanceof IMedia) {
				IMedia media = (IMedia) parent;
				int count = -1;
				for (IMode mode : media.getEditableModes(false)) {
					if (modeList.contains(mode)) {
						if (++count == index) {
							return mode;
						}
					}
				}
			}
			return null;
		}

		@Override
		public int getChildCount(Object parent) {
			// Uses the same filters as getChild, so counts and indices agree for each level.
			if (parent.equals(printer) && printer.getMediaGroups() != null) {
				int count = 0;
				for (IMediaGroup member : printer.getMediaGroups()) {
					if (hasIncompleteMode(member)) {
						count++;
					}
				}
				return count;
			} else if (parent instanceof IMediaGroup) {
				IMediaGroup mg = (IMediaGroup) parent;
				int count = 0;
				for (IMedia media : mg.getEditableMedias(false)) {
					if (hasIncompleteMode(media)) {
						count++;
					}
				}
				return count;
			} else if (parent instanceof IMedia) {
				IMedia media = (IMedia) parent;
				int count = 0;
				for (IMode mode : media.getEditableModes(false)) {
					if (modeList.contains(mode)) {
						count++;
					}
				}
				return count;
			}
			return 0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			if (parent.equals(printer) && printer.getMediaGroups() != null) {
				// The index is taken in the filtered list, matching the index used by getChild.
				int count = 0;
				for (IMediaGroup member : printer.getMediaGroups()) {
					if (hasIncompleteMode(member)) {
						if (member.equals(child)) {
							return count;
						}
						count++;
					}
				}
				// A child not found in the filtered list yields -1.
				return -1;
			} else if (parent instanceof IMediaGroup) {
				int count = 0;
				for (IMedia media : ((IMediaGroup) parent).getEditableMedias(false)) {
					if (hasIncompleteMode(media)) {
						if (media.equals(child)) {
							return count;
						}
						count++;
					}
				}
				return -1;
			} else if (parent instanceof IMedia) {
				int count = 0;
				for (IMode mode : ((IMedia) parent).getEditableModes(false)) {
					if (modeList.contains(mode)) {
						if (mode.equals(child)) {
							return count;
						}
						count++;
					}
				}
				return -1;
			}
			// A parent of any other type yields 0, not -1.
			return 0;
		}

		@Override
		public Object getRoot() {
			return printer;
		}

		@Override
		public boolean isLeaf(Object node) {
			if (node.equals(printer)) {
				return false;
			} else if (node instanceof IMediaGroup) {
				return false;
			} else if (node instanceof IMedia) {
				return false;
			} else if (node instanceof IMode) {
				return true;
			}
			return true;
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
		}

		/**
		 * Editing is off via setEditable(false), so edits are not applied.
		 */
		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {

		}
	}

	/**
	 * Custom renderer to show nodes of mode profiling UI
	 */
	static class MediaTreeRenderer extends MediaTreeCellRenderer {

		private static final long serialVersionUID = -2205613650265862052L;

		public MediaTreeRenderer() {
			super();
		}

		@Override
		public Component getTreeCellRendererComponent(JTree in_tree, Object in_value, boolean in_isSelected,
				boolean in_isExpanded, boolean in_isLeaf, int in_row, boolean in_hasFocus) {
			// expand the row on loading the tree first time.
			TreePath path = in_tree.getPathForRow(in_row);
			if (path != null && path.getPathCount() == 2) {
				if (in_tree.hasBeenExpanded(path) == false) {
					in_tree.expandRow(in_row);
				}
			}
			super.getTreeCellRendererComponent(in_tree, in_value, in_isSelected, in_isExpanded, in_isLeaf, in_row,
					in_hasFocus);
			return this;
		}
	}

	/**
	 * True when any editable media of the group holds a mode from modeList; delegates to the media
	 * overload.
	 */
	private boolean hasIncompleteMode(IMediaGroup media) {
		for (IMedia temp : media.getEditableMedias(false)) {
			if (hasIncompleteMode(temp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses modeList.contains, so results follow the last prepareForDisplay rather than the modes'
	 * current isComplete.
	 */
	private boolean hasIncompleteMode(IMedia temp) {
		for (IMode mode : temp.getEditableModes(false)) {
			if (modeList.contains(mode)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void processPrinterChange(Object source, IPrinter printer) {
		prepareForDisplay();
	}

	@Override
	public void editMedia(IMedia media) {
		// media are not edited from this step. empty implementation
	}

	/**
	 * Runs on a Worker: locks the application UI and this step, loads the edit-mode workflow of a
	 * workflow printer, using the mode's last workflow name when it has one and the default
	 * otherwise, publishes media and mode, and shows the workflow. A failed load shows an error
	 * dialog instead.
	 */
	@Override
	public void editMode(final IMode mode) {
		new Worker(new IWorkMessage() {

			@Override
			public void performWork(Worker worker) {
				IPrinter printer = MediaManagerApp.getActivePrinter();
				MediaManagerApp.setUILocked(true);
				enableUI(false);
				CustomWorkflow workFlow = null;
				if (printer != null && printer instanceof WorkflowPrinter) {
					String name = null;
					if (mode instanceof WorkflowMode) {
						name = ((WorkflowMode) mode).getLastWorkflowName();
					}
					if (name != null) {
						workFlow = WorkflowLoader.load((WorkflowPrinter) printer,
								CustomWorkflow.WorkflowType.EDIT_MODE, name);
					} else {
						workFlow = WorkflowLoader.load((WorkflowPrinter) printer,
								CustomWorkflow.WorkflowType.EDIT_MODE);
					}
				}

				if (workFlow != null) {
					// Media and mode are published to the update managers before the workflow UI
					// opens.
					MediaUpdateManager.setMedia(this, mode.getMedia());
					ModeUpdateManager.setMode(this, mode);
					if (workFlow instanceof CustomEditModeWorkflow) {
						((CustomEditModeWorkflow) workFlow).setMode(mode);
					}
					workFlow.displayUI(((WorkflowMode) mode).loadModeWorkflow(workFlow),
							ResumeProfilingStep.this.getName());
				} else {
					new MessageDialog(StepUtils.getString("workflow_load_failed"), "", MessageDialog.ERROR_MESSAGE, true,
							false).showDialog(true);
				}

				// Reached on both paths; rebuilding the list lets modes that became complete drop
				// out of the tree.
				MediaManagerApp.setUILocked(false);
				enableUI(true);
				prepareForDisplay();

			}

		});

	}

	@Override
	public void editModeData(IMode mode, CMSType type) {
		// no implementation needed
	}

	/**
	 * Cancels the previous details load before starting one for the new path.
	 */
	private void updateDetailsUI(TreePath path) {
		if (detailsWorker != null) {
			detailsWorker.cancel(true);
		}
		detailsWorker = new DetailsUIWorker(detailsUI, path);
		detailsWorker.execute();
	}
}
