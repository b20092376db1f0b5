/*
 * Presents a dialog for picking image files, with a directory tree on the left and a card-switched
 * preview on the right that shows a thumbnail, list or details view. Above the preview sit the
 * view, size and file-type combos; below it are a nest selector and the Open and Cancel buttons.
 * When the tree reports a selection, selectedDirectory is set and updatePreview rebuilds the
 * active view from sortFilesOnly, which lists the directory's files, filters them by type and
 * sorts them. Switching views saves the old view's selection, rebuilds, and reapplies it by index
 * into the same sorted list. Hiding the dialog stores the window state, captures the selection in
 * selectedFiles and, on Open, adds the directory to a ten-entry history. The shared updating flag
 * makes actionPerformed and selectionChanged ignore events fired while the code itself fills
 * combos or rebuilds views.
 */
package onyx.core.controls.dialogs;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileSystemView;

import onyx.core.thumbnails.ThumbnailPanel;
import onyx.framework.controls.FileList;
import onyx.framework.controls.RaisedSplitPaneUI;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.FileTable;
import onyx.framework.controls.trees.LegacyFileTreePanel;
import onyx.framework.controls.trees.LegacyFileTreePanel.FileTreeSelectionListener;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.media.ImageRead;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.FileType;
import onyx.framework.utils.FileType.FileTypeInfo;
import onyx.framework.utils.ImageUtil;

/**
 * ImageFileBrowser
 * Description: Custom File Browser allowing user to select single or multiple files
 */
@LanguageResourceKey(value = "framework/controls/dialogs")
public class ImageFileBrowser extends BasicDialog implements ActionListener, FileTreeSelectionListener
{
	/**
	 * Property keys under which the dialog keeps its state through OnyxApp; showDialog(false)
	 * writes the first four and initializeUI reads them back, while BROWSE_HISTORY holds the
	 * semicolon-separated directory history.
	 */
	public static final String BROWSER_DIMENSION = "browser_dimension";
	public static final String BROWSER_LOCATION = "browser_location";
	public static final String VIEW_TYPE = "view_type";
	public static final String THUMBNAIL_SIZE = "thumbnail_size";
	public static final String BROWSE_HISTORY = "browse_history";

	private Dimension browserDimension;
	private Point browserLocation;
	/**
	 * Localized label of the view shown last; saveSelectedFiles reads the selection from the view
	 * named here, so in the view-combo handler it still names the old view when the selection is
	 * saved.
	 */
	private String viewType;
	private ThumbnailSize thumbnailSize;
	/**
	 * Most recent first; open() trims it to ten entries and writes it to BROWSE_HISTORY.
	 */
	private ArrayList<String> previousDirectories;

	/**
	 * Gives the default start directory and lists directory contents with file hiding on.
	 */
	private FileSystemView fsv;
	private JSplitPane splitPane;
	private LegacyFileTreePanel treePanel;

	// preview
	private FileList listView;
	private JPanel listPanel;
	private JScrollPane listScroll;
	private ThumbnailPanel thumbPanel;
	private JPanel thumbCardPanel;
	private JScrollPane thumbScroll;
	private FileTable detailsView;
	private JPanel detailsPanel;
	private JScrollPane detailsScroll;

	// card layout
	private CardLayout cardLayout;

	/**
	 * Copied from the caller's collection, so later changes there do not alter the nest combo.
	 */
	private ArrayList<String> nestList;
	private String defaultNest;
	private ArrayList<String> viewList;
	/**
	 * Directory whose files the previews show; while it is null, sortFilesOnly returns an empty
	 * list.
	 */
	private File selectedDirectory;

	// preview
	private JPanel previewPanel;

	/**
	 * Set by open(), cleared by cancel(), and read through isOpenPressed.
	 */
	private boolean open;
	/**
	 * Null until saveSelectedFiles first runs, which happens on hiding the dialog or switching
	 * views.
	 */
	private ArrayList<File> selectedFiles;

	// preview views
	private static final String THUMB_VIEW = "thumb_view";
	/**
	 * Card names under which getPreviewPanel registers the three preview panels with cardLayout.
	 */
	private static final String LIST_VIEW = "list_view";
	private static final String DETAIL_VIEW = "detail_view";

	// controls
	private JComboBox<String> viewCombo;
	/**
	 * Typed Object because it mixes the plain "all files" label with FileTypeInfo entries;
	 * filterFiles tells them apart by that label.
	 */
	private JComboBox<Object> typeCombo;
	private JComboBox<String> nestCombo;
	private JLabel sizeLabel;
	private JComboBox<ThumbnailSize> sizeCombo;
	private JCheckBox defaultCheckBox;
	private JComboBox<String> previousCombo;
	JButton openButton;
	private JButton cancelButton;

	/**
	 * Raised while combos are filled or previews rebuilt; actionPerformed and selectionChanged
	 * return at once while it is set, so selections made by the code itself don't re-enter the
	 * handlers.
	 */
	private boolean updating;

	// static
	protected static String lastPath = OnyxApp.getProperty("browse_dir");

	/**
	 * The start directory falls back in order: directoryPath if it exists, then the shared
	 * lastPath if it exists, then the file system's default directory. The tree is positioned only
	 * if the final choice exists, and initializeUI must run first because setDirectory and
	 * checkInputMaps use the components it builds.
	 */
	public ImageFileBrowser(String directoryPath, Collection<String> nestList, String defaultNest)
	{
		super(true);

		this.nestList = new ArrayList<String>(nestList);
		fsv = FileSystemView.getFileSystemView();
		this.defaultNest = defaultNest;

		setTitle(getString("image_browser"));
		setResizable(true);
		setWindowListener(new WindowHandler(this));

		thumbnailSize = ThumbnailSize.MEDIUM;
		previousDirectories = new ArrayList<String>();

		initializeUI();
		// Nothing is selected yet, so Open starts disabled.
		openButton.setEnabled(false);

		// check for passed directory path
		File dir = null;
		// The assignment inside the condition builds dir only when a path was passed; a path that
		// does not exist is dropped so the next fallback is tried.
		if ((directoryPath != null) && (dir = new File(directoryPath) ).exists() == false)
		{
			dir = null;
		}

		// check for previous directory
		if ((dir == null) && (lastPath != null) && (dir = new File(lastPath) ).exists() == false)
		{
			dir = null;
		}

		// if directory null, try default
		if (dir == null)
		{
			dir = fsv.getDefaultDirectory();
		}

		if ((dir != null ) && (dir.exists()) )
		{
			setDirectory(dir);
		}

		// remove ctrl-A mapping
		checkInputMaps(splitPane);
	}

	/**
	 * recursively search the component map's parents to identify and remove all references to Ctrl-A mapping
	 */
	private void checkInputMaps(JComponent comp)
	{
		// Each of the three focus conditions has its own input map, so all three are checked
		// before recursing into the children; children that are not JComponents are skipped.
		checkMap(comp.getInputMap(JComponent.WHEN_FOCUSED));
		checkMap(comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
		checkMap(comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));

		for (int x = 0; x < comp.getComponentCount(); x++)
		{
			if (comp.getComponent(x) instanceof JComponent)
			{
				checkInputMaps((JComponent) comp.getComponent(x));
			}
		}
	}

	/**
	 * check the parent of the map and remove any ctrl-A references
	 */
	private void checkMap(InputMap map)
	{
		if (map != null)
		{
			KeyStroke ctrlA = null;
			// Only the parent map is searched; strokes bound directly in map itself are left
			// alone.
			InputMap parent = map.getParent();
			if ( (parent != null) && (parent.keys() != null) )
			{
				for (int x = 0; x < parent.keys().length; x++)
				{
					KeyStroke key = parent.keys()[x];
					if (key.getKeyCode() == KeyEvent.VK_A)
					{
						// Any stroke on A with the Ctrl bit set matches, whatever other modifiers
						// it carries; if several match, only the last one found is removed on this
						// call.
						if ((key.getModifiers() & InputEvent.CTRL_DOWN_MASK) > 0)
						{
							ctrlA = key;
						}
					}
				}

				// if a value was identified, remove references to it
				if (ctrlA != null)
				{
					parent.remove(ctrlA);
				}
			}
		}
	}

	// reload the data to use the new collections of data values
	public void reloadData(String directoryPath, Collection<String> nestList, String defaultNest)
	{
		// add the data
		this.nestList = new ArrayList<String>(nestList);
		this.defaultNest = defaultNest;

		// check for passed directory path
		File dir = new File(directoryPath);
		// directoryPath must not be null, since new File(null) throws; a path naming a file opens
		// its parent directory, and a path that does not exist leaves the tree where it is.
		if (dir.exists())
		{
			if (dir.isDirectory())
				setDirectory(dir);
			else
				setDirectory(dir.getParentFile() );
		}

		// update the view
		loadNestList();
	}

	/**
	 * Show or hide the dialog
	 */
	public void showDialog(boolean flag)
	{
		// Hiding stores the state in the formats initializeUI parses: a 1024 by 768 window at
		// 100,40 is saved as "1024x768" and "100,40".
		if (!flag)
		{
			// make sure component loses focus
			openButton.grabFocus();

			// save dimension property
			browserDimension = this.getSize();
			OnyxApp.setProperty(BROWSER_DIMENSION, browserDimension.width + "x" + browserDimension.height);

			// save location property
			browserLocation = this.getLocation();
			OnyxApp.setProperty(BROWSER_LOCATION, browserLocation.x + "," + browserLocation.y);

			// save preview property
			viewType = (String) viewCombo.getSelectedItem();
			OnyxApp.setProperty(VIEW_TYPE, viewType);

			// save thumbnail size property
			thumbnailSize = (ThumbnailSize) sizeCombo.getSelectedItem();
			OnyxApp.setProperty(THUMBNAIL_SIZE, thumbnailSize.name());

			openButton.setEnabled(false); // turn off the allow open
			// The selection must be saved before deselectFiles clears it; otherwise
			// getSelectedFiles would return an empty list.
			saveSelectedFiles();
			deselectFiles();

			// cancel loading thumbnails
			if (thumbPanel != null)
			{
				thumbPanel.cancelThumbnails();
			}

			// Commits the four properties written above in one step.
			OnyxApp.commitProperties();
		}
		else
		{
			// Showing re-parents the dialog to the current owning frame and rebuilds the active
			// view so its listing is current; the default-browser box is unchecked without an
			// action event, since setSelected fires none.
			setParent( OnyxApp.getOwningFrame() );
			setWindowPosition();
			updatePreview();

			defaultCheckBox.setSelected(false);
		}
		super.showDialog(flag);
	}

	/**
	 * Create the dialog
	 */
	private void initializeUI()
	{
		// The tree side is built before the information side, which builds the combos before the
		// preview cards; updateThumbnailPreview further down needs cardLayout and thumbCardPanel
		// to exist already.
		splitPane = new JSplitPane();
		splitPane.setUI(new RaisedSplitPaneUI(splitPane) );
		splitPane.setLeftComponent(getTreePanel() );
		splitPane.setRightComponent(getInformationPanel() );
		// Gives the tree its preferred width plus 100 pixels.
		splitPane.setDividerLocation(treePanel.getPreferredSize().width + 100);

		setView(splitPane);

		// dimension property
		String[] dims = OnyxApp.getProperty(BROWSER_DIMENSION, "800x600" ).split("x");
		// With the default "800x600", splitting on "x" gives 800 and 600; the location default
		// "50,50" is split on the comma in the same way.
		Dimension dim = new Dimension(DefaultParser.parseInt(dims[0]), DefaultParser.parseInt(dims[1]));
		setSize(dim);

		// location property
		String[] locs = OnyxApp.getProperty(BROWSER_LOCATION, "50,50" ).split(",");
		Point loc = new Point (DefaultParser.parseInt(locs[0]), DefaultParser.parseInt(locs[1]));
		setLocation(loc);

		// view type property
		viewType = OnyxApp.getProperty(VIEW_TYPE, getString("type_thumbnails") );
		// viewType is assigned before this call, so the action event it fires finds no change and
		// returns.
		viewCombo.setSelectedItem(viewType);

		// thumbnail size property
		thumbnailSize = ThumbnailSize.valueOf(OnyxApp.getProperty(THUMBNAIL_SIZE, ThumbnailSize.MEDIUM.name() ));

		// previous directories
		String prevDir = OnyxApp.getProperty(BROWSE_HISTORY);

		// update the previous list with values from the application properties
		if (prevDir != null)
		{
			// History is stored as "/a;/b;"; split drops the trailing empty string, which leaves
			// the entries /a and /b, most recent first.
			for (String temp : prevDir.split(";"))
			{
				previousDirectories.add(temp);
			}
		}

		// thumbPanel is still null here, so this creates the thumbnail panel at the stored size
		// and shows its card without loading files.
		updateThumbnailPreview();

		// update the previous combo
		updatePreviousCombo();

		// thumbnailSize already holds this value, so the action event this fires returns without
		// resizing.
		sizeCombo.setSelectedItem(thumbnailSize);
	}

	private void deselectFiles()
	{
		// Reads the combo rather than viewType; a label that matches none of the three clears
		// nothing.
		String st = (String) viewCombo.getSelectedItem();

		if (st.equals(getString("type_thumbnails")) )
		{
			thumbPanel.deselectAllThumbnails();
			return;
		}
		else if (st.equals(getString("type_list")) )
		{
			listView.clearSelection();
			return;
		}
		else if (st.equals(getString("type_details")) )
		{
			detailsView.clearSelection();
			return;
		}
	}

	private JPanel getTreePanel()
	{
		JPanel pane = new JPanel(new StackedBorderLayout() );
		// The dialog, as the FileTreeSelectionListener, is handed to the tree panel.
		treePanel = new LegacyFileTreePanel(this);
		treePanel.setBorder(BorderFactory.createLoweredBevelBorder() );
		treePanel.setMinimumSize(treePanel.getPreferredSize() );
		treePanel.setBackground(Color.WHITE);
		JPanel center = new JPanel(new StackedBorderLayout() );
		center.add(getPreviousComboPanel(), "North");
		center.add(treePanel, "Center");
		pane.add(center, "Center");
		pane.add(getDefaultPanel(), "South");
		return pane;
	}

	private JPanel getInformationPanel()
	{
		JPanel pane = new JPanel();
		pane.setLayout(new StackedBorderLayout() );
		pane.setPreferredSize(new Dimension(800, 600) );
		pane.add(getControlsPanel(), "North");
		pane.add(getPreviewPanel(), "Center");
		pane.add(getNestPanel(), "South");
		return pane;
	}

	/**
	 * Create the default file browser checkbox panel
	 */
	private JPanel getDefaultPanel()
	{
		// default panel
		JPanel defaultPanel = new JPanel();
		// The panel's preferred size is copied from a nest panel built only for measuring, so this
		// row matches the nest row in height. That call also reassigns nestCombo, openButton and
		// cancelButton, and getInformationPanel later reassigns them again.
		defaultPanel.setLayout(new BoxLayout(defaultPanel, BoxLayout.LINE_AXIS) );
		defaultCheckBox = new JCheckBox(getString("use_default_browser") );
		defaultCheckBox.setFocusable(false);
		defaultCheckBox.addActionListener(this);

		defaultPanel.add(Box.createHorizontalGlue() );
		defaultPanel.add(defaultCheckBox);
		defaultPanel.add(Box.createHorizontalGlue() );

		// setup the default settings
		defaultPanel.setPreferredSize(getNestPanel().getPreferredSize() );

		return defaultPanel;
	}

	private JPanel getPreviousComboPanel()
	{
		JPanel pane = new JPanel(new StackedBorderLayout() );
		// Index 0 is a placeholder label; actionPerformed ignores it and resets the combo to it
		// after each pick.
		previousCombo = new WideComboBox();
		previousCombo.setFocusable(false);
		previousCombo.addActionListener(this);
		previousCombo.addItem(getString("previous_dir") );
		previousCombo.setMaximumRowCount(6);

		pane.add(previousCombo, "North");

		return pane;
	}

	private JPanel getControlsPanel()
	{
		// Built while viewType is still null, so only the constructor's MEDIUM size is preselected
		// here; initializeUI applies the stored values afterwards.
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS) );
		pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5) );

		JLabel viewLabel = new JLabel(getString("view"));
		viewLabel.setOpaque(false);
		viewCombo = new JComboBox<>();
		viewCombo.setOpaque(false);
		viewCombo.setFocusable(false);
		viewCombo.setBackground(Color.WHITE);
		viewCombo.addActionListener(this);
		loadViewTypes();
		sizeComboBox(viewCombo);

		if (viewType != null)
		{
			viewCombo.setSelectedItem(viewType);
		}

		sizeLabel = new JLabel(getString("size"));
		sizeLabel.setOpaque(false);
		sizeCombo = new JComboBox<>();
		sizeCombo.setOpaque(false);
		sizeCombo.setFocusable(false);
		sizeCombo.setBackground(Color.WHITE);
		sizeCombo.addActionListener(this);
		loadSizeTypes();
		sizeComboBox(sizeCombo);

		if (thumbnailSize != null)
		{
			sizeCombo.setSelectedItem(thumbnailSize);
		}

		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.LINE_AXIS) );
		left.add(viewLabel);
		left.add(Box.createHorizontalStrut(5) );
		left.add(viewCombo);
		left.add(Box.createHorizontalStrut(10) );
		left.add(sizeLabel);
		left.add(Box.createHorizontalStrut(5) );
		left.add(sizeCombo);

		JLabel typeLabel = new JLabel(getString("file_type"));
		typeLabel.setOpaque(false);
		typeCombo = new JComboBox<>();
		typeCombo.setOpaque(false);
		typeCombo.setFocusable(false);
		typeCombo.setBackground(Color.WHITE);
		typeCombo.addActionListener(this);
		loadFileTypes();
		sizeComboBox(typeCombo);

		JPanel right = new JPanel();
		right.setLayout(new BoxLayout(right, BoxLayout.LINE_AXIS) );
		right.add(typeLabel);
		right.add(Box.createHorizontalStrut(5) );
		right.add(typeCombo);

		pane.add(left);
		pane.add(Box.createHorizontalGlue() );
		pane.add(right);

		return pane;
	}

	private JPanel getPreviewPanel()
	{
		// The three cards share one area; each update method shows its own card by name.
		cardLayout = new CardLayout();
		previewPanel = new JPanel(cardLayout);

		thumbCardPanel = new JPanel( new StackedBorderLayout() );
		thumbCardPanel.setBackground(Color.LIGHT_GRAY);

		listPanel = new JPanel( new StackedBorderLayout() );
		listPanel.setBackground(Color.LIGHT_GRAY);

		detailsPanel = new JPanel( new StackedBorderLayout() );
		detailsPanel.setBackground(Color.LIGHT_GRAY);

		previewPanel.add(thumbCardPanel, THUMB_VIEW);
		previewPanel.add(listPanel, LIST_VIEW);
		previewPanel.add(detailsPanel, DETAIL_VIEW);

		return previewPanel;
	}

	private JPanel getNestPanel()
	{
		// Each call builds a new combo and new buttons and stores them in the fields, so the
		// fields point at the last panel built.
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS) );
		pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5) );
		JLabel nestLabel = new JLabel(getString("job"));
		nestLabel.setOpaque(false);

		nestCombo = new JComboBox<>();
		nestCombo.setOpaque(false);
		nestCombo.setFocusable(false);
		nestCombo.setBackground(Color.WHITE);
		// nestList must already be set, because this fills the combo from it.
		loadNestList();
		sizeComboBox(nestCombo);

		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.LINE_AXIS) );
		left.add(nestLabel);
		left.add(Box.createHorizontalStrut(5) );
		left.add(nestCombo);

		openButton = new JButton(getString("open"));
		openButton.setOpaque(false);
		openButton.setFocusPainted(false);
		openButton.addActionListener(this);
		cancelButton = new JButton(getString("cancel"));
		cancelButton.setOpaque(false);
		cancelButton.setFocusPainted(false);
		cancelButton.addActionListener(this);

		JPanel right = new JPanel();
		right.setLayout(new BoxLayout(right, BoxLayout.LINE_AXIS) );
		right.add(openButton);
		right.add(Box.createHorizontalStrut(5) );
		right.add(cancelButton);

		// Without the multiple-nest feature the nest selector is built but not added, and getNest
		// still returns its selection.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS)) {
			pane.add(left);
		}
		pane.add(Box.createHorizontalGlue() );
		pane.add(right);

		return pane;
	}

	/**
	 * Load the view types
	 */
	private void loadViewTypes()
	{
		// Adding the first item to an empty combo selects it and fires an action event; updating
		// makes actionPerformed ignore that event.
		updating = true;
		viewList = new ArrayList<String>();
		viewList.add(getString("type_thumbnails"));
		viewList.add(getString("type_list"));
		viewList.add(getString("type_details"));

		Iterator<String> iter = viewList.iterator();
		while (iter.hasNext() )
		{
			String viewType = iter.next();
			viewCombo.addItem(viewType);
		}

		// trim
		viewList.trimToSize();
		updating = false;
	}

	/**
	 * Load the thumbnail sizes
	 */
	private void loadSizeTypes()
	{
		updating = true;
		// One entry per ThumbnailSize constant, in declaration order.
		Iterator<ThumbnailSize> iter = Arrays.asList(ThumbnailSize.values() ).iterator();
		while (iter.hasNext() )
		{
			ThumbnailSize sizeType = iter.next();
			sizeCombo.addItem(sizeType);
		}
		updating = false;
	}

	/**
	 * Load the image file types
	 */
	private void loadFileTypes()
	{
		updating = true;
		typeCombo.addItem(getString("all_files") );

		// All images index
		FileTypeInfo allTypes = FileType.getAllImageType();
		// Index 0 is the plain "all files" label, index 1 the all-images type, then one entry per
		// image type; all-images is selected by default.
		typeCombo.addItem(allTypes);

		ArrayList<FileTypeInfo> typeList = FileType.getImageTypes();
		for (FileTypeInfo info : typeList)
		{
			typeCombo.addItem(info);
		}

		typeCombo.setSelectedItem(allTypes);
		updating = false;
	}

	private void loadNestList()
	{
		// Rebuilt from scratch so reloadData can swap the list. The default nest is selected when
		// one matches by equals; otherwise the first item added stays selected.
		nestCombo.removeAllItems();

		Iterator<String> iter = nestList.iterator();
		while (iter.hasNext() )
		{
			String nestName = iter.next();
			nestCombo.addItem(nestName);

			// check for default nest
			if (defaultNest != null)
			{
				// check if it is default
				if (nestName.equals(defaultNest) )
				{
					nestCombo.setSelectedItem(nestName);
				}
			}
		}

		// trim the nestList
		nestList.trimToSize();
	}

	/**
	 * Widen the combo box and keep the preferred height
	 */
	private void sizeComboBox(JComboBox<?> comboBox)
	{
		Dimension theSize = comboBox.getPreferredSize();
		// For example, a preferred width of 80 becomes 100 and 140 becomes 150; giving minimum and
		// maximum the same size keeps BoxLayout from stretching or squeezing the combo.
		theSize.width = theSize.width < 100 ? 100 : theSize.width + 10;
		comboBox.setPreferredSize(theSize);
		comboBox.setMaximumSize(theSize);
		comboBox.setMinimumSize(theSize);
	}

	/**
	 * Return the string for this key
	 */
	public static String getString(String key)
	{
		// View labels and the "all files" entry are compared with strings from this lookup, so
		// each comparison uses the same localized text.
		return Factory.getInstance().getString(ImageFileBrowser.class, key);
	}

	/**
	 * Update all previews
	 */
	private void updatePreview()
	{
		// The wait cursor covers the directory listing and the rebuild; only the thumbnail view
		// uses the size combo, so it is disabled for the other two.
		updating = true;
		Cursor cur = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		viewType = (String) viewCombo.getSelectedItem();
		if (viewType.equals(getString("type_thumbnails")) )
		{
			updateThumbnailPreview();
			enableSizeCombo(true);
		}
		else if (viewType.equals(getString("type_list")) )
		{
			updateListPreview();
			enableSizeCombo(false);
		}
		else if (viewType.equals(getString("type_details")) )
		{
			updateDetailPreview();
			enableSizeCombo(false);
		}

		setCursor(cur);
		updating = false;
	}

	/**
	 * Update the previous combo
	 */
	private void updatePreviousCombo()
	{
		// The placeholder is added back first, so history entries start at index 1.
		previousCombo.removeAllItems();
		previousCombo.addItem(getString("previous_dir") );

		// cycle through the previous directories
		Iterator<String> iter = previousDirectories.iterator();
		while (iter.hasNext() )
		{
			previousCombo.addItem(iter.next());
		}
	}

	/**
	 * Set the selected values
	 */
	private void selectFiles()
	{
		if (selectedFiles == null)
		{
			return;
		}

		viewType = (String) viewCombo.getSelectedItem();
		// Each saved file is mapped to its index in a freshly sorted list, the same order every
		// view shows. For example, with a.png, b.png and c.png in the folder, a saved b.png
		// becomes index 1.
		int[] indexes = new int[selectedFiles.size()];
		ArrayList<File> fileList = new ArrayList<File>( sortFilesOnly() );

		int x = 0;
		Iterator<File> iter = selectedFiles.iterator();
		while (iter.hasNext() )
		{
			indexes[x++] = fileList.indexOf(iter.next() );
		}

		// allow open
		openButton.setEnabled(indexes.length > 0);

		if (viewType.equals(getString("type_thumbnails")) )
		{
			thumbPanel.selectThumbnails(indexes);
			return;
		}
		else if (viewType.equals(getString("type_list")) )
		{
			listView.setSelectedIndices(indexes);
			return;
		}
		else if (viewType.equals(getString("type_details")) )
		{
			// After clearing, rows are added one interval at a time, because
			// addRowSelectionInterval extends the current selection.
			detailsView.clearSelection();
			for (int index : indexes)
			{
				detailsView.addRowSelectionInterval(index, index);
			}

			return;
		}
	}

	/**
	 * Enable/Disable size indicators
	 */
	private void enableSizeCombo(boolean flag)
	{
		sizeCombo.setEnabled(flag);
		sizeLabel.setEnabled(flag);
	}

	/**
	 * Update thumbnail preview
	 */
	private void updateThumbnailPreview()
	{
		// The panel is created once, empty, on the first call; later calls hand it the current
		// sorted file list.
		if (thumbPanel == null)
		{
			thumbPanel = new ThumbnailPanel(thumbnailSize.getSize() );
			thumbPanel.setListener(new ThumbnailListener(this));
			thumbScroll = new JScrollPane(thumbPanel);
			thumbScroll.getViewport().setBackground(Customizer.getInstance().getColor("desktop_color") );
			thumbScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			thumbCardPanel.add(thumbScroll, "Center");
		}
		else
		{
			thumbPanel.setFiles(sortFilesOnly() );
		}

		cardLayout.show(previewPanel, THUMB_VIEW);
	}

	/**
	 * Update list preview
	 */
	private void updateListPreview()
	{
		if (listView == null)
		{
			// Created on first use; after that the model is emptied and refilled with the sorted
			// list on every call.
			listView = new FileList();
			listView.addListSelectionListener(new ListSelectionHandler(this) );
			listView.addMouseListener(new ListMouseHandler(this) );
			listScroll = new JScrollPane(listView);
			listScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			listPanel.add(listScroll, "Center");
		}

		ArrayList<File> fileList = new ArrayList<File>( sortFilesOnly() );
		if (listView.getModel().size() > 0)
			listView.getModel().removeAllElements();

		Iterator<File> iter = fileList.iterator();
		while (iter.hasNext() )
		{
			listView.getModel().addElement(iter.next() );
		}

		cardLayout.show(previewPanel, LIST_VIEW);
	}

	/**
	 * Update detail preview
	 */
	private void updateDetailPreview()
	{
		// Built with the file list on first use and refreshed through setFiles afterwards.
		if (detailsView == null)
		{
			detailsView = new FileTable(sortFilesOnly() );
			detailsView.getSelectionModel().addListSelectionListener(new DetailSelectionHandler(this) );
			detailsView.addMouseListener(new DetailMouseHandler(this) );
			detailsScroll = new JScrollPane(detailsView);
			detailsPanel.add(detailsScroll, "Center");
		}
		else
		{
			detailsView.setFiles(sortFilesOnly() );
		}

		cardLayout.show(previewPanel, DETAIL_VIEW);
	}

	/**
	 * Return the sorted files
	 */
	private Collection<File> sortFilesOnly()
	{
		// With no directory chosen yet, every view shows nothing.
		if (selectedDirectory == null)
			return new ArrayList<File>();

		ArrayList<File> temp = new ArrayList<File>();

		// process each file
		File[] files = fsv.getFiles(selectedDirectory, true);
		// getFiles is called with file hiding on, so hidden entries are left out; directories are
		// dropped so only files reach the views.
		for (File file : files)
		{
			if (file.isDirectory() == false)
				temp.add(file);
		}

		// filter on the file types
		if (temp.isEmpty() == false)
		{
			temp = new ArrayList<File>(filterFiles(temp));
		}

		// File ordering compares full pathnames, which within one directory means by name (a.png
		// before b.jpg); case sensitivity follows the platform.
		Collections.sort(temp);
		return temp;
	}

	/**
	 * Filter the collection based on the combo box type
	 */
	private Collection<File> filterFiles(Collection<File> collection)
	{
		// The "all files" entry is matched by its label and passes everything; any other entry is
		// a FileTypeInfo that decides by file name.
		Object type = typeCombo.getSelectedItem();

		if (type.toString().equals(getString("all_files") ))
		{
			// return immediately
			return collection;
		}
		else
		{
			ArrayList<File> temp = new ArrayList<File>();
			Iterator<File> iter = collection.iterator();
			FileTypeInfo info = (FileTypeInfo) type;

			while (iter.hasNext() )
			{
				File file = iter.next();
				if (info.isSupported(file.getName() ))
				{
					temp.add(file);
				}
			}

			return temp;
		}
	}

	/**
	 * Respond to file tree selection
	 */
	public void selectionChanged()
	{
		// Skips tree events while the dialog is rebuilding, or before treePanel has been assigned
		// during construction.
		if (updating || (treePanel == null) )
		{
			return;
		}

		Collection<File> collection = treePanel.getSelectedFiles();
		if ((collection != null) && (collection.isEmpty() == false) )
		{
			// Only the first selected node is used as the directory; Open is disabled because the
			// new listing has nothing selected.
			selectedDirectory = collection.iterator().next();
			openButton.setEnabled(false);
			updatePreview();
		}
	}

	/**
	 * Respond to widget events
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Events during updating return before the superclass sees them, and so do the early
		// returns in the branches below.
		if (updating)
		{
			return;
		}

		// Open and Cancel both hide the dialog through open() or cancel(), which saves state and
		// the selection, before dispose releases it.
		if (event.getSource().equals(openButton) )
		{
			open();
			dispose();
		}
		else if (event.getSource().equals(cancelButton) )
		{
			cancel();
			dispose();
		}

		// selection event
		else if (event.getSource().equals(viewCombo) )
		{
			// Order matters: the selection is read from the old view, which viewType still names,
			// then the new view is built and the selection is reapplied to it.
			String current = (String) viewCombo.getSelectedItem();
			if (viewType.equals(current) )
				return; // no change

			saveSelectedFiles();
			updatePreview();
			selectFiles();
		}
		else if (event.getSource().equals(typeCombo) )
		{
			updatePreview();
		}
		else if (event.getSource().equals(sizeCombo) )
		{
			// Only a real size change resizes the thumbnails; the events fired by setSelectedItem
			// during construction end here.
			ThumbnailSize size = (ThumbnailSize) sizeCombo.getSelectedItem();
			if (thumbnailSize.equals(size) )
			{
				return;
			}

			thumbnailSize = size;
			thumbPanel.setThumbSize(thumbnailSize.getSize() );
		}
		else if (event.getSource().equals(defaultCheckBox) )
		{
			// Stores the choice and announces it through the messenger; showing the dialog
			// unchecks the box again.
			OnyxApp.setProperty("use_default_browser", Boolean.toString(defaultCheckBox.isSelected() ));
			Messenger.publish(this, new AdminDialogUpdateMessage());
		}

		// history combo
		else if (event.getSource().equals(previousCombo) )
		{
			int index = previousCombo.getSelectedIndex();
			if (index <= 0) // first item is the placeholder entry
			{
				return;
			}

			// get the item at this index
			String dir = (String) previousCombo.getSelectedItem();
			File file = new File(dir);
			// An entry that no longer names a directory is removed from the combo, the list and
			// the stored property, which is rewritten in the "/a;/b;" form.
			if ( (file.exists() ) && (file.isDirectory() ) )
			{
				setDirectory(file);
			}
			else
			{
				// remove this item
				previousCombo.removeItem(dir);

				// remove this item from the collection
				previousDirectories.remove(dir);

				// write the properties
				StringBuilder buffer = new StringBuilder();
				Iterator<String> iter = previousDirectories.iterator();
				while (iter.hasNext() )
				{
					buffer.append(iter.next());
					buffer.append(";");
				}

				OnyxApp.setProperty(BROWSE_HISTORY, buffer.toString());
				OnyxApp.commitProperties();
			}

			// reset the selected index
			previousCombo.setSelectedIndex(0);
		}

		// send to superclass
		super.actionPerformed(event);
	}

	/**
	 * Accept the selection and record the directory in the history
	 */
	final void open()
	{
		// open is set before hiding, so isOpenPressed reports true, and hiding fills
		// selectedFiles. selectedDirectory must be non-null here, as its path is read below.
		open = true;
		showDialog(false);

		// update previous list
		if (previousDirectories.contains(selectedDirectory.getAbsolutePath() ) )
		{
			// Removing an existing copy first keeps entries unique and moves a reopened directory
			// to the front. With ten entries and a new directory, the list grows to eleven and the
			// oldest entry, at index 10, is dropped.
			previousDirectories.remove(selectedDirectory.getAbsolutePath() );
		}

		// add current to front
		previousDirectories.add(0, selectedDirectory.getAbsolutePath() );

		// only allow 10 directories
		if (previousDirectories.size() > 10)
		{
			// remove 11th item
			previousDirectories.remove(10);
		}

		// update the combo
		updatePreviousCombo();

		// store in properties
		StringBuilder buffer = new StringBuilder();
		Iterator<String> iter = previousDirectories.iterator();
		while (iter.hasNext() )
		{
			buffer.append(iter.next() ).append(";");
		}

		// save it to the property manager
		OnyxApp.setProperty(BROWSE_HISTORY, buffer.toString());
		OnyxApp.commitProperties();
	}

	final void cancel()
	{
		// Hides the dialog and saves the selection as well, but isOpenPressed then reports false.
		open = false;
		showDialog(false);
	}

	/**
	 * Return the open flag
	 */
	public boolean isOpenPressed()
	{
		return open;
	}

	/**
	 * Return the files selected by the user
	 */
	public Collection<File> getSelectedFiles()
	{
		// selectedFiles is null until the dialog has been hidden once. The parent of the first
		// file becomes the shared lastPath and the browse_dir property, so the next browser built
		// starts there; the property is not committed here.
		if (selectedFiles.size() > 0)
		{
			lastPath = selectedFiles.get(0).getParent();
			OnyxApp.setProperty("browse_dir", lastPath);
		}

		return selectedFiles;
	}

	/**
	 * Save the selected files of the current view
	 */
	private void saveSelectedFiles()
	{
		// A fresh list each time; from the list view, only entries that are plain files are taken.
		selectedFiles = new ArrayList<File>();
		if (viewType.equals(getString("type_thumbnails")) )
		{
			// save selected thumbnails at current view
			selectedFiles.addAll(thumbPanel.getSelectedFiles() );
		}
		else if (viewType.equals(getString("type_list"))  )
		{
			// save selected list files at current view
			List<File> selectedList = listView.getSelectedValuesList();

			for (File file : selectedList)
			{
				if (file.isFile() )
				{
					selectedFiles.add(file);
				}
			}
		}
		else if (viewType.equals(getString("type_details")) )
		{
			// save selected details files at current view
			selectedFiles.addAll(detailsView.getSelectedFiles() );
		}
	}

	/**
	 * Return the selected nest name
	 */
	public String getNest()
	{
		// Null when the nest list is empty.
		return (String) nestCombo.getSelectedItem();
	}

	/**
	 * User-defined directory display in the browser
	 */
	public void setDirectory(File directory)
	{
		// Only repositions the tree; the preview is rebuilt by updatePreview, which
		// selectionChanged calls.
		treePanel.setTree(directory, true);
	}

	/**
	 * Main
	 */
	public static void main(String[] args)
	{
		// Manual harness: opens the browser with two nests and no default, then reads and displays
		// each selected file; a file whose read throws IOException leaves op null and is skipped.
		LookAndFeelManager.setNativeLookAndFeel();

		ArrayList<String> nestList = new ArrayList<String>();
		nestList.add("Nest1");
		nestList.add("Nest2");

		ImageFileBrowser browser = new ImageFileBrowser(null, nestList, null);
		browser.showDialog(true);

		Collection<File> files = browser.getSelectedFiles();
		for (File file : files)
		{
			RenderedOp op = null;
			try
			{
				op = ImageRead.read(file, null, null);
			}
			catch (IOException e) {}

			if (op != null)
			{
				ImageUtil.displayImage(op, file.getAbsolutePath() );
			}
		}
	}
}
