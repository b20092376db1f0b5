package onyx.mediamanager.screenpattern;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.DotPattern;
import onyx.printer.IDotPattern;
import onyx.printer.IPrinter;
import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

/**
 * Supports create and editing screen patterns. 
 * Contains multiple tabs making it easy for the user to add new screen patterns.
 * The basic tab provides a simple way to create a screen pattern with default angles,
 * frequency and ink function.
 * More advanced and intricate screen patterns can be created on the advanced tab.
 * Multiple dot shapes, angles, ink functions, and placement patterns can be
 * designed for CMYKOGBR inks allowing for excellent customization.
 */
@LanguageResourceKey("mediamanager/screenpattern")
public class ScreenPatternDlg extends BasicDialog implements BasicDialog.DialogListener {
	/**
	 * These plate names are stored in ScreenData and compared against it; plateMap turns them into
	 * display text.
	 */
	private static final String CYAN = "Cyan";
	private static final String MAGENTA = "Magenta";
	private static final String YELLOW = "Yellow";
	private static final String BLACK = "Black";
	private static final String ORANGE = "Orange";
	private static final String RED = "Red";
	private static final String GREEN = "Green";
	private static final String BLUE = "Blue";
	/**
	 * Indexes into dotPatternList as built in initialize, not ink function codes; reordering that
	 * list breaks the dotPatternCombo switch and getPatternName.
	 */
	private static final int HALFTONE = 0;
	private static final int ORDERED_DITHER = 1;
	private static final int SCREEN = 2;
	private static final int LINE_SCREEN = 3;
	private static final int SMOOTH_SCREEN = 4;
	ArrayList<String> colorList;
	private JPanel mainPanel;
	private JTabbedPane tabPane;
	
	// Basic
	private IntegerEdit frequencySpinner;
	private JCheckBox precisionCB;
	private JComboBox<String> dotPatternCombo;
	private JRadioButton rosetteButton, lineButton, hexButton;
	private JRadioButton maxButton, optimalButton, minButton;
	
	// Advanced
	private JComboBox<IDotPattern> screenCombo;
	JTable screenTable;
	private JButton addButton;
	JButton deleteButton;
	
	/**
	 * Placement choices; a ScreenData placement value is an index into one of these lists, chosen
	 * by its ink function.
	 */
	Vector<String> placementList;
	Vector<String> smoothPlacementList;
	Vector<String> linePlacementList;
	Vector<String> shadeList;
	Vector<String> dotPatternList;
	HashMap<String, String> plateMap;
	
	private IPrinter printer;
	
	// Basic screen pattern
	private DotPattern dotPattern;
	
	// Advanced screen pattern
	private ScreenSetup oldScreenSetup;
	private ScreenSetup newScreenSetup;
	ScreenSetup selectedScreenSetup;
	
	/**
	 * Set only after accept succeeds, so closing by cancel leaves it false.
	 */
	private boolean okPressed = false;
	
	/**
	 * Constructor for adding a new screen pattern.
	 * 
	 * @param parent The parent component.
	 */
	public ScreenPatternDlg(Component parent) {
		// initialize must run before any panel is built, because the panels read the lists and
		// printer it sets up.
		super(parent, true);
		initialize();
		setTitle(getString("add_screen_pattern"));
		
		// Create the tab pane
		tabPane = new JTabbedPane();
		tabPane.addTab(getString("basic"), createBasicPanel());
		tabPane.addTab(getString("advanced"), createAdvancedPanel());
		mainPanel.add(tabPane);

	}
	
	/**
	 * Basic screen pattern for editing.
	 * 
	 * @param parent The parent component.
	 * @param dotPattern The existing basic screen pattern.
	 */
	public ScreenPatternDlg(Component parent, DotPattern dotPattern) {
		super(parent, true);
		this.dotPattern = dotPattern;
		setTitle(getString("edit_dotpattern"));
		// Here the title is set before initialize, unlike the add constructor; getString only
		// needs the class, so the order has no effect.
		initialize();
		mainPanel.add(createBasicPanel());
		// Runs after createBasicPanel so the controls exist; the parsed name overrides the panel
		// defaults.
		setDotPattern(dotPattern);
	}
	
	
	/**
	 * Advanced screen pattern for editing.
	 * 
	 * @param parent The parent component.
	 * @param oldScreenSetup The old screen pattern to edit.
	 * @param newScreenSetup The screen pattern shown for editing.
	 */
	public ScreenPatternDlg(Component parent, ScreenSetup oldScreenSetup, ScreenSetup newScreenSetup) {
		super(parent, true);
		this.oldScreenSetup = oldScreenSetup;		
		this.newScreenSetup = newScreenSetup;
		setTitle(getString("edit_screensetup"));
		initialize();
		mainPanel.add(createAdvancedPanel());
		
		// Replaces the printer screens and the generated blank setup with only the setup being
		// edited, so its selection fires the combo listener and loads its table.
		screenCombo.removeAllItems();
		((JComboBox) screenCombo).addItem(newScreenSetup);
		screenCombo.setSelectedIndex(0);
	}
	
	/**
	 * Sets default values for the dialog.
	 */
	private void initialize() {
		// Every panel and name check reads this printer, so a null active printer fails when a
		// panel is built.
		printer = MediaManagerApp.getActivePrinter();
		colorList = new ArrayList<String>();
		colorList.add(CYAN);
		colorList.add(MAGENTA);
		colorList.add(YELLOW);
		colorList.add(BLACK);
		colorList.add(ORANGE);
		colorList.add(RED);
		colorList.add(GREEN);
		colorList.add(BLUE);
		
		placementList = new Vector<String>();
		placementList.add(getString("rosette"));
		placementList.add(getString("line"));
		placementList.add(getString("hexagonal_rosette"));
		
		smoothPlacementList = new Vector<String>();
		smoothPlacementList.add(getString("rosette"));
		smoothPlacementList.add(getString("line"));
		
		linePlacementList = new Vector<String>();
		linePlacementList.add(getString("line"));
		
		shadeList = new Vector<String>();
		shadeList.add(getString("maximum"));
		shadeList.add(getString("optimal"));
		shadeList.add(getString("minimum"));
		
		plateMap = new HashMap<String, String>();
		plateMap.put(CYAN, getString("cyan"));
		plateMap.put(MAGENTA, getString("magenta"));
		plateMap.put(YELLOW, getString("yellow"));
		plateMap.put(BLACK, getString("black"));
		plateMap.put(ORANGE, getString("orange"));
		plateMap.put(RED, getString("red"));
		plateMap.put(GREEN, getString("green"));
		plateMap.put(BLUE, getString("blue"));
		
		dotPatternList = new Vector<String>();
		dotPatternList.add(getString("screen"));
		dotPatternList.add(getString("line_screen"));
		dotPatternList.add(getString("halftone"));
		dotPatternList.add(getString("ordered_dither"));
		dotPatternList.add(getString("smooth_screen"));		
		
		this.setAcceptVisible(true);
		this.setCancelVisible(true);
		this.setHelpVisible(true);
		this.setIconsOnButtons(false);		
		this.setListener(this);
		// accept and cancel dispose the dialog themselves, so a failed check can leave it open.
		this.setDisposeOnAction(false);	
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.setView(mainPanel);
	}
	
	/**
	 * Constructs the basic panel for use with the tab pane.
	 * 
	 * @return The basic panel.
	 */
	private JPanel createBasicPanel() {
		JPanel basicPanel = new JPanel();
		basicPanel.setLayout(new BoxLayout(basicPanel, BoxLayout.Y_AXIS));
		basicPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// Frequency
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Box.LEFT_ALIGNMENT);
		panel.add(new JLabel(getString("frequency")));
		panel.add(Box.createHorizontalStrut(15));
		// Default 75 lpi, range 1 to Integer.MAX_VALUE, step 1.
		frequencySpinner = new IntegerEdit(75, 1, Integer.MAX_VALUE, 1);
		Dimension size = frequencySpinner.getPreferredSize();
		size.width = 100;
		frequencySpinner.setSize(size);
		frequencySpinner.setMaximumSize(size);
		frequencySpinner.setMinimumSize(size);
		panel.add(frequencySpinner);
		
		basicPanel.add(panel);
		basicPanel.add(Box.createVerticalStrut(15));
		
		// Precision
		precisionCB = new JCheckBox(getString("precision_placement"));
		basicPanel.add(precisionCB);
		
		basicPanel.add(Box.createVerticalStrut(15));
		
		// Dot pattern
		dotPatternCombo = new JComboBox<String>(dotPatternList);
		dotPatternCombo.setAlignmentX(Box.LEFT_ALIGNMENT);
		// The listener is registered before setSelectedIndex(0) below, so the initial selection
		// already enables or disables the option buttons.
		dotPatternCombo.addActionListener(this);
		Dimension dim = dotPatternCombo.getPreferredSize();
		dim.width += 10;
		dotPatternCombo.setSize(dim);
		dotPatternCombo.setMaximumSize(dim);
		dotPatternCombo.setMinimumSize(dim);
		
		basicPanel.add(new JLabel(getString("dot_pattern_shape")));
		basicPanel.add(dotPatternCombo);
		
		// Placement pattern 
		basicPanel.add(Box.createVerticalStrut(15));
		JPanel placementPanel = new JPanel();
		placementPanel.setBorder(BorderFactory.createTitledBorder(getString("placement_pattern")));
		placementPanel.setLayout(new BoxLayout(placementPanel, BoxLayout.Y_AXIS));
		placementPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
		rosetteButton = new JRadioButton(getString("rosette"));
		lineButton = new JRadioButton(getString("line"));
		hexButton = new JRadioButton(getString("hexagonal_rosette"));
		placementPanel.add(rosetteButton);
		placementPanel.add(lineButton);
		placementPanel.add(hexButton);
		
		ButtonGroup patternGroup = new ButtonGroup();
		patternGroup.add(rosetteButton);
		patternGroup.add(lineButton);
		patternGroup.add(hexButton);
		rosetteButton.setSelected(true);		
		basicPanel.add(placementPanel);		
		basicPanel.add(Box.createVerticalStrut(15));
		
		// Shade pattern
		JPanel shadePanel = new JPanel();
		shadePanel.setBorder(BorderFactory.createTitledBorder(getString("shade_levels")));
		shadePanel.setLayout(new BoxLayout(shadePanel, BoxLayout.Y_AXIS));
		shadePanel.setAlignmentX(Box.LEFT_ALIGNMENT);
		maxButton = new JRadioButton(getString("maximum"));
		optimalButton = new JRadioButton(getString("optimal"));
		minButton = new JRadioButton(getString("minimum"));
		shadePanel.add(maxButton);
		shadePanel.add(optimalButton);
		shadePanel.add(minButton);
		
		ButtonGroup shadeGroup = new ButtonGroup();
		shadeGroup.add(maxButton);
		shadeGroup.add(optimalButton);
		shadeGroup.add(minButton);
		maxButton.setSelected(true);
		basicPanel.add(shadePanel);
		
		// Set widths
		int b1 = placementPanel.getPreferredSize().width;
		int b2 = shadePanel.getPreferredSize().width;
		
		Dimension d = placementPanel.getPreferredSize();
		// Both panels get the wider of the two widths plus 20, so they line up; e.g. 180 and 150
		// give 200.
		d.width = Math.max(b1, b2) + 20;
		placementPanel.setPreferredSize(d);
		placementPanel.setMaximumSize(d);
		placementPanel.setMinimumSize(d);
	
		d = shadePanel.getPreferredSize();
		d.width = Math.max(b1, b2) + 20;
		shadePanel.setPreferredSize(d);
		shadePanel.setMaximumSize(d);
		shadePanel.setMinimumSize(d);
		
		// Fires actionPerformed to set the button states for the first entry, which is screen.
		dotPatternCombo.setSelectedIndex(0);
		return basicPanel;
	}
	
	/**
	 * Constructs the advanced panel for use with the tab pane.
	 * 
	 * @return The advanced panel.
	 */
	private JPanel createAdvancedPanel() {
		JPanel advancedPanel = new JPanel();
		advancedPanel.setLayout(new BorderLayout(10, 10));
		advancedPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// Panel to select screen pattern
		JPanel comboPanel = new JPanel();
		comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.X_AXIS));
		comboPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
		comboPanel.add(new JLabel(getString("setup_name")));
		comboPanel.add(Box.createHorizontalStrut(10));
		screenCombo = new JComboBox<IDotPattern>();
		screenCombo.setEditable(true);
		screenCombo.addActionListener(this);
		
		// Initialize the combo with any available screens
		Collection<IDotPattern> screensList = printer.getScreens();
		if ((screensList != null) && (screensList.size() > 0)) {
			for (IDotPattern screen : screensList)
				screenCombo.addItem(screen);
		}
		
		// Generate a unique name
		String unique = new String("New Screen");
		String start = unique;
		int count = 0;
		if (screensList != null) {
			boolean done = false;
			// Restarts the scan after each rename until no name matches, e.g. "New Screen" taken
			// gives "New Screen 1", and if that is taken too, "New Screen 2".
			while (done == false) {
				Iterator<IDotPattern> iter = screensList.iterator();
				done = true;
				while (iter.hasNext()) {
					IDotPattern dp = iter.next();
					if (dp.getName().compareTo(unique) == 0) {
						unique = start + " " + ++count;
						done = false;
						break;
					}
				}			
			}
		}
		
		// Add a new, blank Screen Setup to the drop down list
		ArrayList<ScreenData> data = new ArrayList<ScreenData>();
		// Starts the blank setup with one black plate at 75 lpi and 45 degrees.
		data.add(new ScreenData(BLACK, 75, 45, 2, 0, 0));		
		ScreenSetup setup = new ScreenSetup(unique, data);		
		((JComboBox) screenCombo).addItem(setup);
		// Selecting the new blank setup fires the combo listener, which makes it
		// selectedScreenSetup.
		screenCombo.setSelectedIndex(screenCombo.getItemCount()-1);
		
		// Set combo box width
		Dimension d = screenCombo.getPreferredSize();
		d.width += 10;			
		if (d.width < 200)
			d.width = 200;
		screenCombo.setPreferredSize(d);
		screenCombo.setMaximumSize(d);
		screenCombo.setMinimumSize(d);
		
		comboPanel.add(screenCombo);
		
		// Create panel with table and buttons
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.X_AXIS));
			
		// Create screen data table
		screenTable = new JTable();
		int height = screenTable.getRowHeight();
		screenTable.setRowHeight(height + 2);
		screenTable.setPreferredScrollableViewportSize(new java.awt.Dimension(600, 250));
		screenTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Add listener to handle selection events
		final ListSelectionListener listener = new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent listSelectionEvent) {
		        ListSelectionModel lsm = (ListSelectionModel)listSelectionEvent.getSource();
		        // Delete is usable only while a row is selected.
		        deleteButton.setEnabled(!lsm.isSelectionEmpty());
		    }
		};
		screenTable.getSelectionModel().addListSelectionListener(listener);		
		JScrollPane scrollPane = new JScrollPane(screenTable);
		scrollPane.setAlignmentX(Box.LEFT_ALIGNMENT);
		
		// Add buttons
		addButton = new JButton(getString("add"));
		// Stays off until reloadTable sees fewer than 8 rows.
		addButton.setEnabled(false);
		deleteButton = new JButton(getString("delete"));
		deleteButton.setEnabled(false);
		ButtonPanel buttonPanel = new ButtonPanel(this, 0, 0, 10);
		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.addButton(addButton);
		buttonPanel.addButton(deleteButton);
		buttonPanel.add(Box.createVerticalGlue());
		
		tablePanel.add(scrollPane);
		tablePanel.add(Box.createHorizontalStrut(10));
		tablePanel.add(buttonPanel);
		
		advancedPanel.add(comboPanel, BorderLayout.NORTH);
		advancedPanel.add(tablePanel, BorderLayout.CENTER);		
		// At this point selectedScreenSetup was already set by the combo selection above;
		// screenTable has to exist for this call to do anything.
		reloadTable();	
		return advancedPanel;
	}
	
	/**
	 * Convenience method for getting a resource string for a given key.
	 * 
	 * @param key The identifying string.
	 * 
	 * @return The resource string.
	 */
	final String getString(String key) {		
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * Return true if Ok button was pressed.
	 * 
	 * @return True if Ok pressed else false.
	 */
	public boolean okPressed() {
		return this.okPressed;
	}
	
	/**
	 * Show the dot pattern properties on the dialog.
	 * 
	 * @param pattern The dot pattern to show.
	 */
	private void setDotPattern(DotPattern pattern) {
		Pattern p;
		Matcher m;
		
		// Format is shape(freq lpi-<flags>) with the flags part optional;
		// P - precision; L - line; H - hexagonal rosette;
		// O - optimal shades; N - minimum shades
		p = Pattern.compile("(.+)\\(([0-9]+) lpi(\\-<([A-Z]{1,3})>)?\\)");
		m = p.matcher(pattern.getName());
		
		if (m.matches()) {
			int n = m.groupCount();
			if (n > 0) {
				// setSelectedItem only changes the selection when the text equals a list entry.
				if (m.group(1) != null)
					dotPatternCombo.setSelectedItem(m.group(1));				
			}
			if (n >= 2) {
				if (m.group(2) != null) {
					try {
						Integer temp = Integer.valueOf(m.group(2));
						frequencySpinner.setValue(temp);
					}
					catch (Exception e) {
					}
				}
			}
			if (n >= 4) {
				if (m.group(4) != null) {
					String temp = m.group(4);
					if (temp.contains("P"))
						precisionCB.setSelected(true);
					
					// Placement; L indicates line, H hexagonal, otherwise rosette
					if (temp.contains("L"))
						lineButton.setSelected(true);
					else if (temp.contains("H"))
						hexButton.setSelected(true);
					
					// Shade; O indicates optimal, N minimum, otherwise maximum
					if (temp.contains("O"))
						optimalButton.setSelected(true);
					else if (temp.contains("N"))
						minButton.setSelected(true);
				}
			}	
		}
	}

	/** 
	 * Handles button click events. 
	 */
	public void actionPerformed(java.awt.event.ActionEvent event) {
		if (event.getSource() == addButton) {
			if (selectedScreenSetup != null) {
				// Copied so the loop reads a snapshot while addScreenData changes the setup.
				ArrayList<ScreenData> screenData = new ArrayList<ScreenData>(selectedScreenSetup.getData());

				// Build list of plates already used
				ArrayList<String> used = new ArrayList<String>();
				Iterator<ScreenData> iter = screenData.iterator();
				while (iter.hasNext()) {
					ScreenData sd = iter.next();
					used.add(sd.getName());
				}

				// Find first unused plate and create default values
				Iterator<String> iter2 = colorList.iterator();
				// Takes the first plate in colorList order not yet in the setup; when all eight
				// are used nothing is added.
				while (iter2.hasNext()) {
					String plate = iter2.next();
					if (!used.contains(plate)) {
						// Default angle
						int angle = 45;
						if (plate.equals(CYAN))
							angle = 15;
						else if (plate.equals(MAGENTA))
							angle = 75;
						else if (plate.equals(YELLOW))
							angle = 0;
						ScreenData myData = new ScreenData(plate, 75, angle, 2, 0, 0);
						selectedScreenSetup.addScreenData(myData);
						reloadTable();
						break;					
					}
				}
			}
		}
		else if (event.getSource() == deleteButton) {
			int row = screenTable.getSelectedRow();
			if (row >= 0) {
				Collection<ScreenData> collection = selectedScreenSetup.getData();
				Iterator<ScreenData> iter = collection.iterator();
				// The data has no index access, so the row is matched by counting through the
				// iterator, which relies on the same order the table model copied.
				int current = 0;
				while (iter.hasNext()) {
					ScreenData myData = iter.next();
					if (row == current) {
						selectedScreenSetup.removeScreenData(myData);
						break;
					}
					current++;
				}
				reloadTable();
				// Returns early so the event does not reach super.actionPerformed; when no row is
				// selected it falls through to the end of the chain.
				return;
			}
		}
		// Enable / disable selected buttons
		else if (event.getSource() == dotPatternCombo) {
			switch (dotPatternCombo.getSelectedIndex()) {
			case HALFTONE:
				enableButtons(true);
				break;
			case ORDERED_DITHER:
				enableButtons(true);
				rosetteButton.setEnabled(false);
				lineButton.setEnabled(false);
				hexButton.setEnabled(false);
				break;
			case SCREEN:
				enableButtons(false);				
				break;
			case LINE_SCREEN:
				enableButtons(false);
				break;
			case SMOOTH_SCREEN:
				enableButtons(true);
				hexButton.setEnabled(false);
				// Hexagonal rosette is not offered for smooth screen, so a selected hex button
				// moves back to rosette.
				if (hexButton.isSelected())
					rosetteButton.setSelected(true);
				break;
			}
		}
		else if (event.getSource() == screenCombo) {
			// The editable combo can fire with typed text and no list item selected, which would
			// not cast to ScreenSetup.
			if (screenCombo.getSelectedIndex() == -1)
				return;
			selectedScreenSetup = (ScreenSetup) screenCombo.getSelectedItem();
			reloadTable();
		}
		else
			super.actionPerformed(event);
	}
	
	/**
	 * Enable / disable button based on a flag.
	 * 
	 * @param enable If true then enable buttons else disable them.
	 */
	private void enableButtons(boolean enable) {
		rosetteButton.setEnabled(enable);
		lineButton.setEnabled(enable);
		hexButton.setEnabled(enable);
		maxButton.setEnabled(enable);
		optimalButton.setEnabled(enable);
		minButton.setEnabled(enable);
		precisionCB.setEnabled(enable);
	}
	
	/** 
	 * Reload table on the screen from the array list. 
	 */
	private void reloadTable() {
		if (screenTable != null) {
			// A new model is built each time, so the table shows the current contents of
			// selectedScreenSetup.
			screenTable.setModel(new ScreenTableModel(this, selectedScreenSetup));
			
			// Set editors and renderers; spinner type 0 edits the frequency, type 1 the angle
			screenTable.getColumnModel().getColumn(0).setCellEditor(new PlateEditor(this));
			screenTable.getColumnModel().getColumn(1).setCellEditor(new PatternEditor(this));			
			screenTable.getColumnModel().getColumn(2).setCellEditor(new SpinnerEditor(this, 0));
			screenTable.getColumnModel().getColumn(2).setCellRenderer(new SpinnerRenderer());
			screenTable.getColumnModel().getColumn(3).setCellEditor(new SpinnerEditor(this, 1));
			screenTable.getColumnModel().getColumn(3).setCellRenderer(new SpinnerRenderer());
			screenTable.getColumnModel().getColumn(4).setCellEditor(new PlacementEditor(this));
			screenTable.getColumnModel().getColumn(5).setCellEditor(new ShadeEditor(this));
			
			// Disable button if table full
			addButton.setEnabled(screenTable.getRowCount() < 8);
		}		
	}	
	
	/**
	 * Generates a name for the current basic screen pattern.
	 * 
	 * @return The screen pattern name.
	 */
	private String getPatternName() {
		// Create the name based on the settings
		String name;
		int lpi = frequencySpinner.getValue();
		boolean precision = precisionCB.isSelected();
		String dotShape = (String) dotPatternCombo.getSelectedItem();
		int placement = 0;
		if (lineButton.isSelected())
			placement = 1;
		else if (hexButton.isSelected())
			placement = 2;
		int shadeLevel = 0;
		if (optimalButton.isSelected())
			shadeLevel = 1;
		else if (minButton.isSelected())
			shadeLevel = 2;
		
		// Halftone and ordered dither entries carry no flags
		int index = dotPatternCombo.getSelectedIndex();
		// Screen and line screen names carry no flag part, matching their disabled option buttons.
		if ((index == SCREEN) || (index == LINE_SCREEN)) 			
			name = dotShape + "(" + lpi + " lpi)";
		else {
			name = dotShape + "(" + lpi + " lpi";
			if (precision || (placement > 0) || (shadeLevel > 0)){
				name += "-<";
				if (precision)
					name += "P";
				if (placement == 1)
					name += "L";
				if (placement == 2)
					name += "H";
				if (shadeLevel == 1)
					name += "O";
				if (shadeLevel == 2)
					name += "N";
				name += ">";
			}
			name += ")";
		}
		return name;
	}
	
	/**
	 * Checks if the basic screen pattern name is acceptable.
	 * 
	 * @param patternName The screen pattern name.
	 * 
	 * @return True if the name is acceptable else false.
	 */
	private boolean isValidPatternName(String patternName) {
		Collection<IDotPattern> c = printer.getAllDotPatterns();
		if (c == null || c.size() == 0)
			return true;		
		for (IDotPattern pattern : c) {
			if (pattern.getName().compareToIgnoreCase(patternName) == 0) {
				// Matching the pattern being edited is allowed, so an unchanged name can be saved
				// again.
				if (!pattern.equals(dotPattern)) {
					new MessageDialog(getString("pattern_duplicate_error"), 
										getString("error"), 
										MessageDialog.ERROR_MESSAGE).setVisible(true);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Checks if the advanced screen pattern name is acceptable.
	 * 
	 * @param name The screen pattern name.
	 * 
	 * @return True if the name is acceptable else false.
	 */
	private boolean isValidScreenSetupName(String name) {
		Collection<IDotPattern> c = printer.getScreens();
		if (c == null || c.size() == 0)
			return true;
		// A new advanced setup is checked against all existing names but its own, when an
		// existing setup was picked in the combo.
		for (IDotPattern setup: c) {
			if (setup.getName().compareToIgnoreCase(name) == 0) {
				if (setup != selectedScreenSetup && !setup.equals(oldScreenSetup)) {
					new MessageDialog(getString("pattern_name_error"), 
										getString("error"), 
										MessageDialog.ERROR_MESSAGE).setVisible(true);
					screenCombo.requestFocus();
					screenCombo.getEditor().selectAll();
					return false;
				}
			}
		}
		return true;
	}

	/** 
	 * Handles Ok button click. 
	 */
	@Override
	public void accept() {
		// The constructor used decides the path: a basic or advanced edit first, otherwise the
		// currently visible tab.
		if (dotPattern != null) { // Edit basic screen pattern
			try {
				// Commits typed text to the spinner so getPatternName reads the entered frequency,
				// not the last valid one.
				frequencySpinner.commitEdit();
			} catch (ParseException pe) {
				new MessageDialog(getString("frequency_error"), 
						getString("error"), 
						MessageDialog.ERROR_MESSAGE).setVisible(true);
						return;
			}

			// Create the name based on the settings
			String patternName = getPatternName();
			if (!isValidPatternName(patternName))
				return;
			dotPattern.setName(patternName);
			dotPattern.setEditable(true);
			dotPattern.setAvailable(true);
		}		
		else if (newScreenSetup != null) { // Edit advanced screen pattern
			// Reads the editor text, so a renamed setup uses the typed name even before the combo
			// commits it.
			String name = screenCombo.getEditor().getItem().toString();
			if (!isValidScreenSetupName(name))
				return;
			selectedScreenSetup.setName(name);
			selectedScreenSetup.setEditable(true);
			selectedScreenSetup.setAvailable(true);
		}
		else if (tabPane.getSelectedIndex() == 0) { // Basic panel
			try {
				frequencySpinner.commitEdit();
			} catch (ParseException pe) {
				new MessageDialog(getString("frequency_error"), 
						getString("error"), 
						MessageDialog.ERROR_MESSAGE).setVisible(true);
						return;
			}
	
			// Create the name based on the settings
			String patternName = getPatternName();
			if (!isValidPatternName(patternName))
				return;
			DotPattern newPattern = new DotPattern(patternName);		
			newPattern.setEditable(true);
			newPattern.setAvailable(true);
			printer.addDotPattern(newPattern);
		}
		else if (tabPane.getSelectedIndex() == 1) { // Advanced panel
			String name = screenCombo.getEditor().getItem().toString();
			if (!isValidScreenSetupName(name))
				return;
			selectedScreenSetup.setName(name);
			selectedScreenSetup.setEditable(true);
			selectedScreenSetup.setAvailable(true);
			printer.addScreenSetup(selectedScreenSetup);
		}
		
		okPressed = true;
		// Reached only when all checks pass; each failed check returns earlier and keeps the
		// dialog open.
		this.dispose();
	}

	/** 
	 * Handles Cancel button click. 
	 */
	@Override
	public void cancel() {
		this.dispose();		
	}

	/** 
	 * Handles Help button click. 
	 */
	@Override
	public void help() {
		OnyxApp.showHelp();		
	}
}
