/*
 * Builds a one-window Swing showcase of standard and custom controls, and remembers between runs
 * which look and feel the user picked. main reads the saved choice from an XML data tree in the
 * working directory and applies it through setLookAndFeel. Only then does it construct the frame,
 * whose constructor calls createUI to build the menu, the toolbar and one tab per control family.
 * The choice lives in two static fields, lookAndFeel and decorated, which main, createFileMenu,
 * actionPerformed and saveLookAndFeel all share. The frame is its own ActionListener: picking a
 * menu item updates those fields and rewrites the file at once. The new look only appears after a
 * restart, because the look and feel is installed once, before any component exists.
 */
package onyx.framework.sampleapplication;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.DefaultAlloyTheme;
import com.incors.plaf.alloy.themes.acid.AcidTheme;
import com.incors.plaf.alloy.themes.bedouin.BedouinTheme;
import com.incors.plaf.alloy.themes.glass.GlassTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.GradientPanel;
import onyx.framework.controls.RoundedGradientPanel;
import onyx.framework.controls.borders.DashedBorder;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.FileSystemDO;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.utils.ImageUtil;

/**
 * This class illustrates how to create UI objects.
 */
public class UISampleApp extends JFrame implements ActionListener
{
	/**
	 * Fixed serialization id, declared because JFrame is Serializable.
	 */
	private static final long serialVersionUID = -8418323217361873732L;
	
	/**
	 * Look-and-feel codes. The number is what gets written to and parsed back from the saved file,
	 * so renumbering a constant makes an existing file select a different look.
	 */
	private static final int DEFAULT = 0;
	private static final int METAL = 1;
	private static final int SYSTEM = 2;
	private static final int ALLOY_DEFAULT = 3;
	private static final int ALLOY_BEDOUIN = 4;
	private static final int ALLOY_GLASS = 5;
	private static final int ALLOY_ACID = 6;
	
	/**
	 * Current look-and-feel code. main restores it from the file before the frame exists, and the
	 * menu changes it. It is static because setLookAndFeel and saveLookAndFeel run without an
	 * instance.
	 */
	private static int lookAndFeel = DEFAULT;
	/**
	 * Whether frames and dialogs paint their own title bars and borders. setLookAndFeel applies it
	 * only on the Alloy path.
	 */
	private static boolean decorated = false;
	
	/**
	 * Built in createFileMenu and attached to this frame with setJMenuBar.
	 */
	private JMenuBar menuBar;
	/**
	 * The menu items are kept as fields so actionPerformed can tell which one fired by comparing
	 * the event source by identity.
	 */
	private JRadioButtonMenuItem defaultMenuItem;
	private JRadioButtonMenuItem metalMenuItem;
	private JRadioButtonMenuItem systemMenuItem;
	private JRadioButtonMenuItem alloyDefaultMenuItem;
	private JRadioButtonMenuItem alloyBedouinMenuItem;
	private JRadioButtonMenuItem alloyGlassMenuItem;
	private JRadioButtonMenuItem alloyAcidMenuItem;
	/**
	 * Check box item kept outside the ButtonGroup, so it toggles independently of the radio
	 * choice.
	 */
	private JCheckBoxMenuItem decoratedMenuItem;
	
	/**
	 * Ctr
	 * 
	 */
	public UISampleApp()
	{
		super();
		
		// Closing the frame with EXIT_ON_CLOSE ends the whole program, so there is no separate
		// shutdown path.
		setSize(600,600);
		setTitle("UI Sample Application");
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		
		// createUI reads the static lookAndFeel and decorated fields to preselect menu items, so
		// those fields must already be restored, which main does before calling this constructor.
		createUI();
	}
	
	/**
	 * Create the main UI frame and add components to it.
	 * <p>
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Restore last selected l&f
		File saveFile = createFile();
		
		// With no saved file, the static defaults DEFAULT and false stay in effect.
		if(saveFile.exists())
		{
			DataTree dt;
			
			try
			{
				// Reads the file back with the same FileSystemDO and XMLDataTreeStrategy pairing
				// that saveLookAndFeel uses for writing.
				dt = new DataTree(new FileSystemDO(saveFile), new XMLDataTreeStrategy());
				
				// Each key is null-checked so a file lacking it keeps the default. A non-numeric
				// LNF makes parseInt throw; the catch below then also skips the Decorated read,
				// leaving decorated false. For example, LNF "5" gives ALLOY_GLASS.
				if(dt.getNodeValue("LNF") != null)
					lookAndFeel = Integer.parseInt(dt.getNodeValue("LNF"));
				// parseBoolean yields true only for "true" in any letter case; any other text
				// gives false.
				if(dt.getNodeValue("Decorated") != null)
					decorated = Boolean.parseBoolean(dt.getNodeValue("Decorated"));
			}
			catch(Exception e)
			{
			}
		}
		
		// Any exception while reading is swallowed, so startup continues with whatever values were
		// read so far. This call must precede building the frame, because Swing components take
		// their UI delegates from the look and feel installed when they are created.
		setLookAndFeel(lookAndFeel, decorated);
		
		UISampleApp app = new UISampleApp();
		
		// Shown only after the constructor has built every tab.
		app.setVisible(true);
	}
	
	/**
	 * Set the look and feel of the application.
	 * <p>
	 * This code should be called BEFORE any visual objects are created.
	 * <p>
	 * @param lnf
	 * @param decoratedFrame
	 */
	private static void setLookAndFeel(final int lnf, final boolean decoratedFrame)
	{
		// Chooses by code. METAL and SYSTEM install a Swing look and feel directly, and every
		// other code goes to the Alloy branch, where only codes 3 to 6 select a theme. For DEFAULT
		// (0), or an unknown code such as 9, theme stays null, so UIManager keeps its own default
		// and decoratedFrame is not applied.
		if(lnf == METAL)
		{
			// Set swing metal L&F.
			try
			{
				UIManager.setLookAndFeel(new MetalLookAndFeel());
			}
			catch(Exception e)
			{
				// A failure is only printed, and Swing keeps the look and feel it already had.
				e.printStackTrace();
			}
		}
		else if(lnf == SYSTEM)
		{
			// Set swing native L&F.
			try
			{
				// The system class name depends on the platform the JVM runs on; where there is no
				// native look, Swing returns its cross-platform class here.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Using Alloy L&Fs
			AlloyLookAndFeel.setProperty("alloy.licenseCode", "YOUR_ALLOY_LICENSE_CODE"); //$NON-NLS-1$
			
			// Create the theme
			AlloyTheme theme = null;
			
			// The checks are exclusive, so at most one theme is created. The license property
			// above is set even for DEFAULT, where no Alloy look is then installed.
			if(lnf == ALLOY_DEFAULT)
			{
				theme = new DefaultAlloyTheme();
			}
			else if(lnf == ALLOY_BEDOUIN)
			{
				theme = new BedouinTheme();
			}
			else if(lnf == ALLOY_GLASS)
			{
				theme = new GlassTheme();
			}
			else if(lnf == ALLOY_ACID)
			{
				theme = new AcidTheme();
			}
			
			// Only codes 3 to 6 reach this block.
			if(theme != null)
			{
				// Create the L&F and set the theme
				AlloyLookAndFeel lf = new AlloyLookAndFeel();
				// The theme is attached before the look and feel is handed to UIManager below.
				lf.setTheme(theme, true);
				
				// Set the L&F
				try
				{
					// From here on, every newly created component takes the Alloy look.
					UIManager.setLookAndFeel(lf);
				}
				catch(UnsupportedLookAndFeelException e)
				{
					// Only UnsupportedLookAndFeelException is caught here; after it, the
					// decoration flags below are still set.
					e.printStackTrace();
				}
				
				// Controls whether or not JFrames and JDialogs provide
				// system decorations or not.
				JFrame.setDefaultLookAndFeelDecorated(decoratedFrame);
				// Both are static Swing settings read when a JFrame or JDialog is constructed, so
				// they affect only windows created after this call, including the frame main
				// builds next.
				JDialog.setDefaultLookAndFeelDecorated(decoratedFrame);
			}
		}
	}
	
	/**
	 * Create the UI components.
	 * <p>
	 * This is just some sample code to highlight the various UI controls.
	 */
	private void createUI()
	{
		JPanel layoutPanel;
		
		// Create a layout panel
		layoutPanel = new JPanel();
		// BorderLayout lets the toolbar take NORTH while the tabs fill CENTER.
		layoutPanel.setLayout(new BorderLayout());
		
		// The menu bar is attached to the frame itself, not to layoutPanel. The toolbar is added
		// to layoutPanel's NORTH slot.
		createFileMenu();
		createToolbar(layoutPanel);
		
		// Create a tabbed panel to hold UI controls
		JTabbedPane tabbedPane;
		
		tabbedPane = new JTabbedPane();
		// Each helper returns a fresh panel, and tabs appear in the order added here, so tab
		// indexes follow these lines.
		tabbedPane.addTab("Buttons", createButtonTab());
		tabbedPane.addTab("Combo Boxes", createComboboxTab());
		tabbedPane.addTab("Spinners", createSpinnersTab());
		tabbedPane.addTab("Text Fields", createTextFieldsTab());
		tabbedPane.addTab("Tables", createTableTab());
		tabbedPane.addTab("Dialogs", createDialogsTab());
		tabbedPane.addTab("Trees", createTreeTab());
		tabbedPane.addTab("Misc Controls", createMiscTab());
		tabbedPane.addTab("Borders/Panels", createPanelsTab());
		
		layoutPanel.add(tabbedPane, BorderLayout.CENTER);
		
		// Add the main panel to the frame
		getContentPane().add(layoutPanel);
	}
	
	/**
	 * Create the file menu.
	 */
	private void createFileMenu()
	{
		// Create a button group for the menu items
		ButtonGroup bg;
		
		// The group makes the seven look-and-feel items mutually exclusive: selecting one clears
		// the others.
		bg = new ButtonGroup();
		
		// Create menu bar
		menuBar = new JMenuBar();
		
		// Create a menu items
		JMenu lnfMenu;
		
		lnfMenu = new JMenu("Look and Feel");
		
		this.defaultMenuItem = new JRadioButtonMenuItem("Default");
		// Every item reports to this frame, and actionPerformed matches the event source against
		// these fields.
		this.defaultMenuItem.addActionListener(this);
		// Add to button group
		bg.add(this.defaultMenuItem);
		// Add to drop down menu
		lnfMenu.add(this.defaultMenuItem);
		
		this.metalMenuItem = new JRadioButtonMenuItem("Metal Look and Feel");
		this.metalMenuItem.addActionListener(this);
		// Add to button group
		bg.add(this.metalMenuItem);
		// Add to drop down menu
		lnfMenu.add(this.metalMenuItem);
		
		this.systemMenuItem = new JRadioButtonMenuItem("System Look and Feel");
		this.systemMenuItem.addActionListener(this);
		// Add to button group
		bg.add(this.systemMenuItem);
		// Add to drop down menu
		lnfMenu.add(this.systemMenuItem);
		
		this.alloyDefaultMenuItem = new JRadioButtonMenuItem("Alloy Default");
		this.alloyDefaultMenuItem.addActionListener(this);
		// Add to button group
		bg.add(this.alloyDefaultMenuItem);
		// Add to drop down menu
		lnfMenu.add(this.alloyDefaultMenuItem);
		
		this.alloyBedouinMenuItem = new JRadioButtonMenuItem("Alloy Bedouin");
		this.alloyBedouinMenuItem.addActionListener(this);
		// Add to button group
		bg.add(this.alloyBedouinMenuItem);
		// Add to drop down menu
		lnfMenu.add(this.alloyBedouinMenuItem);
		
		this.alloyGlassMenuItem = new JRadioButtonMenuItem("Alloy Glass");
		this.alloyGlassMenuItem.addActionListener(this);
		// Add to button group
		bg.add(this.alloyGlassMenuItem);
		// Add to drop down menu
		lnfMenu.add(this.alloyGlassMenuItem);
		
		this.alloyAcidMenuItem = new JRadioButtonMenuItem("Alloy Acid");
		this.alloyAcidMenuItem.addActionListener(this);
		// Add to button group
		bg.add(this.alloyAcidMenuItem);
		// Add to drop down menu
		lnfMenu.add(this.alloyAcidMenuItem);
		
		// The decoration check box gets the same listener but no group membership.
		this.decoratedMenuItem = new JCheckBoxMenuItem("Decorated Look and Feel");
		this.decoratedMenuItem.addActionListener(this);
		// Add a separator
		lnfMenu.addSeparator();
		// Add to drop down menu
		lnfMenu.add(this.decoratedMenuItem);
		
		// Add menu item to menu bar
		menuBar.add(lnfMenu);
		
		// Add menu bar to frame
		setJMenuBar(menuBar);
		
		// Update menu items with selected l&f.
		if(lookAndFeel == DEFAULT)
			this.defaultMenuItem.setSelected(true);
		else if(lookAndFeel == METAL)
			this.metalMenuItem.setSelected(true);
		else if(lookAndFeel == SYSTEM)
			this.systemMenuItem.setSelected(true);
		else if(lookAndFeel == ALLOY_DEFAULT)
			this.alloyDefaultMenuItem.setSelected(true);
		else if(lookAndFeel == ALLOY_BEDOUIN)
			this.alloyBedouinMenuItem.setSelected(true);
		else if(lookAndFeel == ALLOY_GLASS)
			this.alloyGlassMenuItem.setSelected(true);
		else if(lookAndFeel == ALLOY_ACID)
			this.alloyAcidMenuItem.setSelected(true);
		
		// setSelected and setState change the items without firing ActionEvents, so restoring the
		// saved choice neither shows the restart note nor rewrites the file. If lookAndFeel holds
		// an unknown code, no radio item ends up selected.
		this.decoratedMenuItem.setState(decorated);
	}
	
	/**
	 * Create the toolbar and its buttons.
	 * <p>
	 * @param contentPanel panel to add the toolbar to.
	 */
	private void createToolbar(JPanel contentPanel)
	{
		// Add a toolbar
		JToolBar toolbar = new JToolBar();
		
		// Toolbar buttons are created without a listener, so they never reach actionPerformed.
		toolbar.add(new JButton("Open", ImageUtil.createImageIcon(this.getClass(), "images/file_open.png")));
		toolbar.addSeparator();
		toolbar.add(new JButton("Settings", ImageUtil.createImageIcon(this.getClass(), "images/appSettings.png")));
		toolbar.add(new JButton("Help", ImageUtil.createImageIcon(this.getClass(), "images/help.png")));
		toolbar.addSeparator();
		toolbar.add(new JCheckBox("Toolbar Checkbox"));
		
		// Toolbar combo
		JComboBox tbCombo;
		
		tbCombo = new JComboBox();
		// insertItemAt does not change the selection, so index 0 is selected explicitly to show
		// the entry.
		tbCombo.insertItemAt("Toolbar Combobox", 0);
		tbCombo.setSelectedIndex(0);
		// Set the size
		Dimension d = tbCombo.getPreferredSize();
		
		// JToolBar lays out along a box axis that stretches a component up to its maximum size.
		// Pinning size, minimum and maximum to the preferred size stops the combo from taking all
		// spare toolbar width.
		tbCombo.setSize(d);
		tbCombo.setMaximumSize(d);
		tbCombo.setMinimumSize(d);
		
		// Add to toolbar
		toolbar.addSeparator();
		toolbar.add(tbCombo);
		
		// Add the toolbar and button panel
		contentPanel.add(toolbar, BorderLayout.NORTH);
	}
	
	/**
	 * Create the Button tab.
	 * <p>
	 * @return the panel for the Button tab.
	 */
	private JPanel createButtonTab()
	{
		JPanel buttonPanel;
		
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		// Five pixels of empty padding on each side; every tab panel in this class uses the same
		// padding.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		JPanel buttonLeftPanel;
		
		buttonLeftPanel = new JPanel();
		// PAGE_AXIS stacks children top to bottom. Every control sets LEFT_ALIGNMENT because
		// BoxLayout aligns children by their alignmentX, and mixed values would offset them from
		// each other.
		buttonLeftPanel.setLayout(new BoxLayout(buttonLeftPanel, BoxLayout.PAGE_AXIS));
		
		buttonPanel.add(buttonLeftPanel, BorderLayout.CENTER);
		
		// Create buttons
		JButton button;
		
		button = new JButton("Normal");
		button.setAlignmentX(LEFT_ALIGNMENT);
		buttonLeftPanel.add(button);
		
		JButton imageButton;
		
		imageButton = new JButton("Image", ImageUtil.createImageIcon(this.getClass(), "images/Appearance.png"));
		imageButton.setAlignmentX(LEFT_ALIGNMENT);
		// Five-pixel vertical struts separate the stacked controls; the first control has none
		// above it.
		buttonLeftPanel.add(Box.createVerticalStrut(5));
		buttonLeftPanel.add(imageButton);
		
		JButton disabledButton;
		
		disabledButton = new JButton("Disabled");
		disabledButton.setAlignmentX(LEFT_ALIGNMENT);
		disabledButton.setEnabled(false);
		buttonLeftPanel.add(Box.createVerticalStrut(5));
		buttonLeftPanel.add(disabledButton);
		
		JButton imageDisabledButton;
		
		imageDisabledButton = new JButton("Image / Disabled", ImageUtil.createImageIcon(this.getClass(), "images/Appearance.png"));
		imageDisabledButton.setAlignmentX(LEFT_ALIGNMENT);
		imageDisabledButton.setEnabled(false);
		buttonLeftPanel.add(Box.createVerticalStrut(5));
		buttonLeftPanel.add(imageDisabledButton);
		
		JButton buttonAlign;
		
		buttonAlign = new JButton("Bottom Alignment", ImageUtil.createImageIcon(this.getClass(), "images/Appearance.png"));
		buttonAlign.setAlignmentX(LEFT_ALIGNMENT);
		// Text is placed below the icon and centered under it, instead of the default text to the
		// right of the icon.
		buttonAlign.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonAlign.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonLeftPanel.add(Box.createVerticalStrut(5));
		buttonLeftPanel.add(buttonAlign);
		
		JButton borderLess;
		
		borderLess = new JButton("Border-less", ImageUtil.createImageIcon(this.getClass(), "images/Appearance.png"));
		borderLess.setAlignmentX(LEFT_ALIGNMENT);
		// With border painting and content fill both off, only the icon and text are drawn.
		borderLess.setBorderPainted(false);
		borderLess.setContentAreaFilled(false);
		buttonLeftPanel.add(Box.createVerticalStrut(5));
		buttonLeftPanel.add(borderLess);
		
		JCheckBox checkbox;
		
		checkbox = new JCheckBox("Checkbox");
		checkbox.setAlignmentX(LEFT_ALIGNMENT);
		buttonLeftPanel.add(Box.createVerticalStrut(5));
		buttonLeftPanel.add(checkbox);
		
		JRadioButton radio1;
		
		radio1 = new JRadioButton("Radio Button");
		radio1.setAlignmentX(LEFT_ALIGNMENT);
		buttonLeftPanel.add(Box.createVerticalStrut(5));
		buttonLeftPanel.add(radio1);
		
		JToggleButton toggleButton;
		
		toggleButton = new JToggleButton("Toggle Button");
		toggleButton.setAlignmentX(LEFT_ALIGNMENT);
		buttonLeftPanel.add(Box.createVerticalStrut(5));
		buttonLeftPanel.add(toggleButton);
		
		JPopupMenu popupMenu;
		
		// These menu items have no listener attached, so choosing one never reaches
		// actionPerformed and never triggers its JMenuItem restart note.
		popupMenu = new JPopupMenu();
		popupMenu.add(new JMenuItem("Menu Item 1"));
		popupMenu.add(new JMenuItem("Menu Item 2"));
		popupMenu.add(new JMenuItem("Menu Item 3"));
		
		DropDownButtonMenu dropDownButton;
		
		dropDownButton = new DropDownButtonMenu("Drop Down Button", popupMenu);
		dropDownButton.setAlignmentX(LEFT_ALIGNMENT);
		buttonLeftPanel.add(Box.createVerticalStrut(5));
		buttonLeftPanel.add(dropDownButton);
		
		return (buttonPanel);
	}
	
	/**
	 * Create the Combobox tab.
	 * <p>
	 * @return the panel for the Combobox tab.
	 */
	private JPanel createComboboxTab()
	{
		JPanel comboboxPanel;
		
		comboboxPanel = new JPanel();
		comboboxPanel.setLayout(new BorderLayout());
		comboboxPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		JPanel comboboxLeftPanel;
		
		comboboxLeftPanel = new JPanel();
		comboboxLeftPanel.setLayout(new BoxLayout(comboboxLeftPanel, BoxLayout.PAGE_AXIS));
		
		comboboxPanel.add(comboboxLeftPanel, BorderLayout.CENTER);
		
		//Create comboboxes
		JComboBox combo;
		
		// Non-Editable
		combo = new JComboBox();
		combo.setAlignmentX(LEFT_ALIGNMENT);
		// The three combos are built identically and differ only in their editable and enabled
		// flags.
		combo.setEditable(false);
		combo.insertItemAt("String 1", 0);
		combo.insertItemAt("String 2", 1);
		combo.insertItemAt("String 3", 2);
		combo.setSelectedIndex(0);
		// Set the size
		Dimension d = combo.getPreferredSize();
		
		// Pinned to the preferred size so the PAGE_AXIS BoxLayout does not stretch the combo
		// across the whole tab width.
		combo.setSize(d);
		combo.setMaximumSize(d);
		combo.setMinimumSize(d);
		
		JLabel nonEditable = new JLabel("Non-editable");
		
		nonEditable.setAlignmentX(LEFT_ALIGNMENT);
		
		comboboxLeftPanel.add(nonEditable);
		comboboxLeftPanel.add(combo);
		
		// Editable
		combo = new JComboBox();
		combo.setAlignmentX(LEFT_ALIGNMENT);
		// Editable combos also accept typed text that is not in the list.
		combo.setEditable(true);
		combo.insertItemAt("String 1", 0);
		combo.insertItemAt("String 2", 1);
		combo.insertItemAt("String 3", 2);
		combo.setSelectedIndex(0);
		//	Set the size
		d = combo.getPreferredSize();
		combo.setSize(d);
		combo.setMaximumSize(d);
		combo.setMinimumSize(d);
		
		JLabel editable = new JLabel("Editable");
		
		editable.setAlignmentX(LEFT_ALIGNMENT);
		
		comboboxLeftPanel.add(Box.createVerticalStrut(5));
		comboboxLeftPanel.add(editable);
		comboboxLeftPanel.add(combo);
		
		// Disabled
		combo = new JComboBox();
		combo.setAlignmentX(LEFT_ALIGNMENT);
		// Items and selection are still set while disabled, so the combo shows "String 1" greyed
		// out.
		combo.setEnabled(false);
		combo.setEditable(false);
		combo.insertItemAt("String 1", 0);
		combo.insertItemAt("String 2", 1);
		combo.insertItemAt("String 3", 2);
		combo.setSelectedIndex(0);
		//	Set the size
		d = combo.getPreferredSize();
		combo.setSize(d);
		combo.setMaximumSize(d);
		combo.setMinimumSize(d);
		
		JLabel disabled = new JLabel("Disabled");
		
		disabled.setAlignmentX(LEFT_ALIGNMENT);
		
		comboboxLeftPanel.add(Box.createVerticalStrut(5));
		comboboxLeftPanel.add(disabled);
		comboboxLeftPanel.add(combo);
		
		return(comboboxPanel);
	}
	
	/**
	 * Create the Spinners tab.
	 * <p>
	 * @return the panel for the Spinners tab.
	 */
	private JPanel createSpinnersTab()
	{
		JPanel spinnerPanel;
		
		spinnerPanel = new JPanel();
		spinnerPanel.setLayout(new BorderLayout());
		spinnerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		JPanel spinnersLeftPanel;
		
		spinnersLeftPanel = new JPanel();
		spinnersLeftPanel.setLayout(new BoxLayout(spinnersLeftPanel, BoxLayout.PAGE_AXIS));
		
		spinnerPanel.add(spinnersLeftPanel, BorderLayout.CENTER);
		
		// Create spinners
		JSpinner spinner;
		
		// Number Spinner
		spinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
		// The model starts at 0 with bounds 0 and 100 and a step of 1, so the arrows move by one
		// and stop at either end.
		spinner.setAlignmentX(LEFT_ALIGNMENT);
		// Set the size
		Dimension d = spinner.getPreferredSize();
		
		spinner.setSize(d);
		spinner.setMaximumSize(d);
		spinner.setMinimumSize(d);
		
		spinnersLeftPanel.add(new JLabel("Number Spinner"));
		spinnersLeftPanel.add(spinner);
		
		// Date Spinner
		spinner = new JSpinner(new SpinnerDateModel());
		// A SpinnerDateModel built with no arguments starts at the current date and time and has
		// no bounds.
		spinner.setAlignmentX(LEFT_ALIGNMENT);
		// Set the size
		d = spinner.getPreferredSize();
		// Widened by 10 pixels beyond its preferred size before pinning; a preferred width of 120
		// becomes 130 for size, minimum and maximum.
		d.width += 10;
		spinner.setSize(d);
		spinner.setMaximumSize(d);
		spinner.setMinimumSize(d);
		
		spinnersLeftPanel.add(Box.createVerticalStrut(5));
		spinnersLeftPanel.add(new JLabel("Date Spinner"));
		spinnersLeftPanel.add(spinner);
		
		// Inch Editor
		InchEdit inchEdit = new InchEdit();
		
		inchEdit.setAlignmentX(LEFT_ALIGNMENT);
		inchEdit.setMaximum(100.0);
		// Set the size
		d = inchEdit.getPreferredSize();
		// Pinned like the other spinners so the column does not stretch it.
		inchEdit.setSize(d);
		inchEdit.setMaximumSize(d);
		inchEdit.setMinimumSize(d);
		
		spinnersLeftPanel.add(Box.createVerticalStrut(5));
		spinnersLeftPanel.add(new JLabel("Inch Editor"));
		spinnersLeftPanel.add(inchEdit);
		
		// Percent Editor
		PercentEdit percentEdit = new PercentEdit();
		
		percentEdit.setAlignmentX(LEFT_ALIGNMENT);
		percentEdit.setValue(0.5);
		// Set the size
		d = percentEdit.getPreferredSize();
		percentEdit.setSize(d);
		percentEdit.setMaximumSize(d);
		percentEdit.setMinimumSize(d);
		
		spinnersLeftPanel.add(Box.createVerticalStrut(5));
		spinnersLeftPanel.add(new JLabel("Percent Editor"));
		spinnersLeftPanel.add(percentEdit);
		
		return(spinnerPanel);
	}
	
	/**
	 * Create the Text Field tab.
	 * <p>
	 * @return the panel for the Text Field tab.
	 */
	private JPanel createTextFieldsTab()
	{
		JPanel textPanel;
		
		textPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());
		textPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		JPanel textLeftPanel;
		
		textLeftPanel = new JPanel();
		textLeftPanel.setLayout(new BoxLayout(textLeftPanel, BoxLayout.PAGE_AXIS));
		
		textPanel.add(textLeftPanel, BorderLayout.CENTER);
		
		// Add a text sampler
		TextSampler textSampler = new TextSampler();
		
		// TextSampler is added into the same BoxLayout column used by the other tabs.
		textLeftPanel.add(textSampler);
		
		return(textPanel);
	}
	
	/**
	 * Create the Table tab.
	 * <p>
	 * @return the panel for the Table tab.
	 */
	private JPanel createTableTab()
	{
		JPanel tablePanel;
		
		tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		JPanel tableLeftPanel;
		
		tableLeftPanel = new JPanel();
		tableLeftPanel.setLayout(new BoxLayout(tableLeftPanel, BoxLayout.PAGE_AXIS));
		
		tablePanel.add(tableLeftPanel, BorderLayout.CENTER);
		
		// Add a table sampler
		TableSampler tableSampler = new TableSampler();
		
		// The table sampler sits alone in the column, so its own preferred and maximum sizes
		// decide how much of the tab it fills.
		tableLeftPanel.add(tableSampler);
		
		return(tablePanel);
	}
	
	/**
	 * Create the Dialog tab.
	 * <p>
	 * @return the panel for the Dialog tab.
	 */
	private JPanel createDialogsTab()
	{
		JPanel dialogPanel;
		
		dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout());
		dialogPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		JPanel dialogLeftPanel;
		
		dialogLeftPanel = new JPanel();
		dialogLeftPanel.setLayout(new BoxLayout(dialogLeftPanel, BoxLayout.PAGE_AXIS));
		
		dialogPanel.add(dialogLeftPanel, BorderLayout.CENTER);
		
		JButton fcButton;
		
		fcButton = new JButton("File Chooser");
		fcButton.setAlignmentX(LEFT_ALIGNMENT);
		// These buttons register this frame as listener. actionPerformed tells them apart by their
		// exact text, so any label change here must be matched there.
		fcButton.addActionListener(this);
		dialogLeftPanel.add(fcButton);
		
		JButton messageButton;
		
		messageButton = new JButton("Message - Warning");
		messageButton.setAlignmentX(LEFT_ALIGNMENT);
		messageButton.addActionListener(this);
		dialogLeftPanel.add(Box.createVerticalStrut(5));
		dialogLeftPanel.add(messageButton);
		
		// The variable is reused; each new JButton is a separate component with its own listener
		// registration.
		messageButton = new JButton("Message - Error");
		messageButton.setAlignmentX(LEFT_ALIGNMENT);
		messageButton.addActionListener(this);
		dialogLeftPanel.add(Box.createVerticalStrut(5));
		dialogLeftPanel.add(messageButton);
		
		messageButton = new JButton("Message - Plain");
		messageButton.setAlignmentX(LEFT_ALIGNMENT);
		messageButton.addActionListener(this);
		dialogLeftPanel.add(Box.createVerticalStrut(5));
		dialogLeftPanel.add(messageButton);
		
		messageButton = new JButton("Message - Information");
		messageButton.setAlignmentX(LEFT_ALIGNMENT);
		messageButton.addActionListener(this);
		dialogLeftPanel.add(Box.createVerticalStrut(5));
		dialogLeftPanel.add(messageButton);
		
		JButton colorButton;
		
		colorButton = new JButton("Color Chooser");
		colorButton.setAlignmentX(LEFT_ALIGNMENT);
		// The color button shares the same listener and text-based dispatch as the buttons above.
		colorButton.addActionListener(this);
		dialogLeftPanel.add(Box.createVerticalStrut(5));
		dialogLeftPanel.add(colorButton);
		
		return(dialogPanel);
	}
	
	/**
	 * Create the Tree tab.
	 * <p>
	 * @return the panel for the Tree tab.
	 */
	private JPanel createTreeTab()
	{
		JPanel treePanel;
		
		treePanel = new JPanel();
		treePanel.setLayout(new BorderLayout());
		treePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		JPanel treeLeftPanel;
		
		treeLeftPanel = new JPanel();
		// FlowLayout, unlike the BoxLayout of the other tabs, keeps TreeSample at its preferred
		// size, centered at the top of the tab.
		treeLeftPanel.setLayout(new FlowLayout());
		
		treePanel.add(treeLeftPanel, BorderLayout.CENTER);
		
		// Add a tree sampler
		TreeSample treeSample = new TreeSample();
		
		treeLeftPanel.add(treeSample);
		
		return(treePanel);
	}
	
	/**
	 * Create the Misc tab.
	 * <p>
	 * @return the panel for the Misc tab.
	 */
	private JPanel createMiscTab()
	{
		JPanel miscPanel;
		
		miscPanel = new JPanel();
		miscPanel.setLayout(new BorderLayout());
		miscPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		JPanel miscLeftPanel;
		
		miscLeftPanel = new JPanel();
		miscLeftPanel.setLayout(new BoxLayout(miscLeftPanel, BoxLayout.PAGE_AXIS));
		
		miscPanel.add(miscLeftPanel, BorderLayout.CENTER);
		
		// Determinate progress Bar
		JProgressBar progressBar;
		
		// Arguments are horizontal orientation, minimum 0 and maximum 100. A value of 50
		// therefore draws the bar half full, and setStringPainted shows "50%".
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setAlignmentX(LEFT_ALIGNMENT);
		progressBar.setValue(50);
		progressBar.setStringPainted(true);
		// Set the size
		Dimension d;
		
		d = progressBar.getPreferredSize();
		// Width is forced to 125 while the preferred height is kept, then pinned. The two progress
		// bars and both sliders therefore share one width.
		d.width = 125;
		progressBar.setSize(d);
		progressBar.setMaximumSize(d);
		progressBar.setMinimumSize(d);
		
		miscLeftPanel.add(new JLabel("Determinate Progress Bar"));
		miscLeftPanel.add(progressBar);
		
		// Indeterminate Progress Bar
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setAlignmentX(LEFT_ALIGNMENT);
		// Indeterminate mode animates continuously and ignores the value, so no value is set.
		progressBar.setIndeterminate(true);
		// Set the size
		d = progressBar.getPreferredSize();
		d.width = 125;
		progressBar.setSize(d);
		progressBar.setMaximumSize(d);
		progressBar.setMinimumSize(d);
		
		miscLeftPanel.add(Box.createVerticalStrut(5));
		miscLeftPanel.add(new JLabel("Indeterminate Progress Bar"));
		miscLeftPanel.add(progressBar);
		
		// Slider
		JSlider slider;
		
		// Range 0 to 100, with the knob starting at 30.
		slider = new JSlider(JSlider.HORIZONTAL, 0, 100, 30);
		slider.setAlignmentX(LEFT_ALIGNMENT);
		// Set the size
		d = slider.getPreferredSize();
		d.width = 125;
		slider.setSize(d);
		slider.setMaximumSize(d);
		slider.setMinimumSize(d);
		
		miscLeftPanel.add(Box.createVerticalStrut(5));
		miscLeftPanel.add(new JLabel("Slider"));
		miscLeftPanel.add(slider);
		
		// Color Slider
		ColorSlider colorSlider;
		
		// Same range as the plain slider, starting at 70.
		colorSlider = new ColorSlider(JSlider.HORIZONTAL, 0, 100, 70);
		colorSlider.setAlignmentX(LEFT_ALIGNMENT);
		colorSlider.createPrimaryGradient(Color.WHITE, Color.GREEN);
		// Set the size
		d = colorSlider.getPreferredSize();
		d.width = 125;
		colorSlider.setSize(d);
		colorSlider.setMaximumSize(d);
		colorSlider.setMinimumSize(d);
		
		miscLeftPanel.add(Box.createVerticalStrut(5));
		miscLeftPanel.add(new JLabel("Color Slider"));
		miscLeftPanel.add(colorSlider);
		
		return(miscPanel);
	}
	
	/**
	 * Create the Panes and Borders tab.
	 * <p>
	 * @return the panel for the Panes and Borders tab.
	 */
	private JPanel createPanelsTab()
	{
		JPanel bordersPanel;
		
		bordersPanel = new JPanel();
		bordersPanel.setLayout(new BorderLayout());
		bordersPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		JPanel bordersLeftPanel;
		
		bordersLeftPanel = new JPanel();
		bordersLeftPanel.setLayout(new BoxLayout(bordersLeftPanel, BoxLayout.PAGE_AXIS));
		
		bordersPanel.add(bordersLeftPanel, BorderLayout.CENTER);
		
		// Lowered Bevel
		JPanel section;
		
		// Each section is a plain JPanel with the default FlowLayout, which centers its label
		// inside the border.
		section = new JPanel();
		section.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		section.add(new JLabel("Lowered Bevel"));
		bordersLeftPanel.add(section);
		
		// Raised Bevel
		section = new JPanel();
		section.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		section.add(new JLabel("Raised Bevel"));
		bordersLeftPanel.add(Box.createVerticalStrut(5));
		bordersLeftPanel.add(section);
		
		// Etched
		section = new JPanel();
		section.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		section.add(new JLabel("Etched"));
		bordersLeftPanel.add(Box.createVerticalStrut(5));
		bordersLeftPanel.add(section);
		
		// Line
		section = new JPanel();
		// A one-pixel red line, the default thickness of createLineBorder.
		section.setBorder(BorderFactory.createLineBorder(Color.RED));
		section.add(new JLabel("Line"));
		bordersLeftPanel.add(Box.createVerticalStrut(5));
		bordersLeftPanel.add(section);
		
		// Titled
		section = new JPanel();
		// The title is drawn into the border line, while the label sits inside it.
		section.setBorder(BorderFactory.createTitledBorder("Titled Border"));
		section.add(new JLabel("Titled (Group Box)"));
		bordersLeftPanel.add(Box.createVerticalStrut(5));
		bordersLeftPanel.add(section);
		
		// Dashed
		section = new JPanel();
		section.setBorder(new DashedBorder(5,5));
		section.add(new JLabel("Dashed"));
		bordersLeftPanel.add(Box.createVerticalStrut(5));
		bordersLeftPanel.add(section);
		
		// Gradient Panel
		section = new GradientPanel(GradientPanel.HORIZONTAL, new Color(255, 255, 255), new Color(220, 220, 220), false);
		// This GradientPanel gets an etched border. The next one is built with VERTICAL, a blue
		// color pair and true as its last argument, and gets no border.
		section.setBorder(BorderFactory.createEtchedBorder());
		section.add(new JLabel("Gradient Panel"));
		bordersLeftPanel.add(Box.createVerticalStrut(5));
		bordersLeftPanel.add(section);
		
		// Rounded Corner Gradient Panel
		section = new GradientPanel(GradientPanel.VERTICAL, new Color(0, 128, 255), new Color(0, 64, 128), true);
		
		JLabel tempLabel = new JLabel("Gradient Panel - Rounded Corners");
		// White text for contrast against the darker blue pair, from RGB 0,128,255 to 0,64,128.
		tempLabel.setForeground(Color.white);
		
		section.add(tempLabel);
		bordersLeftPanel.add(Box.createVerticalStrut(5));
		bordersLeftPanel.add(section);
		
		// Rounded Gradient Panel
		section = new RoundedGradientPanel(RoundedGradientPanel.VERTICAL_PANEL, new Color(220, 220, 255), new Color(255, 255, 255));
		// Shown with an etched border, like the horizontal gradient section.
		section.setBorder(BorderFactory.createEtchedBorder());
		section.add(new JLabel("Rounded Gradient Panel"));
		bordersLeftPanel.add(Box.createVerticalStrut(5));
		bordersLeftPanel.add(section);
		
		return(bordersPanel);
	}
	
	/**
	 * Save the last look and feel that was used.
	 * <p>
	 */
	private static void saveLookAndFeel()
	{
		// Save the last look and feel that was selected	
		File saveFile;
		
		// Same path main reads from, so a save here is picked up at the next start.
		saveFile = createFile();
		
		DataTree dtRoot;
		
		// A fresh tree holding only the two current values is built for each save.
		dtRoot = new DataTree("Look and Feel"); //$NON-NLS-1$
		
		// Values are stored as text: the code as a decimal number, such as ALLOY_GLASS as "5", and
		// the flag as "true" or "false", the forms main parses back.
		dtRoot.addNode("LNF", String.valueOf(lookAndFeel));
		dtRoot.addNode("Decorated", String.valueOf(decorated));
		
		try
		{
			dtRoot.storeDataTree(new FileSystemDO(saveFile), new XMLDataTreeStrategy());
		}
		catch(IOException e)
		{
			// Only IOException is reported, on standard output. The static fields keep the new
			// values, but the next start reads whatever the file still holds.
			System.out.println("Failed to save look and feel: " + e.getMessage());
		}
	}
	
	/**
	 * Create the save look and feel file.
	 * <p>
	 * @return the look and feel file
	 */
	private static File createFile()
	{
		// Resolved against the process working directory, so launching from a different directory
		// reads and writes a different file.
		return(new File(".", "lookandfeel.lnf"));
	}
	
	/**
	 * Action performed.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Check if it was a menu item event
		if(e.getSource() instanceof JMenuItem)
			JOptionPane.showMessageDialog(this, "The app must be restarted to show this change",
								"Information", JOptionPane.INFORMATION_MESSAGE);
		
		// JRadioButtonMenuItem and JCheckBoxMenuItem both extend JMenuItem, so every look-and-feel
		// choice passes the check above and shows the restart note first. That dialog is modal, so
		// the save below runs only after the user closes it. Clicking the already-selected radio
		// item fires again, showing the note and rewriting the same value.
		if(e.getSource() == this.defaultMenuItem)
		{
			// Only the static field and the file change; the running UI keeps its look until the
			// next start.
			lookAndFeel = DEFAULT;
			saveLookAndFeel();
		}
		else if(e.getSource() == this.metalMenuItem)
		{
			lookAndFeel = METAL;
			saveLookAndFeel();
		}
		else if(e.getSource() == this.systemMenuItem)
		{
			lookAndFeel = SYSTEM;
			saveLookAndFeel();
		}
		else if(e.getSource() == this.alloyDefaultMenuItem)
		{
			lookAndFeel = ALLOY_DEFAULT;
			saveLookAndFeel();
		}
		else if(e.getSource() == this.alloyBedouinMenuItem)
		{
			lookAndFeel = ALLOY_BEDOUIN;
			saveLookAndFeel();
		}
		else if(e.getSource() == this.alloyGlassMenuItem)
		{
			lookAndFeel = ALLOY_GLASS;
			saveLookAndFeel();
		}
		else if(e.getSource() == this.alloyAcidMenuItem)
		{
			lookAndFeel = ALLOY_ACID;
			saveLookAndFeel();
		}
		else if(e.getSource() == this.decoratedMenuItem)
		{
			// getState is read after the click has toggled the item, so it returns the new value.
			decorated = this.decoratedMenuItem.getState();
			saveLookAndFeel();
		}
		else if(e.getSource() instanceof JButton)
		{
			JButton b;
			
			// Only JButtons registered in the dialogs tab arrive here. A compareTo result of 0
			// means the label matches exactly, and a label matching none of the cases falls
			// through with no action.
			b = (JButton)e.getSource();
			
			// Determine which button
			if(b.getText().compareTo("File Chooser") == 0)
			{
				JFileChooser fc = new JFileChooser();
				
				// Blocks, modal to this frame, until the user closes the chooser.
				fc.showOpenDialog(this);
			}
			else if(b.getText().compareTo("Message - Warning") == 0)
			{
				// Each message button maps to one JOptionPane message type, which picks the
				// dialog's icon.
				JOptionPane.showMessageDialog(this, "Warning message", "Warning", JOptionPane.WARNING_MESSAGE);
			}
			else if(b.getText().compareTo("Message - Error") == 0)
			{
				JOptionPane.showMessageDialog(this, "Error message", "Error", JOptionPane.ERROR_MESSAGE);
			}
			else if(b.getText().compareTo("Message - Plain") == 0)
			{
				JOptionPane.showMessageDialog(this, "Plain message", "Plain", JOptionPane.PLAIN_MESSAGE);
			}
			else if(b.getText().compareTo("Message - Information") == 0)
			{
				JOptionPane.showMessageDialog(this, "Information message", "Information", JOptionPane.INFORMATION_MESSAGE);
			}
			else if(b.getText().compareTo("Color Chooser") == 0)
			{
				// Opens with red preselected and blocks until the dialog is closed.
				JColorChooser.showDialog(this, "Color Chooser", Color.RED);
			}
		}
	}
}
