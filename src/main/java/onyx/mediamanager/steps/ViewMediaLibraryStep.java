/*
 * Shows the active printer's media library as a tree of media groups, medias, modes and mode data,
 * and lets the user create, copy, rename, delete, edit, import and export entries. One shared
 * instance is built through getInstance, which runs initUI to assemble the tree, the side button
 * panel and the reusable popup items; printer changes arrive through processPrinterChange. Every
 * button and menu item registers this step as its listener, so clicks land in actionPerformed,
 * which branches on the event source and the selected node's type and either opens a dialog or
 * constructs a Worker or task object for the longer jobs. Tree selection changes drive
 * enableButtons, and NewNameDialog checks copy and rename names against the whole tree model.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.Worker;
import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.dialogs.InputDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.MessageDialogEvent;
import onyx.framework.controls.dialogs.MessageDialogListener;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ICCPropertiesDialog;
import onyx.mediamanager.detailsui.DetailsUIWorker;
import onyx.mediamanager.detailsui.MediaLibraryDetailsDialog;
import onyx.mediamanager.detailsui.MediaLibraryDetailsUI;
import onyx.mediamanager.import_export.ExportDialog;
import onyx.mediamanager.import_export.ImportDialog;
import onyx.mediamanager.media.CMS_Mode;
import onyx.mediamanager.media.MediaTreeCellRenderer;
import onyx.mediamanager.media.ModeDataNode;
import onyx.mediamanager.printer.WorkflowMedia;
import onyx.mediamanager.printer.WorkflowMediaGroup;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.utils.IMediaEditor;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Implements the listener and editor interfaces itself so that the tree selection, all menu items
 * and buttons, and printer updates all call back into this one object, which owns the tree model
 * and the button state.
 */
public class ViewMediaLibraryStep extends BasicStep implements ActionListener, TreeSelectionListener, IPrinterUpdateListener, IMediaEditor 
{
	private DropDownButtonMenu importButton; 
	private JButton exportButton; 
	private JButton deleteButton;
	private JButton copyButton;
	private JButton renameButton;
	private DropDownButtonMenu newButton;
	private JButton editButton;
	
	/**
	 * Scroll pane around the tree; in productivity mode it becomes the left half of a split pane
	 * next to the details panel.
	 */
	JScrollPane scroll;
	private MediaLibraryDetailsUI detailsUI;
	private JMenuItem newMediaGroupItem;
	private JMenuItem newMediaItem;
	private JMenuItem newModeItem;
	private JMenuItem importMediaItem;
	private JMenuItem importICCItem;
	/**
	 * The popup items are created once in initUI and reused for every popup, so their enabled and
	 * selected states persist between popups; each popup path therefore sets the states it needs
	 * before adding an item.
	 */
	JMenuItem popupDeleteItem;
	JMenuItem popupCopyItem;
	JMenuItem popupRenameItem;
	JMenuItem popupNewMediaItem;
	JMenuItem popupNewModeItem;
	JMenuItem popupEditItem;
	JCheckBoxMenuItem popupSetDefaultItem;
	JMenuItem popupImportICCItem ;
	JMenuItem popupICCPropertiesItem ;
	JMenuItem popupDisplayDetailsItem;
	
	/**
	 * Model whose root is the active WorkflowPrinter; processPrinterChange swaps the root, and
	 * rename calls nodeStructureChanged on it so the tree re-reads the renamed node's siblings.
	 */
	DefaultTreeModel mediaTreeModel;
	MediaTree mediaTree;
    MediaTreeCellRenderer mediaTreeRenderer; 
    MediaTreeSelectionModel selectionModel;
    /**
     * Path recorded by the last mouse press that refreshed the buttons; a mouse release that is
     * not a popup trigger resets it to null.
     */
    TreePath pressedPath;

	/**
	 * Drag flags read by the mouse motion listener; a row is highlighted only while both
	 * draggingMedias and draggingMediasEnabled are true.
	 */
	boolean draggingHighlight = false;
	boolean draggingMedias = false;
	boolean draggingMediasEnabled = false;
	
	JCheckBox showFirstCheckBox;
	/**
	 * Cursor shown while a media drag is over an area with no tree row.
	 */
	Cursor invalidCursor;
	/**
	 * Decides whether the ICC import copies the chosen file; set to true at the start of every
	 * import and set to false by the replace dialog's Cancel.
	 */
	boolean copyValid;
	/**
	 * Read once from the security provider in initUI; while false, enableButtons keeps the export
	 * button disabled whatever the selection.
	 */
	private boolean allowExportMedias;

	/**
	 * Most recently started details job, kept so updateDetailsUI can cancel it before starting the
	 * next one.
	 */
	private DetailsUIWorker detailsWorker;
	
	/**
	 * Shared step created lazily; reads and writes go through the class lock taken by the
	 * synchronized getInstance.
	 */
	@GuardedBy("ViewMediaLibraryStep.class")
	private static ViewMediaLibraryStep instance = null;
	
	/**
     * gets this instance of the media library step
     * 
	 * @param wizard the iwizard associated with this step
	 * @return the media library step instance
	 */
    public static synchronized ViewMediaLibraryStep getInstance(IWizard wizard)
    {
        // The first call builds the step and its whole UI; later calls keep the existing tree and
        // buttons and only point the step at the caller's wizard.
        if (instance == null)
        {
            // Created with no previous step, so the step does not depend on which step led to it.
            instance = new ViewMediaLibraryStep(wizard, null);
            instance.initUI();
        }
        else
            instance.wizard = wizard;    // reset

        return instance;
    }

	/**
	 * Private so that getInstance is the only way to obtain the step; the constructor registers it
	 * for printer updates right away, before initUI has built the tree.
	 */
	private ViewMediaLibraryStep(IWizard wizard, IStep previous) 
	{
		super(wizard, previous);
		PrinterUpdateManager.addListener(this);
	}

    private void initUI() 
	{
        // topics is inherited from BasicStep and is emptied before the UI is assembled.
        topics.clear();
		showFirstCheckBox = new JCheckBox(getString("show_on_startup"));
		showFirstCheckBox.setOpaque(false);
		// The checkbox starts from the stored "onstartup_show_medialibrary" property and defaults
		// to checked when the property has never been set.
		showFirstCheckBox.setSelected(OnyxAppHelper.getBoolProperty("onstartup_show_medialibrary",true));
		showFirstCheckBox.addActionListener(new ActionListener() 
		{   // user changes whether this step is shown on startup
			public void actionPerformed(ActionEvent e) 
			{
				if(e.getSource() == showFirstCheckBox)
				{
					OnyxAppHelper.setBoolProperty("onstartup_show_medialibrary", showFirstCheckBox.isSelected());
				}	
			}
		});

		// The export permission is captured here and copied to allowExportMedias, so it holds for
		// the life of the step.
		boolean exportProfilesFlag = OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_EXPORTPROFILES);
		allowExportMedias = exportProfilesFlag;

		// set up cursor for copy load (move) drop
	      Image crossImage = ImageUtil.createImageIcon(this.getClass(), "images/invalid_drop_cursor.png").getImage();
	      // Hotspot (8, 8) puts the click point at pixel (8, 8) of the cross image rather than its
	      // top-left corner.
	      invalidCursor = Toolkit.getDefaultToolkit().createCustomCursor(crossImage, new Point(8, 8), "InvalidDropCursor");
	      
		popupDeleteItem = new JMenuItem(getString("delete"));
		popupDeleteItem.addActionListener(this);
		
		popupCopyItem = new JMenuItem(getString("make_copy"));
		popupCopyItem.addActionListener(this);
		
		popupRenameItem = new JMenuItem(getString("rename"));
		popupRenameItem.addActionListener(this);
		
		popupNewMediaItem = new JMenuItem(getString("add_new_media"));
		popupNewMediaItem.addActionListener(this);
		
		popupNewModeItem = new JMenuItem(getString("add_new_mode"));
		popupNewModeItem.addActionListener(this);
		
		popupEditItem = new JMenuItem(getString("edit"));
		popupEditItem.addActionListener(this);

		popupSetDefaultItem = new JCheckBoxMenuItem(getString("set_as_default"));
		popupSetDefaultItem.addActionListener(this);
		
		popupImportICCItem = new JMenuItem(getString("import_icc"));
		popupImportICCItem.addActionListener(this);
		
		popupICCPropertiesItem = new JMenuItem(getString("icc_properties"));
		popupICCPropertiesItem.addActionListener(this);
		
		popupDisplayDetailsItem = new JMenuItem(getString("display_details"));
		popupDisplayDetailsItem.addActionListener(this);
		
		// Set up the tree, which displays Media Groups, Medias, Modes and Mode Data
		IPrinter printer = MediaManagerApp.getActivePrinter();

		selectionModel = new MediaTreeSelectionModel();
		// Casts the active printer to WorkflowPrinter so it can serve as the model root; the
		// printer itself is the tree's root node.
		mediaTreeModel = new DefaultTreeModel((WorkflowPrinter)printer);
		mediaTree = new MediaTree(mediaTreeModel);
		mediaTreeRenderer = new MediaTreeCellRenderer(); 
		mediaTree.setCellRenderer(mediaTreeRenderer);
        mediaTree.setCellEditor(null); 
		// don't display the root Printer node itself
		mediaTree.setRootVisible(false);
		// we cannot (re)name tree entries with a cell editor
		mediaTree.setEditable(false);
		mediaTree.setSelectionModel(selectionModel);
		// Installs the custom selection model first, then sets it to discontiguous mode so
		// Ctrl-click can select several unrelated rows for delete and export.
		mediaTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// show handles so that nodes can be expanded and collapsed
		mediaTree.setShowsRootHandles(true);
		// Fixed row height of 20 pixels for every node.
		mediaTree.setRowHeight(20);
		mediaTree.addTreeSelectionListener(this);
		mediaTree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent event)
			{
				// Popups are shown on release; when the release is not a popup trigger the
				// recorded pressed path is cleared instead.
				if (event.isPopupTrigger())
				{
					JPopupMenu menu = new JPopupMenu();
					if (event.getSource() == mediaTree) 
					{
						Point point = new Point(event.getX(),event.getY());
						TreePath path = mediaTree.getPathForLocation(event.getX(), event.getY());
						if (path != null)
						{
							// setSelectionPath replaces any earlier selection with the
							// right-clicked row, so the popup always refers to the row under the
							// pointer.
							mediaTree.setSelectionPath(path);
							// Copy, rename and delete are re-enabled on every right-click because
							// the CMS_Mode and mode-data branches disable them and the items are
							// shared between popups.
							popupCopyItem.setEnabled(true);
							popupRenameItem.setEnabled(true);
							popupDeleteItem.setEnabled(true);
							int rowCount = mediaTree.getSelectionRows().length;
							if (rowCount == 1) 
							{
								testMediaTreeLastPathComponent(path, menu);
							}
							else if (rowCount > 1)
							{
								menu.add(popupDeleteItem);
								menu.addSeparator();
								menu.add(popupEditItem);
							}
						}
						else
						{
							// Right-clicking empty space offers only the two "new" items, both
							// disabled.
							popupNewMediaItem.setEnabled(false);
							menu.add(popupNewMediaItem);
							popupNewModeItem.setEnabled(false);
							menu.add(popupNewModeItem);
						}
						menu.show(mediaTree,(int)point.getX(),(int)point.getY());
					}
				}
				else
					pressedPath = null;
			} // end mouseReleased event code

			@Override
			public void mousePressed(MouseEvent event)
			{
				// get path that is clicked on
				TreePath clickPath = mediaTree.getPathForLocation(event.getX(), event.getY());
				if (clickPath != null)
				{
					// The buttons are refreshed when nothing was pressed before, when the clicked
					// path differs from the recorded one, or when the click hit the expand handle;
					// the comparison is by object identity.
					if (pressedPath == null || pressedPath != clickPath || isHandleClick(clickPath, event.getX(), event.getY()))
					{
						pressedPath = clickPath;
						enableButtons(!selectionModel.isSelectionEmpty(), selectionModel.getSelectionCount());
					}
				}
			} 

			// returns true if mouse click was on the handle
			private boolean isHandleClick(TreePath path, int locX, int locY)
			{
				// The handle is drawn to the left of a row's bounds, so a click x smaller than the
				// row's left edge counts as a handle click; a path with no bounds never does.
				Rectangle rect = mediaTree.getPathBounds(path);
				if (rect != null && locX < rect.x)
					return true;
				return false;
			}

			// fills the popup menu according to the kind of tree element clicked on
			private void testMediaTreeLastPathComponent(TreePath path, JPopupMenu menu)
			{
				// The checks run in order and the first matching node type decides the menu; the
				// printer root gets only disabled "new" items.
				if (path.getLastPathComponent() instanceof IPrinter)
				{
					popupNewMediaItem.setEnabled(false);
					menu.add(popupNewMediaItem);
					popupNewModeItem.setEnabled(false);
					menu.add(popupNewModeItem);
				}
				else if (path.getLastPathComponent() instanceof IMediaGroup)
				{
					popupNewMediaItem.setEnabled(true);
					menu.add(popupNewMediaItem);
					popupNewModeItem.setEnabled(false);
					menu.add(popupNewModeItem);
					popupEditItem.setEnabled(true);
					menu.add(popupEditItem);
					// The default media group can only be edited and shown in details; copy,
					// rename and delete are offered only for the other groups.
					if (((IMediaGroup)path.getLastPathComponent()).isDefaultMediaGroup())
					{
						menu.add(popupDisplayDetailsItem);
					}
					else
					{
						menu.add(popupCopyItem);
						menu.add(popupRenameItem);
						menu.add(popupDeleteItem);
						menu.add(popupDisplayDetailsItem);
					}
				}
				else if (path.getLastPathComponent() instanceof IMedia)
				{
					popupNewMediaItem.setEnabled(true);
					menu.add(popupNewMediaItem);
					popupNewModeItem.setEnabled(true);
					menu.add(popupNewModeItem);
					popupEditItem.setEnabled(true);
					menu.add(popupEditItem);
					menu.add(popupCopyItem);
					menu.add(popupRenameItem);
					menu.add(popupDeleteItem);
					// The details item appears only when the security provider supports the
					// details dialog feature.
					if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_DETAILSDIALOG))
						menu.add(popupDisplayDetailsItem);
				}
				else if (path.getLastPathComponent() instanceof IMode)
				{
					popupNewMediaItem.setEnabled(true);
					menu.add(popupNewMediaItem);
					popupNewModeItem.setEnabled(true);
					menu.add(popupNewModeItem);
					popupEditItem.setEnabled(true);
					menu.add(popupEditItem);
					menu.add(popupCopyItem);
					menu.add(popupRenameItem);
					menu.add(popupDeleteItem);
					menu.add(popupImportICCItem);
					if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_DETAILSDIALOG))
						menu.add(popupDisplayDetailsItem);
				}
				else if (path.getLastPathComponent() instanceof CMS_Mode)
				{
					// CMS_Mode nodes show copy, rename and delete disabled, but still allow ICC
					// import and, with the details feature, the details view.
					popupCopyItem.setEnabled(false);
					menu.add(popupCopyItem);
					popupRenameItem.setEnabled(false);
					menu.add(popupRenameItem);
					popupDeleteItem.setEnabled(false);
					menu.add(popupDeleteItem);
					menu.add(popupImportICCItem);
					if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_DETAILSDIALOG))
						menu.add(popupDisplayDetailsItem);
				}
				else if (path.getLastPathComponent() instanceof ModeDataNode)
				{
					IModeData modeData = ((ModeDataNode)path.getLastPathComponent()).getModeData();
					menu.add(popupEditItem);
					popupRenameItem.setEnabled(false);
					menu.add(popupRenameItem);
					popupCopyItem.setEnabled(false); 
					menu.add(popupCopyItem);

					// The "set as default" checkbox shows the node's current state; the default
					// entry is shown checked and disabled, so a default can only be changed by
					// choosing another entry.
					if(modeData.isDefault())
					{
						popupSetDefaultItem.setEnabled(false);
						popupSetDefaultItem.setSelected(true);
					}
					else
					{
						popupSetDefaultItem.setEnabled(true);
						popupSetDefaultItem.setSelected(false);
					}		
					
					menu.add(popupSetDefaultItem);
					menu.add(popupDeleteItem);
					menu.add(popupImportICCItem);
					// ICC properties and, with the details feature, the details view are offered
					// only for mode data of type ICC.
					if (modeData.getType() == CMSType.ICC)
						menu.add(popupICCPropertiesItem);
					if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_DETAILSDIALOG) && modeData.getType() == CMSType.ICC)
						menu.add(popupDisplayDetailsItem);
				}
			}
		}); // end mouse listener for JTree
		
		mediaTree.addMouseMotionListener(new MouseMotionAdapter()
		{   // highlight the tree row under the mouse while dragging medias
			@Override
			public void mouseDragged(MouseEvent event)
			{
				// While a media drag is active, the row under the pointer becomes the selection;
				// when the pointer is over no row, the invalid-drop cursor is shown instead.
				if (draggingMedias && draggingMediasEnabled)
				{
					int treeLocX = event.getX();
					int treeLocY = event.getY();
					TreePath path = mediaTree.getPathForLocation(treeLocX, treeLocY);
					if (path != null)
					{
						mediaTree.setCursor(null);
						mediaTree.setSelectionPath(path);
						draggingHighlight = true;
					}
					else
					{
						mediaTree.setCursor(invalidCursor);
					}
				}
			}
		});
		
		mediaTree.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent event)
			{
				// Ctrl+F4 opens the mode data editor for the selected mode data node, using its
				// mode and CMS type; any other selection is ignored.
				if (event.isControlDown() && event.getKeyCode() == KeyEvent.VK_F4)
				{
					TreePath path = mediaTree.getSelectionPath();
					if (path != null && path.getLastPathComponent() instanceof ModeDataNode)
					{
						Object innerPath = path.getLastPathComponent();
						editModeData(((ModeDataNode)innerPath).getModeData().getMode(), ((ModeDataNode)innerPath).getModeData().getType());
					}
				}
				else if (event.getKeyCode() == KeyEvent.VK_I && event.isControlDown())
				{
					if (new ImportDialog(stepUI).okPressed())
						prepareForDisplay();
				}
			}
		});
		
		// Add some buttons to the left of the mediaTree
		
		ButtonPanel buttPanel = new ButtonPanel(this, SwingConstants.CENTER, SwingConstants.CENTER, 5);
		// The button panel stacks its contents vertically: import, export, delete, copy and
		// rename, a 50-pixel gap, the New drop-down, a 5-pixel gap, Edit, then glue that pushes
		// everything to the top.
		buttPanel.setLayout(new BoxLayout(buttPanel, BoxLayout.Y_AXIS));
		
		JPopupMenu importMenu = new JPopupMenu();
		importMediaItem = new JMenuItem(getString("import_media"));
		importMediaItem.addActionListener(this);
		importICCItem = new JMenuItem(getString("import_icc"));
		importICCItem.addActionListener(this);
		JMenuItem[] importItems = new JMenuItem[]{importMediaItem, importICCItem};
		for (int i=0; i<importItems.length; i++) 
			importMenu.add(importItems[i]);
		// The import drop-down offers media import and ICC import; with the entire surface active,
		// a click anywhere on the button opens the menu.
		importButton = new DropDownButtonMenu(getString("import"), importMenu); 
		importButton.setUseEntireButtonSurface(true);
		importButton.setEnabled(true);
		exportButton = createButton(getString("export")); 
		deleteButton = createButton(getString("delete")); 
		copyButton = createButton(getString("make_copy"));
		renameButton = createButton(getString("rename"));
		
		buttPanel.addButton(importButton); 
		buttPanel.addButton(exportButton);
		buttPanel.addButton(deleteButton);
		buttPanel.addButton(copyButton);
		buttPanel.addButton(renameButton);
		buttPanel.add(Box.createVerticalStrut(50));

		JPopupMenu createNewMenu = new JPopupMenu();
		newMediaGroupItem = new JMenuItem(getString("media_group"), ImageUtil.createImageIcon(ViewMediaLibraryStep.class, "images/mediagroup.png"));
		newMediaGroupItem.addActionListener(this);
		newMediaItem = new JMenuItem(getString("media"), ImageUtil.createImageIcon(ViewMediaLibraryStep.class, "images/media.png"));
		newMediaItem.addActionListener(this);
		newModeItem = new JMenuItem(getString("mode"), ImageUtil.createImageIcon(ViewMediaLibraryStep.class, "images/mode.png"));
		newModeItem.addActionListener(this);
		JMenuItem[] newItems = new JMenuItem[]{newMediaGroupItem, newMediaItem, newModeItem};
		for (int i=0; i<newItems.length; i++) 
			createNewMenu.add(newItems[i]);
		// The New drop-down offers a media group, a media or a mode; the media and mode items take
		// their parent from the current tree selection in actionPerformed.
		newButton = new DropDownButtonMenu(getString("new"), createNewMenu); 
		newButton.setUseEntireButtonSurface(true);
		newButton.addActionListener(this);
		buttPanel.add(newButton);
		
		editButton = new JButton(getString("edit"));
		editButton.addActionListener(this);
		
		buttPanel.add(Box.createVerticalStrut(5));
		buttPanel.add(editButton);
		buttPanel.add(Box.createVerticalGlue());
		// With nothing selected, every selection-dependent button starts disabled, and New is then
		// re-enabled because a media group can always be created.
		enableButtons(false, 0);
		newButton.setEnabled(true);
		
		// Details panel embedded beside the tree; the display-details popup builds its own
		// separate instance for its dialog.
		detailsUI = new MediaLibraryDetailsUI(this, true);

		JComponent scrollComponent;
		scroll = new JScrollPane(mediaTree);
		if (OnyxApp.useProductivityMode())
		{
			scroll.setBorder(null);
			JSplitPane splitPane = new JSplitPane();
			// A resize weight of 0.5 shares extra width equally between the tree and the details
			// panel.
			splitPane.setResizeWeight(.5);
			splitPane.setLeftComponent(scroll);
			splitPane.setRightComponent(detailsUI);
			scrollComponent = splitPane;
		}
		else
		{			
			scrollComponent = scroll;
		}
		JPanel mediaTreePanel = new JPanel();
		mediaTreePanel.setLayout(new StackedBorderLayout(5, 5));
		mediaTreePanel.add(scrollComponent);
		mediaTreePanel.add(showFirstCheckBox, BorderLayout.SOUTH);
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new StackedBorderLayout(20, 5));
		panel.add(mediaTreePanel);
		// The "WestTop" constraint of StackedBorderLayout places the button panel to the left of
		// the tree panel.
		panel.add(buttPanel, "WestTop");
		
		// stepUI is inherited; it wraps the assembled panel with the step's name, headline and
		// large icon and is the parent of the dialogs opened later.
		stepUI = new MainMenuPanel(panel, this.getName(), this.getString("view_media_library_headline"), this.getLargeIcon());
	}

	/**
	 * Cancels the previous details job before starting a new one, so a slower earlier job cannot
	 * be left running alongside the latest one; a null path is passed on to the worker unchanged.
	 */
	final void updateDetailsUI(TreePath path)
	{
		if (detailsWorker != null)
			detailsWorker.cancel(true);
		
		detailsWorker = new DetailsUIWorker(detailsUI, path);
		detailsWorker.execute();
	}
	
	private static JButton createButton(String text)
	{
		JButton button = new JButton(text);
		button.setOpaque(false);
		return button;
	}
	
	public String getName() 
	{
		return getString("view_media_library");
	}
	
	public String getShortName() 
	{
		return getString("view_media_library_short");
	}
	
	public Icon getLargeIcon() 
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/media_library.png");
	}

	public String getHeadline() 
	{
		return getString("view_media_library_headline");
	}

	/**
	 * The new-item operations each construct a Worker around a runnable that receives this step;
	 * nothing keeps a reference to the Worker.
	 */
	private void createNewMediaGroup()
	{
		new Worker(new NewMediaGroupRunnable(this));
	}

	private void createNewMedia(IMediaGroup mediaGroup)
	{
		new Worker(new NewMediaRunnable(this, mediaGroup));
	}

	private void createNewMode(IMedia media)
	{
		new Worker(new CreateModeWork(this, media));
	}
	
	/**
	 * Shows an OK/Cancel confirmation; OK returns OK_OPTION, which has the same value as
	 * YES_OPTION, so the comparison below accepts OK, while Cancel or closing the dialog deletes
	 * nothing.
	 */
	final void deleteMediaGroup(ArrayList<IMediaGroup> groups)
	{
		// first make user confirm delete of entire media group
		int option = JOptionPane.showConfirmDialog(stepUI, getString("delete_media_group_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.YES_OPTION) 
		{
			// The delete work runs inside the task object constructed here, with "deleting" as its
			// label; the step keeps no reference to it.
			new RemoveMediaGroupsTask(this, getString("deleting"), groups);
		}
	}
	
	final void deleteMedia(ArrayList<IMedia> medias)
	{
		// Confirm that the user means to delete the media
		int option = JOptionPane.showConfirmDialog(stepUI, getString("delete_media_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.YES_OPTION) 
		{
			new RemoveMediasTask(this, getString("deleting"), medias);
		}
	}
	
	final void deleteMode(ArrayList<IMode> modes)
	{
		// The OK and Cancel labels are written into the global UIManager defaults, so they also
		// apply to every option pane shown later in the application.
		UIManager.put("OptionPane.okButtonText", getString("ok")); 
		UIManager.put("OptionPane.cancelButtonText", getString("cancel"));
		int option = JOptionPane.showConfirmDialog(stepUI, getString("delete_mode_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.YES_OPTION) 
		{
			new DeleteModeRunnable(this, getString("deleting"), modes);
		}
	}
	
	/**
	 * The warning text follows the CMS type of the first mode data in the list: baseline and
	 * swatch definition entries get their own warnings, any other type or an empty list gets the
	 * profile warning.
	 */
	final void deleteModeData(ArrayList<IModeData> modeDatas)
	{
	
		String msg = getString("delete_profiles_warning");
		if (!modeDatas.isEmpty())
		{
			CMSType type = modeDatas.get(0).getType();
			if (type.equals(CMSType.CCBASELINE))
				msg = getString("delete_baseline_warning");
			else if (type.equals(CMSType.CCSWATCHDEF))
				msg = getString("delete_swatchdef_warning");
		}
		
		int option = JOptionPane.showConfirmDialog(stepUI, msg, getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.YES_OPTION) 
		{
			new DeleteModeDatasRunnable(this, getString("deleting"), modeDatas);
		}
	}
	
	/**
	 * The edit operations look up the active printer at call time and pass it with the target to a
	 * runnable run through a Worker.
	 */
	public void editMedia(IMedia media)
	{
		IPrinter printer = MediaManagerApp.getActivePrinter();
		new Worker(new EditMediaRunnable(this, printer, media));
	}

	public void editMode(IMode mode)
	{
		IPrinter printer = MediaManagerApp.getActivePrinter();
		new Worker(new EditModeRunnable(this, printer, mode));
	}
	
	public void editModeData(IMode mode, CMSType type)
	{
		IPrinter printer = MediaManagerApp.getActivePrinter();
		new Worker(new EditModeDataRunnable(this, mode, type, printer));
	}
	
	public void actionPerformed(ActionEvent event) 
	{
		if (event.getSource() == importMediaItem)
		{
			ImportDialog dialog = new ImportDialog(stepUI);
			
			boolean okPressed = dialog.okPressed();
			if (okPressed)
			{
				prepareForDisplay();
			}
		}
		else if (event.getSource() == exportButton)
		{
			// Export works on every selected path, and does nothing when the selection is empty.
			TreePath[] treePaths = mediaTree.getSelectionPaths();
			
			if (treePaths == null || treePaths.length == 0)
				return;
			// The security feature is checked again on click; constructing the ExportDialog runs
			// the export dialog, and the previous cursor is restored afterwards.
			if(OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_EXPORTPROFILES))
			{
				final Cursor cursor = stepUI.getCursor();
				stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				new ExportDialog(treePaths,stepUI);
				stepUI.setCursor(cursor);
			}
		}
		else if (event.getSource() == deleteButton || event.getSource() == popupDeleteItem)
		{
			// Only selected paths of the same type as the first one are deleted. Entries of another
			// type are skipped in these loops.
			TreePath[] treePaths = mediaTree.getSelectionPaths();
			
			if (treePaths == null || treePaths.length == 0)
				return;

			// the type of the first selected item decides how the whole selection is deleted
			Object selection = treePaths[0].getLastPathComponent();
			if (selection instanceof IMediaGroup) 
			{
				ArrayList<IMediaGroup> mediaGroups = new ArrayList<IMediaGroup>();
				for (int iii=0; iii<treePaths.length; iii++) 
				{
					if (!(treePaths[iii].getLastPathComponent() instanceof IMediaGroup)) continue;
					IMediaGroup selectedObject = (IMediaGroup)treePaths[iii].getLastPathComponent();
					mediaGroups.add(selectedObject);
				}
				deleteMediaGroup(mediaGroups);
			}
			else if (selection instanceof IMedia) 
			{
				ArrayList<IMedia> medias = new ArrayList<IMedia>();
				for (int iii=0; iii<treePaths.length; iii++) 
				{
					if (!(treePaths[iii].getLastPathComponent() instanceof IMedia)) continue;
					IMedia selectedObject = (IMedia)treePaths[iii].getLastPathComponent();
					medias.add(selectedObject);
				}
				deleteMedia(medias);
			}
			else if (selection instanceof IMode) 
			{
				ArrayList<IMode> modes = new ArrayList<IMode>();
				for (int iii=0; iii<treePaths.length; iii++) 
				{
					if (!(treePaths[iii].getLastPathComponent() instanceof IMode)) continue;
					IMode selectedObject =  (IMode)treePaths[iii].getLastPathComponent();
					modes.add(selectedObject);
				}
				deleteMode(modes);
			}
			else if (selection instanceof ModeDataNode) 
			{
				ArrayList<IModeData> modeDatas = new ArrayList<IModeData>();
				for (int iii=0; iii<treePaths.length; iii++) 
				{
					if (!(treePaths[iii].getLastPathComponent() instanceof ModeDataNode)) continue;
					ModeDataNode selectedObject = (ModeDataNode)treePaths[iii].getLastPathComponent();
					modeDatas.add(selectedObject.getModeData());
				}
				deleteModeData(modeDatas);
			}
			else 
			{
				// A first selection of any other kind, such as a CMS_Mode, deletes nothing and
				// only logs a warning.
				ErrorLog.getInstance().logWarning("Unable to delete item ["+selection+"] type unknown");
			}
		}
		else if (event.getSource() == copyButton || event.getSource() == popupCopyItem)
		{
			// Copy works on one path; getSelectionPath returns just the first selected path even
			// when several are selected.
			TreePath treePath = mediaTree.getSelectionPath();
			if (treePath == null || treePath.getLastPathComponent() == null)
				return;
			
			Object selection = treePath.getLastPathComponent();
			NewNameDialog nameDlg = null;
			if (selection instanceof IMediaGroup) 
			{
				nameDlg = new NewNameDialog(selection, getString("copy_media_group"), getString("enter_new_name"), true);
			}
			else if (selection instanceof IMedia) 
			{
				nameDlg = new NewNameDialog(selection, getString("copy_media"), getString("enter_new_name"), true);
			}
			else if (selection instanceof IMode) 
			{
				nameDlg = new NewNameDialog(selection, getString("copy_mode"), getString("enter_new_name"), true);
			}
			if (nameDlg != null) 
			{
				nameDlg.setVisible(true);
				// The name is read after the dialog's setVisible returns; a null name or a dialog
				// not closed with OK cancels the copy.
				String name = nameDlg.getValidatedName();		
				if (name != null && nameDlg.okPressed())
				{
					if (selection instanceof IMediaGroup) 
					{
						// A copy is made only if the new name differs from the source ignoring
						// case; for a group named "Glossy", entering "glossy" creates nothing.
						if (name.compareToIgnoreCase(((IMediaGroup)selection).getName()) != 0)
						{
							stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// The copy runs in the task object constructed here; the wait cursor
							// covers only the construction and is reset to the default cursor, not
							// to the earlier one.
							new CopyMediaGroupRunnable(this, getString("copying"), selection, name);
							stepUI.setCursor(Cursor.getDefaultCursor());
						}
					}
					else if (selection instanceof IMedia) 
					{
						if (name.compareToIgnoreCase(((IMedia)selection).getName()) != 0)
						{
							stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							new CopyMediaRunnable(this, getString("copying"), selection, name);
							stepUI.setCursor(Cursor.getDefaultCursor());
						}
					}
					else if (selection instanceof IMode) 
					{
						if (name.compareToIgnoreCase(((IMode)selection).getName()) != 0)
						{
							stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							new CopyModeRunnable(this, getString("copying"), selection, name);
							stepUI.setCursor(Cursor.getDefaultCursor());
						}
					}
				}
			}
		}
		else if (event.getSource() == renameButton || event.getSource() == popupRenameItem)
		{
			TreePath treePath = mediaTree.getSelectionPath();
			if (treePath == null || treePath.getLastPathComponent() == null)
				return;
			
			Object selection = treePath.getLastPathComponent();
			NewNameDialog nameDlg = null;
			if (selection instanceof IMediaGroup) 
			{
				nameDlg = new NewNameDialog(selection, getString("rename_media_group"), getString("enter_new_name"), false);
			}
			else if (selection instanceof IMedia) 
			{
				nameDlg = new NewNameDialog(selection, getString("rename_media"), getString("enter_new_name"), false);
			}
			else if (selection instanceof IMode) 
			{
				nameDlg = new NewNameDialog(selection, getString("rename_mode"), getString("enter_new_name"), false);
			}
			if (nameDlg != null) 
			{
				nameDlg.setVisible(true);
				String name = nameDlg.getValidatedName();		
				if (name != null && nameDlg.okPressed())
				{
					// The printer is found through the node's ancestors and stays null when the
					// selection is of none of the three types, which skips the refresh request.
					IPrinter printer = null;
					if (selection instanceof IMediaGroup) 
					{
						stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						printer = ((IMediaGroup)selection).getPrinter();
						((IMediaGroup)selection).rename(name);
						stepUI.setCursor(Cursor.getDefaultCursor());
						TreeNode parent = ((WorkflowMediaGroup)selection).getParent();
						mediaTreeModel.nodeStructureChanged(parent);
					}
					else if (selection instanceof IMedia) 
					{
						stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						printer = ((IMedia)selection).getMediaGroup().getPrinter();
						((IMedia)selection).rename(name);
						stepUI.setCursor(Cursor.getDefaultCursor());
						TreeNode parent = ((WorkflowMedia)selection).getParent();
						mediaTreeModel.nodeStructureChanged(parent);
					}
					else if (selection instanceof IMode) 
					{
						stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						printer = ((IMode)selection).getMedia().getMediaGroup().getPrinter();
						((IMode)selection).rename(name);
						stepUI.setCursor(Cursor.getDefaultCursor());
						TreeNode parent = ((WorkflowMode)selection).getParent();
						mediaTreeModel.nodeStructureChanged(parent);
					}
					// notify the printer about any rename
					if (printer != null)
					{
						try
						{
							// The refresh request is a text file named PrinterRefresh.Rqx written
							// into a folder named after the printer under a relative Input
							// directory; for a printer named P1 the content is: Request {
							// PrinterRefresh { "P1" } } spread over three lines.
							String path = "..\\Input\\"+ printer.getName() + "\\PrinterRefresh.Rqx";
							PrintWriter writer = new PrintWriter(path, "UTF-8");
							writer.print("Request {\n");
							writer.print(" PrinterRefresh { \"");
							writer.print(printer.getName());
							writer.print("\" }\n");
							writer.print("}");
							writer.close();
						} 
						catch (FileNotFoundException e)
						{
							// If the request cannot be written, the stack trace is printed and the
							// rename stays in place.
							e.printStackTrace();
						} 
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		else if (event.getSource() == newMediaGroupItem)
		{
			createNewMediaGroup();
		}
		else if (event.getSource() == newMediaItem || event.getSource() == popupNewMediaItem)
		{
			// The new media's group comes from the selection: a media group directly, otherwise
			// the group of the media reached through getMedia; with no selection, or one that
			// leads to no media, null is passed to createNewMedia.
			IMediaGroup mediaGroup = null;

			TreePath treePath = mediaTree.getSelectionPath();
			if (treePath != null && treePath.getLastPathComponent() != null)
			{
				Object selected = treePath.getLastPathComponent();
				if (selected instanceof IMediaGroup) 
				{
					mediaGroup = (IMediaGroup)selected;
				}
				else 
				{
					IMedia selectedMedia = getMedia(selected);
					if (selectedMedia == null)
						mediaGroup = null;
					else 
						mediaGroup = selectedMedia.getMediaGroup();
				}
			}
			createNewMedia(mediaGroup);
		}
		else if (event.getSource() == newModeItem || event.getSource() == popupNewModeItem)
		{
			// The new mode's media comes from getMedia on the selection and is null when nothing
			// is selected or no media can be reached.
			IMedia media = null;

			TreePath treePath = mediaTree.getSelectionPath();
			if (treePath != null && treePath.getLastPathComponent() != null)
			{
				Object selected = treePath.getLastPathComponent();
				media = getMedia(selected);
			}
			createNewMode(media);
		}
		else if (event.getSource() == editButton || event.getSource() == popupEditItem)
		{
			TreePath treePath = mediaTree.getSelectionPath();
			if (treePath != null && treePath.getLastPathComponent() != null)
			{
				Object selected = treePath.getLastPathComponent();
				// Media and modes open their own editors; mode data nodes and CMS_Mode nodes both
				// open the mode data editor for a mode and CMS type, and a selected media group
				// does nothing.
				if (selected instanceof IMedia)
					editMedia((IMedia)selected);
				else if (selected instanceof IMode)
					editMode((IMode)selected);
				else if (selected instanceof ModeDataNode || selected instanceof CMS_Mode)
				{
					CMSType type;
					IMode mode;
					if (selected instanceof ModeDataNode)
					{
						type = ((ModeDataNode)selected).getModeData().getType();
						mode = ((ModeDataNode)selected).getModeData().getMode();
					}
					else
					{
						// CMS_Mode exposes its CMS type and mode as fields rather than through
						// getters.
						type =((CMS_Mode)selected).type;
						mode = ((CMS_Mode)selected).mode;
					}
					
					editModeData(mode, type);
				}
			}
		}
		else if (event.getSource().equals(popupSetDefaultItem))
		{
			// The selection is cast to ModeDataNode because this item is added to the popup only
			// for mode data nodes.
			IModeData modeData = ((ModeDataNode)mediaTree.getSelectionPath().getLastPathComponent()).getModeData();
			
			// Only mode data of the same CMS type as the chosen entry are considered, since the
			// default is set per type within the mode.
			Collection<? extends IModeData> modeDataCollection = modeData.getMode().getModeData(modeData.getType());
			
			if (modeDataCollection == null || modeDataCollection.size() <= 0)
				return;
			
			// When the entry is the only one of its type it is made default and saved every time,
			// and the embedded details panel is updated to show it.
			if (modeDataCollection.size() == 1)
			{
				modeData.getMode().setDefaultModeData(modeData);
				modeData.getMode().save();		
				
				mediaTree.repaint();
				detailsUI.setModeData(modeData);
				
				return;
			}
			
			// With several entries of the type, the default changes and the mode is saved only
			// when the chosen entry is not already the default; the tree is repainted so the
			// default marker moves.
			if (!modeData.isDefault())
			{
				modeData.getMode().setDefaultModeData(modeData);
				modeData.getMode().save();
				
				mediaTree.repaint();
			}
		}
		else if (event.getSource().equals(importICCItem) || event.getSource().equals(popupImportICCItem)) 
		{
			TreePath treePath = mediaTree.getSelectionPath();
			if (treePath == null)
				return;

			// The target mode comes from a mode node, a CMS_Mode node or the mode owning a mode
			// data node; with any other selection the import is skipped.
			IMode mode = null;
			if (treePath.getLastPathComponent() instanceof IMode) 
			{
				mode = (IMode)treePath.getLastPathComponent();
			}
			else if (treePath.getLastPathComponent() instanceof CMS_Mode) 
			{
				mode = ((CMS_Mode)treePath.getLastPathComponent()).mode;
			}
			else if (treePath.getLastPathComponent() instanceof ModeDataNode) 
			{
				ModeDataNode modeToModify = (ModeDataNode)treePath.getLastPathComponent();
				mode = modeToModify.getModeData().getMode();
			}
			if (mode == null)
				return;
			
			// The chooser opens in the directory stored as "browse_dir", which is updated after
			// every accepted choice.
			String browseDirPath = OnyxApp.getProperty("browse_dir", null);
			OnyxFileChooser fileChooser = new OnyxFileChooser(OnyxApp.getOwningFrame(), browseDirPath);
			fileChooser.setFilter(new javax.swing.filechooser.FileFilter() 
			{ 
				@Override
				public boolean accept(File file) 
				{
					// Directories are accepted so the user can navigate; files are accepted when
					// their name ends in .ICC or .ICM in any letter case.
					if (file.isDirectory()) return true;
					if (file.getName().toUpperCase().endsWith(".ICC")) return true;
					if (file.getName().toUpperCase().endsWith(".ICM")) return true;
					return false;
				}
				@Override
				public String getDescription() 
				{
					return getString("all_icc_files");
				}
			});
			fileChooser.setTitle(getString("import_icc_profile"));
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setAcceptAllFileFilterUsed(false);

			if (fileChooser.showOpenDialog())
			{
				File selectedICCFile = fileChooser.getSelectedFile();
				// The companion swatch file sits beside the profile and has "Swa" appended to the
				// full file name, so "Paper.icc" pairs with "Paper.iccSwa".
				File selectedSwatchFile = new File(selectedICCFile.getParentFile(), selectedICCFile.getName()+"Swa");
				
				String origICCFileName = selectedICCFile.getName();
				String iccFileName = origICCFileName;
				// The mode data name is the file name without its last extension, so
				// "Paper.v2.icc" becomes "Paper.v2"; a name without a dot is kept whole.
				int extensionLoc = iccFileName.lastIndexOf(".");
				if (extensionLoc != -1)
				{
					iccFileName = iccFileName.substring(0, extensionLoc);
				}
				
				boolean alreadyExists=false;
				{
					// The duplicate check compares the name, ignoring case, with every mode data
					// of the mode, of any CMS type.
					Iterator<? extends IModeData> iter = mode.getModeData().iterator();
					while(iter.hasNext())
					{
						IModeData modeData = iter.next();
						if(iccFileName.compareToIgnoreCase(modeData.getName()) == 0)
						{
							alreadyExists=true;
							break;
						}
					}
				}
				// copyValid is reset to true for each import, so an earlier cancelled replacement
				// does not block this one.
				copyValid=true;
				if(alreadyExists)
				{
					
					// When the name exists, the replace dialog's listener sets copyValid to true
					// on accept and false on cancel, and the copy below reads that flag.
					MessageDialog msgDlg = new MessageDialog(getString("icc_file_exists_replace"), getString("confirm_file_replace"),
							MessageDialog.INFORMATION_MESSAGE, true, false, true);
					msgDlg.setAcceptVisible(true);
					msgDlg.setCancelVisible(true);
					msgDlg.setListener(new MessageDialogListener(){
						public void actionPerformed(MessageDialogEvent e) {
							if(e.getStatus() == MessageDialogEvent.ACCEPT)
							{
								copyValid=true;
							}
							if(e.getStatus() == MessageDialogEvent.CANCEL)
							{
								copyValid=false;
							}
						}});
					msgDlg.setVisible(true);
					
				}
				if(copyValid)
				{
					try
					{
						// Both target files are resolved in the mode's repository root using
						// URI-encoded file names, so characters such as spaces are escaped before
						// Commons VFS parses them.
						FileObject iccFile = mode.getRepository().getRoot().resolveFile(UriParser.encode(selectedICCFile.getName()));
						FileObject swatchFile = mode.getRepository().getRoot().resolveFile(UriParser.encode(selectedICCFile.getName()+"Swa"));
						// The swatch file and the new mode data are created only if the profile
						// itself was written; a missing companion swatch file is simply not
						// copied.
						boolean success = FileUtils.write(selectedICCFile, iccFile);
						
						if (success)
						{
							if (selectedSwatchFile.exists())
								FileUtils.write(selectedSwatchFile, swatchFile);
							TableFile newICCTable = new TableFile(CMSType.ICC, iccFile);
							SwatchFile newSwatchFile = new SwatchFile(CMSType.ICC, swatchFile);
							IModeData newModeData = ModeDataFactory.build(CMSType.ICC, iccFileName, newICCTable, newSwatchFile, mode);
							mode.addModeData(newModeData);
							// The scan over the mode's ICC entries runs after the new entry has
							// been added; when none of them is default, the new entry becomes the
							// default, so the first ICC profile imported into a mode is the
							// default.
							boolean hasDefault = false;
							{
								Iterator<? extends IModeData> iter = mode.getModeData(CMSType.ICC).iterator();
								while(iter.hasNext())
								{
									IModeData modeData = iter.next();
									if(modeData.isDefault())
									{
										hasDefault =true;
										break;
									}
								}
							}
							if(!hasDefault)
								newModeData.setDefault(true);
							// The mode is saved, then updateUI rebuilds the tree's look so the new
							// node appears.
							mode.save();
							mediaTree.updateUI();
						}
					}
					catch(FileSystemException e)
					{
						// A Commons VFS error while resolving or writing is only printed; the mode
						// is left unsaved.
						e.printStackTrace();
					}
				}
				
				// The chosen file's folder is stored for the next chooser even when the copy was
				// cancelled or failed.
				OnyxApp.setProperty("browse_dir", selectedICCFile.getParent());
			}
		}
		else if (event.getSource() == popupICCPropertiesItem)
		{
			 // The cast relies on the ICC properties item being offered only for ICC mode data
			 // nodes.
			 ModeDataNode modeDataNode = ((ModeDataNode)mediaTree.getSelectionPath().getLastPathComponent());
			 ICCPropertiesDialog iccPropsDlg = new ICCPropertiesDialog(stepUI, true, modeDataNode.getModeData());
			 iccPropsDlg.setVisible(true);
		}
		else if (event.getSource().equals(popupDisplayDetailsItem))
		{
			TreePath path = mediaTree.getSelectionPath();
			// A separate details panel is built for the dialog, with false as its second argument
			// where the embedded panel uses true.
			MediaLibraryDetailsUI detailsUI = new MediaLibraryDetailsUI(this, false);
			// The title stays empty when the selected node matches none of the listed types.
			String detailsTitle = "";
			if (path.getLastPathComponent() instanceof IMedia)
			{
				detailsTitle = StepUtils.getString("media_details");
				detailsUI.setMedia((IMedia)path.getLastPathComponent());
			}
			else if (path.getLastPathComponent() instanceof IMode)
			{
				detailsTitle = StepUtils.getString("mode_details");
				detailsUI.setMode((IMode)path.getLastPathComponent());
			}
			else if (path.getLastPathComponent() instanceof CMS_Mode)
			{
				detailsTitle = StepUtils.getString("mode_details");
				detailsUI.setMode(((CMS_Mode)path.getLastPathComponent()).mode);
			}
			else if (path.getLastPathComponent() instanceof ModeDataNode)
			{
				detailsTitle = StepUtils.getString("mode_data_details");
				detailsUI.setModeData(((ModeDataNode)path.getLastPathComponent()).getModeData());
			}
			else if (path.getLastPathComponent() instanceof IMediaGroup)
			{
				detailsTitle = StepUtils.getString("media_group_details");
				detailsUI.setMediaGroup((IMediaGroup)path.getLastPathComponent());
			}
			 
			 MediaLibraryDetailsDialog dlg = new MediaLibraryDetailsDialog(getUI(), detailsUI, detailsTitle);
			 dlg.setVisible(true);
		}

	}
	
	/**
	 * Resolves the media a node belongs to: a media itself, a mode's media, or the media of the
	 * mode behind a mode data node or CMS_Mode; groups, the printer, and mode data without a mode
	 * give null.
	 */
	private static IMedia getMedia(Object selected) 
	{
		if (selected instanceof IMedia) 
		{
			return (IMedia)selected;
		}
		else if (selected instanceof IMode) 
		{   // Mode - get its parent Media
			return ((IMode)selected).getMedia(); 
		}
		else if(selected instanceof ModeDataNode)
		{
			IMode mode = ((ModeDataNode)selected).getModeData().getMode();
			if(mode != null)
			{
				return mode.getMedia();
			}
		}
		else if(selected instanceof CMS_Mode)
		{
			IMode mode = ((CMS_Mode)selected).mode;
			if(mode != null)
			{
				return mode.getMedia();
			}
		}
		return null;
	}

	/**
	 * Applies count rules first: delete and export need at least one selected item, while copy,
	 * rename and edit need exactly one; ICC import starts disabled and New follows enable. A
	 * single selection then refines these by node type; for example, one default media group
	 * enables delete and copy but disables rename and edit.
	 */
	private void enableButtons(boolean enable, int selectedCount) 
	{
		deleteButton.setEnabled(enable && selectedCount > 0);
		copyButton.setEnabled(enable && selectedCount == 1);
		renameButton.setEnabled(enable && selectedCount == 1);
		editButton.setEnabled(enable && selectedCount == 1);
		importICCItem.setEnabled(false);
		newButton.setEnabled(enable);
		if(allowExportMedias)
		{
			// Export follows the selection only when the export feature was allowed at startup;
			// otherwise it stays disabled.
			exportButton.setEnabled(enable && selectedCount > 0);
		}
		else
		{
			exportButton.setEnabled(false);
		}

		if (selectedCount == 1 && enable) 
		{   // change the buttons according to tree element selected
			TreePath treePath = mediaTree.getSelectionPath();
			// A count of one with no selected path can occur when enableUI passes 1; edit is then
			// disabled and the type rules are skipped.
			if (treePath == null)
			{
				editButton.setEnabled(false);
				return;
			}
			Object selected = treePath.getLastPathComponent();
			if (selected instanceof IMediaGroup)
			{
				renameButton.setEnabled(!((IMediaGroup)selected).isDefaultMediaGroup());
				editButton.setEnabled(false);
			}
			else if (selected instanceof IMode) 
			{
				importICCItem.setEnabled(true);
			}
			else if (selected instanceof ModeDataNode) 
			{
				renameButton.setEnabled(false);
				copyButton.setEnabled(false);
				editButton.setEnabled(true);
				importICCItem.setEnabled(true);
			}
			else if (selected instanceof CMS_Mode) 
			{
				// A CMS_Mode allows only edit and ICC import; export, rename, delete and copy are
				// all disabled.
				exportButton.setEnabled(false);
				editButton.setEnabled(true);
				renameButton.setEnabled(false);
				deleteButton.setEnabled(false);
				copyButton.setEnabled(false);
				importICCItem.setEnabled(true);
			}
			else
			{
				// Every other single selection, for example a media, enables edit.
				editButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * Disables the tree and the buttons and shows a wait cursor while a long operation runs, and
	 * reverses this when called with true.
	 */
	final void enableUI(boolean enable)
	{
		mediaTree.setEnabled(enable);
		if(!enable) 
		{
			enableButtons(false, 0);
			getUI().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else 
		{
			// On re-enable the buttons are recomputed with a count of 1 whenever any path is
			// selected, so the single-selection rules run for the first selected path; with
			// nothing selected only New is enabled.
			if (mediaTree.getSelectionPath() != null) 
			{
				enableButtons(enable, 1);
			}
			newButton.setEnabled(true);
			getUI().setCursor(Cursor.getDefaultCursor());
		}
		// The import button follows the enable flag in both cases.
		importButton.setEnabled(enable);
	}

	public void valueChanged(TreeSelectionEvent event) 
	{
		// The event itself is not used; the current selection is read back from the tree.
		TreePath[] paths = mediaTree.getSelectionPaths();
		
		// A null selection means nothing is selected: every selection-dependent button is disabled
		// and New stays available.
		if (paths == null) 
		{
			enableButtons(false, 0);
			newButton.setEnabled(true);
			return;
		}
		
		enableButtons(true, paths.length);
	}

	/**
	 * Resolves localized text through StepUtils; being static, it is also used by the inner
	 * dialogs and listeners.
	 */
	static String getString(String key) 
	{
               return StepUtils.getString(key); 
	}

	/**
	 * Input dialog for copy and rename names; it keeps the selected node so validateName knows
	 * which level of the tree to check for clashes.
	 */
	class NewNameDialog extends InputDialog
	{
		Object selection;
		
		/**
		 * The copying flag is accepted but not stored; copy and rename use the same validation.
		 */
		NewNameDialog(Object selection, String heading, String msg, boolean copying)
		{
			super(heading, msg, "");
			this.selection = selection;
		}
		
		@Override
		protected boolean validateName(String name) 
		{
	    	// A null or blank name shows a message and returns false; Cancel in that message also
	    	// cancels the name dialog through cancelPressed, while accepting it leaves the name
	    	// dialog open for another entry.
	    	if(name == null || name.trim().length() == 0)
	    	{
	    		MessageDialog msgDlg = new MessageDialog(getString("no_name_entered"), this.getTitle(),
	    					MessageDialog.INFORMATION_MESSAGE, true, false, true);
	    		msgDlg.setAcceptVisible(true);
	    		msgDlg.setCancelVisible(true);
	    		msgDlg.setListener(new MessageDialogListener(){
					public void actionPerformed(MessageDialogEvent e) {
						if(e.getStatus() == MessageDialogEvent.ACCEPT)
						{
							// do nothing
							return;
						}
						if(e.getStatus() == MessageDialogEvent.CANCEL)
						{
							cancelPressed();
						}
					}});
	    		msgDlg.setVisible(true);
	    		return false;
	    	}
			// Group names are checked only against the root's direct children, comparing the
			// trimmed input ignoring case, so "  Glossy " clashes with a group called "glossy";
			// the selected group is not excluded, so its own name also counts as a clash.
			if (selection instanceof IMediaGroup) 
			{
	    		for (int iii=0; iii<mediaTreeModel.getChildCount(mediaTreeModel.getRoot()); iii++) 
	    		{
	    			WorkflowMediaGroup testGroup = null;
					Object testGroupObject = mediaTreeModel.getChild(mediaTreeModel.getRoot(), iii);
					if (testGroupObject instanceof WorkflowMediaGroup)
						testGroup = (WorkflowMediaGroup)testGroupObject;
					if (testGroup == null)
					{
						// A root child that is not a WorkflowMediaGroup is logged and skipped
						// rather than failing validation.
						ErrorLog.getInstance().logWarning("MediaTreeModel contains illegal object ["+testGroupObject+"]");
						continue;
					}
					if (testGroup.getName().equalsIgnoreCase(name.trim())) 
					{
						MessageDialog msgDlg = new MessageDialog(getString("media_group_name_exists"), this.getTitle(),
								MessageDialog.INFORMATION_MESSAGE, true, false, true);
						msgDlg.setAcceptVisible(true);
			    		msgDlg.setCancelVisible(true);
			    		msgDlg.setListener(new MessageDialogListener(){
							public void actionPerformed(MessageDialogEvent e) {
								if(e.getStatus() == MessageDialogEvent.ACCEPT)
								{
									// do nothing
									return;
								}
								if(e.getStatus() == MessageDialogEvent.CANCEL)
								{
									cancelPressed();
								}
							}});
			    		msgDlg.setVisible(true);
						return false;
					}
				}
	    		return true;
			}
			else if (selection instanceof IMedia) 
			{
				// Media names are checked against every media in every group, not just the
				// selected media's group, so two medias cannot share a name anywhere in the
				// library.
				for (int iii=0; iii<mediaTreeModel.getChildCount(mediaTreeModel.getRoot()); iii++) 
				{
					WorkflowMediaGroup testGroup = null;
					Object testGroupObject = mediaTreeModel.getChild(mediaTreeModel.getRoot(), iii);
					if (testGroupObject instanceof WorkflowMediaGroup)
						testGroup = (WorkflowMediaGroup)testGroupObject;
					if (testGroup == null)
					{
						ErrorLog.getInstance().logWarning("MediaTreeModel contains illegal object ["+testGroupObject+"]");
						continue;
					}
					for (int jjj=0; jjj<mediaTreeModel.getChildCount(testGroup); jjj++) 
					{
						WorkflowMedia testMedia = null;
						Object testMediaObject = mediaTreeModel.getChild(testGroup, jjj);
						if (testMediaObject instanceof WorkflowMedia)
							testMedia = (WorkflowMedia)testMediaObject;
						if (testMedia == null)
						{
							ErrorLog.getInstance().logWarning("MediaTreeModel contains illegal object ["+testMediaObject+"]");
							continue;
						}
						if (testMedia.getName().equalsIgnoreCase(name.trim())) 
						{
							MessageDialog msgDlg = new MessageDialog(getString("media_name_exists"), this.getTitle(),
									MessageDialog.INFORMATION_MESSAGE, true, false, true);
							msgDlg.setAcceptVisible(true);
				    		msgDlg.setCancelVisible(true);
				    		msgDlg.setListener(new MessageDialogListener(){
								public void actionPerformed(MessageDialogEvent e) {
									if(e.getStatus() == MessageDialogEvent.ACCEPT)
									{
										// do nothing
										return;
									}
									if(e.getStatus() == MessageDialogEvent.CANCEL)
									{
										cancelPressed();
									}
								}});
				    		msgDlg.setVisible(true);
							return false;
						}
					}
				}
	    		return true;
			}
			else if (selection instanceof IMode) 
			{
				// Mode names are checked against every mode of every media of every group,
				// skipping only the selected mode itself, so renaming a mode to its current name
				// passes.
				for (int iii=0; iii<mediaTreeModel.getChildCount(mediaTreeModel.getRoot()); iii++) 
				{
					WorkflowMediaGroup testGroup = null;
					Object testGroupObject = mediaTreeModel.getChild(mediaTreeModel.getRoot(), iii);
					if (testGroupObject instanceof WorkflowMediaGroup)
						testGroup = (WorkflowMediaGroup)testGroupObject;
					if (testGroup == null)
					{
						ErrorLog.getInstance().logWarning("MediaTreeModel contains illegal object ["+testGroupObject+"]");
						continue;
					}
					for (int jjj=0; jjj<mediaTreeModel.getChildCount(testGroup); jjj++) 
					{
						WorkflowMedia testMedia = null;
						Object testMediaObject = mediaTreeModel.getChild(testGroup, jjj);
						if (testMediaObject instanceof WorkflowMedia)
							testMedia = (WorkflowMedia)testMediaObject;
						if (testMedia == null)
						{
							ErrorLog.getInstance().logWarning("MediaTreeModel contains illegal object ["+testMediaObject+"]");
							continue;
						}
						for (int kkk=0; kkk<mediaTreeModel.getChildCount(testMedia); kkk++) 
						{
							WorkflowMode testMode = null;
							Object testModeObject = mediaTreeModel.getChild(testMedia, kkk);
							if (testModeObject instanceof WorkflowMode)
								testMode = (WorkflowMode)testModeObject;
							if (testMode == null)
							{
								ErrorLog.getInstance().logWarning("MediaTreeModel contains illegal object ["+testModeObject+"]");
								continue;
							}
							if (!(selection == testMode) && // allow for entering same name as what's already there
								(testMode.getName().equalsIgnoreCase(name.trim())))
							{
								MessageDialog msgDlg = new MessageDialog(getString("mode_name_exists"), this.getTitle(),
										MessageDialog.INFORMATION_MESSAGE, true, false, true);
								msgDlg.setAcceptVisible(true);
					    		msgDlg.setCancelVisible(true);
					    		msgDlg.setListener(new MessageDialogListener(){
									public void actionPerformed(MessageDialogEvent e) {
										if(e.getStatus() == MessageDialogEvent.ACCEPT)
										{
											// do nothing
											return;
										}
										if(e.getStatus() == MessageDialogEvent.CANCEL)
										{
											cancelPressed();
										}
									}});
					    		msgDlg.setVisible(true);
								return false;
							}
						}
					}
				}
	    		return true;
			}
				
			// Any other kind of selection fails validation, so the dialog never accepts a name for
			// it.
			return false;
		}
	}

	/**
	 * Called through IPrinterUpdateListener when the printer changes; only a WorkflowPrinter
	 * replaces the tree root, but the selection and the embedded details are cleared either way.
	 */
	public void processPrinterChange(Object source, IPrinter printer) 
	{
		if (printer instanceof WorkflowPrinter)
			mediaTreeModel.setRoot((WorkflowPrinter)printer);
		
		mediaTree.setSelectionPath(null);
		updateDetailsUI(null);
	}

	@Override
	public void prepareForDisplay() 
	{
		// mediaTree is null until initUI has run; the call then does nothing.
		if (mediaTree != null)
		{
			// updateUI rebuilds the tree's look so changes made by dialogs appear, then the
			// buttons are recomputed from the current selection count, with 0 when nothing is
			// selected.
			mediaTree.updateUI();
			TreePath[] selectedObjects = mediaTree.getSelectionPaths();
			int selectedCount = selectedObjects == null ? 0 : selectedObjects.length;
			enableButtons(true, selectedCount);
		}
	}
	
	/**
	 * Selection model that copies non-null paths into a new array before handing it to
	 * DefaultTreeSelectionModel.
	 */
	class MediaTreeSelectionModel extends DefaultTreeSelectionModel 
	{
		
		MediaTreeSelectionModel() 
		{	
			super();
		}
		
		@Override
	    public void setSelectionPaths(TreePath[] pPaths)
	    {
	       // A null array clears the selection.
	       if (pPaths == null)
	       {
	    	  super.setSelectionPaths(null);
	    	  return;
	       }

	       // The copy has the same length as the input, with a null slot wherever the input had a
	       // null path.
	       TreePath goodPaths[] = new TreePath[pPaths.length];
	       for (int ii = 0; ii < pPaths.length; ii++)
	       {
	         TreePath value = pPaths[ii];
	         if (value != null)
	         {
	        	 goodPaths[ii] = value;
	         }
	       } // for

	       // The length always equals the input length, so an empty input array takes the else
	       // branch and clears the selection.
	       if (goodPaths.length > 0)
	       {
	    	  super.setSelectionPaths(goodPaths);
	       }
	       else
	       {
	    	  super.setSelectionPaths(null);
	       }
	    }
	}
	
	/* 
	 * Tree of the media library; supports autoscrolling and shows the node text as tooltip
	 */
	@SuppressWarnings("unused")
	class MediaTree extends JTree implements Autoscroll
	{
		/**
		 * Tree used for the media library; it implements Autoscroll and builds its tooltips from
		 * the row under the pointer.
		 */
		MediaTree(DefaultTreeModel model) 
		{
			super(model);
		}
		
	    // margins that trigger autoscrolling
	    private Insets autoscrollInsets = new Insets(16, 16, 16, 16); // (top, left, bottom, right)
		
	    // Autoscroll interface method
	    public Insets getAutoscrollInsets() 
	    {
	        // Returns the 16-pixel margin on every side that the Autoscroll contract uses to
	        // decide when a drag near the edge should scroll.
	        return autoscrollInsets; 
	    }
	    
	    // Autoscroll interface method; no scrolling is done
	    public void autoscroll(Point p) { }

	    public String getToolTipText(MouseEvent e)
	    {
	    	// The node is looked up at x = 0 and the pointer's y, and the tooltip is that node's
	    	// toString; with no node there, no tooltip is shown.
	    	int iLoc = e.getY();
	    	TreePath path = this.getPathForLocation(0, iLoc);
	    	if (path != null) 
	    	{
	    		Object obj = path.getLastPathComponent();
	    		return obj.toString();
	    	}
	    	return null;
	    }
	    
	    public Point getToolTipLocation(MouseEvent me) 
	    {

	    	// Places the tooltip at the pointer position instead of the default location.
	    	return new Point(me.getX(), me.getY());
	    }

	} // MediaTree
	
}
