/*
 * Edits a working copy of ICC build options in a Swing dialog and writes each change into a
 * Profile, so that the black-generation graph can be redrawn from the XML the profile then holds.
 * The constructor builds the controls and layout and then calls setOptions, which fills the
 * controls, sets which ones are enabled and saves to the profile. updateGraph reads the achromatic
 * and chromatic Black curves back from the profile through getPoints and hands them to
 * ICCOptionsGraph. actionPerformed and stateChanged update single fields, save, and redraw. accept
 * collects the remaining control values, checks the chosen name against existing files, saves, and
 * sets the flag that callers read through okPressed() before calling getOptions().
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.CollapsiblePanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.OnyxICCOptions;
import onyx.mediamanager.utils.SortablePoint;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Dialog box for selecting ICC options */
@LanguageResourceKey("mediamanager/controls")
public class OnyxICCOptionsDlg
	extends BasicDialog
	implements ChangeListener, DocumentListener, CollapsiblePanel.CollapseListener, DialogListener
{
	/** Profile the options are saved to */
	private Profile profile;
	/** Working copy of options */
	private OnyxICCOptions options;

	/** Hifi controls turned on?  */
	private boolean hifiMode;

	/**
	 * The achromatic start, limit and generation labels get no text here; updateGCRType sets it
	 * later, switching between black wording and CMY-gray wording.
	 */
	private JLabel nameLabel, startBlackAchLabel, blackInkLimitAchLabel, blackTypeAchLabel,
				   gcrTypeLabel, endCMYLabel, blackTypeChLabel,
				   startBlackChLabel, blackInkLimitChLabel, inkLimitLabel;
	private FileNameTextField nameField;
	private IntegerEdit startBlackAchSpinner, blackInkLimitAchSpinner, endCMYSpinner,
						startBlackChSpinner, blackInkLimitChSpinner, hifiTransitionSpinner;
	/**
	 * Each of these two combos holds seven entries in the same order, and the stored blackTypeAch
	 * and blackTypeCh values are indexes into them; entry 6 of the achromatic combo is swapped
	 * between "no K" and "no CMY" by updateAchKCtrls.
	 */
	private JComboBox<String> blackTypeAchCombo, blackTypeChCombo;
	private JComboBox<String> gcrTypeCombo;
	/**
	 * Its minimum follows blackInkLimitAch and its maximum is 100 per colour, so four inks give a
	 * range that ends at 400%.
	 */
	private JSlider totalInkLimitSlider;

	/**
	 * Show the pointer position over the graph; setMousePos fills them in and clearMousePos
	 * empties them.
	 */
	private StaticLabel xLabel, yLabel;
	private ICCOptionsGraph graph;

	private JComboBox<String> gamutCombo, relativeGamutCombo;

	private JCheckBox mappingRange, rgbHueCompensation, applyMappingRelative;
	private JSpinner mappingRangeFactor;
	private JSlider saturationSlider;
	private JComboBox<String> tableSizeCombo, profileVersionCombo;

	/**
	 * The last entry opens a file chooser for a custom spectral file; this index is compared
	 * against getItemCount() - 1 in several places, so the custom entry must stay last.
	 */
	private JComboBox<String> lightSourceCombo;
	/** A cache for automatically switching back to the previous selection when
	 *  Illegitimate files are opened.
	 */
	private int currentLightSourceIndex;
	/**
	 * profileSizeCB, balanceCB and inkSepsCB have no listeners; their states are read only in
	 * accept.
	 */
	private JCheckBox profileSizeCB, balanceCB, improveCB, inkSepsCB;

	/**
	 * Becomes true only at the end of a completed accept, so a cancel or a rejected name leaves it
	 * false.
	 */
	private boolean okPressed = false;

	/** Create the dialog box
	 *  @param parent The parent
	 *  @param inProfile Working profile
	 *  @param inOptions The options to update
	 *  @param showName Do we need to ask for the profile name
	 *  @param mode Whether the HiFi separation controls are shown
	 */
	public OnyxICCOptionsDlg(Component parent, Profile inProfile, OnyxICCOptions inOptions,
		boolean showName, boolean mode)
	{
		super(parent, true);

		profile = inProfile;
		hifiMode = mode;
		setTitle(getString("build_options"));
		setIconsOnButtons(false);
		setAcceptVisible(true);
		// Accept starts disabled; validateName, called from setOptions and from every name edit,
		// decides when it is turned on.
		enableAcceptButton(false);
		setCancelVisible(true);
		setDefaultButton(0);
		// accept and cancel call dispose themselves, which lets accept return and keep the dialog
		// open when the name is refused.
		setDisposeOnAction(false);
		setListener(this);
		setResizable(true);
		setHelpVisible(true);

		nameLabel = new JLabel(getString("name_colon"));
		nameField = new FileNameTextField(25, 0);
		// Every insert, remove or change in the name text goes to validateName through the
		// DocumentListener methods below.
		nameField.getDocument().addDocumentListener(this);

		// The label width is the larger of the black and the CMY-gray wording, so the layout does
		// not shift when updateGCRType swaps the text.
		Dimension size1 = new JLabel(getString("start_cmy_gray")).getPreferredSize();
		Dimension size2 = new JLabel(getString("start_black")).getPreferredSize();
		startBlackAchLabel = new JLabel();
		startBlackAchLabel.setPreferredSize(new Dimension(Math.max(size1.width, size2.width),
			Math.max(size1.height, size2.height)));
		startBlackAchSpinner = new IntegerEdit(0, 0, 100, 1);
		startBlackAchSpinner.addChangeListener(this);

		size1 = new JLabel(getString("max_cmy_gray")).getPreferredSize();
		size2 = new JLabel(getString("max_black")).getPreferredSize();
		blackInkLimitAchLabel = new JLabel();
		blackInkLimitAchLabel.setPreferredSize(new Dimension(Math.max(size1.width, size2.width),
			Math.max(size1.height, size2.height)));
		blackInkLimitAchSpinner = new IntegerEdit(0, 0, 100, 1);
		blackInkLimitAchSpinner.addChangeListener(this);

		size1 = new JLabel(getString("black_generation")).getPreferredSize();
		size2 = new JLabel(getString("cmy_gray_generation")).getPreferredSize();
		blackTypeAchLabel = new JLabel();
		blackTypeAchLabel.setPreferredSize(new Dimension(Math.max(size1.width, size2.width),
			Math.max(size1.height, size2.height)));
		blackTypeAchCombo = new JComboBox<String>();
		blackTypeAchCombo.addItem(getString("max"));
		blackTypeAchCombo.addItem(getString("high"));
		blackTypeAchCombo.addItem(getString("moderate"));
		blackTypeAchCombo.addItem(getString("medium"));
		blackTypeAchCombo.addItem(getString("low"));
		blackTypeAchCombo.addItem(getString("skeleton"));
		blackTypeAchCombo.addItem(getString("no_k"));
		// Selection changes arrive in actionPerformed, which saves only when the index differs
		// from the stored one.
		blackTypeAchCombo.addActionListener(this);

		gcrTypeLabel = new JLabel(getString("gcr_type"));
		gcrTypeCombo = new JComboBox<String>();
		gcrTypeCombo.addItem(getString("gcr_type_gcr"));
		gcrTypeCombo.addItem(getString("gcr_type_ucr"));
		gcrTypeCombo.addItem(getString("gcr_type_gcrplus"));
		gcrTypeCombo.addActionListener(this);

		// Make the GCR type combo box 20 pixels wider than default.
		Dimension currSize = gcrTypeCombo.getPreferredSize();
		// getPreferredSize returns a Dimension that is widened and then set back, fixing the combo
		// 20 pixels wider than its natural size.
		currSize.width += 20;
		gcrTypeCombo.setPreferredSize(currSize);

		endCMYLabel = new JLabel(getString("end_cmy"));
		endCMYSpinner = new IntegerEdit(0, 0, 100, 1);
		endCMYSpinner.addChangeListener(this);

		startBlackChLabel = new JLabel(getString("start_black"));
		blackInkLimitChLabel = new JLabel(getString("max_black"));
		blackTypeChLabel = new JLabel(getString("black_generation"));

		startBlackChSpinner = new IntegerEdit(0, 0, 100, 1);
		startBlackChSpinner.addChangeListener(this);
		blackInkLimitChSpinner = new IntegerEdit(0, 0, 100, 1);
		blackInkLimitChSpinner.addChangeListener(this);
		blackTypeChCombo = new JComboBox<String>();
		blackTypeChCombo.addItem(getString("max"));
		blackTypeChCombo.addItem(getString("high"));
		blackTypeChCombo.addItem(getString("moderate"));
		blackTypeChCombo.addItem(getString("medium"));
		blackTypeChCombo.addItem(getString("low"));
		blackTypeChCombo.addItem(getString("skeleton"));
		blackTypeChCombo.addItem(getString("no_k"));
		blackTypeChCombo.addActionListener(this);

		// The range set here is provisional; setOptions resets both the minimum and the maximum
		// from the options.
		totalInkLimitSlider = new JSlider(inOptions.blackInkLimitAch, 400);
		totalInkLimitSlider.addChangeListener(this);
		inkLimitLabel = new JLabel();

		// No listener is attached; the HiFi transition value is copied into options.hifiStart only
		// in accept.
		hifiTransitionSpinner = new IntegerEdit(0, 0, 80, 1);

		xLabel = new StaticLabel();
		yLabel = new StaticLabel();
		graph = new ICCOptionsGraph(this);

		// The gamut combos have no listeners; their item order must match the gamutMapping and
		// relativeGamutMapping indexes that setOptions selects and accept stores.
		gamutCombo = new JComboBox<String>();
		gamutCombo.addItem(getString("classic"));
		gamutCombo.addItem(getString("more_lightness_preserving"));
		gamutCombo.addItem(getString("enhanced_color"));
		gamutCombo.addItem(getString("vivid_color"));

		relativeGamutCombo = new JComboBox<String>();
		relativeGamutCombo.addItem(getString("relative_classic"));
		relativeGamutCombo.addItem(getString("relative_more_chroma"));

		mappingRange = new JCheckBox(getString("mapping_range"));
		mappingRange.addActionListener(this);

		// The model starts at 0.5 and allows 0.0 to 1.0 in steps of 0.01; the overridden editor
		// shows two decimals, for example 0.75.
		mappingRangeFactor = new JSpinner(new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01))
		{
			private static final long serialVersionUID = -7545894036807533062L;
			protected JComponent createEditor(SpinnerModel model)
			{
				return new JSpinner.NumberEditor(this, "0.00");
			}
		};

		Dimension size;
		size = mappingRangeFactor.getPreferredSize();
		// Only the width is forced, to 50 pixels; the height is kept from the spinner's own
		// preferred size.
		size.setSize(50, size.getHeight());
		mappingRangeFactor.setPreferredSize(size);

		rgbHueCompensation = new JCheckBox(getString("rgb_hue_compensation"));
		rgbHueCompensation.addActionListener(this);

		applyMappingRelative = new JCheckBox(getString("apply_mapping_relative"));
		applyMappingRelative.addActionListener(this);

		// The three positions 0, 1 and 2 are stored directly as saturationFactor; snapping to
		// ticks keeps the value an integer position under its label.
		saturationSlider = new JSlider(0, 2);
		saturationSlider.setMajorTickSpacing(1);
		saturationSlider.setPaintTicks(true);
		saturationSlider.addChangeListener(this);

		Hashtable<Number, JLabel> labels = new Hashtable<Number, JLabel>();

		labels.put(0, new JLabel(getString("saturation_none")));
		labels.put(1, new JLabel(getString("saturation_more")));
		labels.put(2, new JLabel(getString("saturation_most")));
		saturationSlider.setLabelTable(labels);
		saturationSlider.setPaintLabels(true);
		saturationSlider.setSnapToTicks(true);


		tableSizeCombo = new JComboBox<String>();
		tableSizeCombo.addItem(getString("33_grid_points"));
		tableSizeCombo.addItem(getString("41_grid_points"));

		profileVersionCombo = new JComboBox<String>();
		profileVersionCombo.addItem(getString("version2x"));
		profileVersionCombo.addItem(getString("version4x"));

		// Don't translate the names of the light sources here.
		lightSourceCombo = new JComboBox<String>();
		// The order of these entries gives the viewLightSource index, so inserting an entry would
		// shift every stored selection.
		lightSourceCombo.addItem("A");
		lightSourceCombo.addItem("C");
		lightSourceCombo.addItem("D50");
		lightSourceCombo.addItem("D65");
		lightSourceCombo.addItem("D93");
		lightSourceCombo.addItem("F1");
		lightSourceCombo.addItem("F2");
		lightSourceCombo.addItem("F3");
		lightSourceCombo.addItem("F4");
		lightSourceCombo.addItem("F5");
		lightSourceCombo.addItem("F6");
		lightSourceCombo.addItem("F7");
		lightSourceCombo.addItem("F8");
		lightSourceCombo.addItem("F9");
		lightSourceCombo.addItem("F10");
		lightSourceCombo.addItem("F11");
		lightSourceCombo.addItem("F12");
		lightSourceCombo.addItem(getString("custom"));
		lightSourceCombo.addActionListener(this);

		profileSizeCB = new JCheckBox(getString("use_large_input"));
		balanceCB = new JCheckBox(getString("balance_cmy_gray"));

		improveCB = new JCheckBox(getString("improve_interpolation"));
		improveCB.addActionListener(this);

		inkSepsCB = new JCheckBox(getString("generate_ink_seps"));

		// root becomes the dialog's content through setView; every panel below is nested inside
		// it.
		JPanel root = new JPanel();
		root.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		root.setLayout(new StackedBorderLayout(5, 5));
		setView(root);

		// PANELS

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout());

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new StackedBorderLayout());

		JPanel namePanel = new JPanel();
		namePanel.setLayout(new StackedBorderLayout(10, 10));

		JPanel achromaticPanel = new JPanel();
		achromaticPanel.setLayout(new StackedBorderLayout());
		achromaticPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("achromatic_black_generation")),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel chromaticPanel = new JPanel();
		chromaticPanel.setLayout(new StackedBorderLayout());
		chromaticPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("chromatic_black_generation")),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel hifiPanel = new JPanel();
		hifiPanel.setLayout(new StackedBorderLayout());
		hifiPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("hifi_separation")),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new StackedBorderLayout());

		// This dialog listens for collapse and expand so that it can repack to the new height.
		CollapsiblePanel otherOptions = new CollapsiblePanel(getString("other_options"));
		otherOptions.addCollapseListener(this);
		JPanel otherPanel = otherOptions.getContentPane();
		otherPanel.setLayout(new StackedBorderLayout());

		JPanel gamutPanel = new JPanel();
		gamutPanel.setLayout(new StackedBorderLayout());
		gamutPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("gamut_mapping")),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel chromaPanel = new JPanel();
		chromaPanel.setLayout(new StackedBorderLayout());
		chromaPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("chroma_boost")),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// NAME PANEL

		namePanel.add(nameLabel, "West");
		namePanel.add(nameField, "West");

		// ACHROMATIC PANEL

		JPanel achStartPanel = new JPanel();
		achStartPanel.setLayout(new StackedBorderLayout());
		achStartPanel.add(startBlackAchLabel, "North");
		achStartPanel.add(startBlackAchSpinner, "NorthLeft");

		JPanel achLimitPanel = new JPanel();
		achLimitPanel.setLayout(new StackedBorderLayout());
		achLimitPanel.add(blackInkLimitAchLabel, "North");
		achLimitPanel.add(blackInkLimitAchSpinner, "NorthLeft");

		JPanel achSpinnersPanel = new JPanel();
		achSpinnersPanel.setLayout(new StackedBorderLayout(10, 10));
		achSpinnersPanel.add(achStartPanel, "West");
		achSpinnersPanel.add(achLimitPanel, "West");


		JPanel gcrPanel = new JPanel();
		gcrPanel.setLayout(new StackedBorderLayout());
		gcrPanel.add(gcrTypeLabel, "North");
		gcrPanel.add(gcrTypeCombo, "NorthLeft");

		JPanel endCMYPanel = new JPanel();
		endCMYPanel.setLayout(new StackedBorderLayout());
		endCMYPanel.add(endCMYLabel, "North");
		endCMYPanel.add(endCMYSpinner, "NorthLeft");

		JPanel gcrSpinnersPanel = new JPanel();
		gcrSpinnersPanel.setLayout(new StackedBorderLayout(10, 10));
		gcrSpinnersPanel.add(gcrPanel, "West");
		gcrSpinnersPanel.add(endCMYPanel, "West");

		achromaticPanel.add(blackTypeAchLabel, "North");
		achromaticPanel.add(blackTypeAchCombo, "North");
		achromaticPanel.add(Box.createVerticalStrut(10), "North");
		achromaticPanel.add(achSpinnersPanel, "North");
		achromaticPanel.add(Box.createVerticalStrut(10), "North");
		achromaticPanel.add(gcrSpinnersPanel, "North");

		// CHROMATIC PANEL

		JPanel chStartPanel = new JPanel();
		chStartPanel.setLayout(new StackedBorderLayout());
		chStartPanel.add(startBlackChLabel, "North");
		chStartPanel.add(startBlackChSpinner, "NorthLeft");

		JPanel chLimitPanel = new JPanel();
		chLimitPanel.setLayout(new StackedBorderLayout());
		chLimitPanel.add(blackInkLimitChLabel, "North");
		chLimitPanel.add(blackInkLimitChSpinner, "NorthLeft");

		JPanel chSpinnersPanel = new JPanel();
		chSpinnersPanel.setLayout(new StackedBorderLayout(10, 10));
		chSpinnersPanel.add(chStartPanel, "West");
		chSpinnersPanel.add(chLimitPanel, "West");

		chromaticPanel.add(blackTypeChLabel, "North");
		chromaticPanel.add(blackTypeChCombo, "North");
		chromaticPanel.add(Box.createVerticalStrut(10), "North");
		chromaticPanel.add(chSpinnersPanel, "North");

		// GRAPH PANEL

		JPanel coordsPanel = new JPanel();
		// Two rows by two columns: the captions on the first row, and the live X and Y values
		// under them.
		coordsPanel.setLayout(new GridLayout(2, 2, 10, 0));
		coordsPanel.add(new JLabel(getString("x_pos")));
		coordsPanel.add(new JLabel(getString("y_pos")));
		coordsPanel.add(xLabel);
		coordsPanel.add(yLabel);

		graphPanel.add(coordsPanel, "NorthCenter");
		graphPanel.add(Box.createVerticalStrut(5), "North");
		graphPanel.add(graph, "NorthCenter");

		// GAMUT PANEL

		gamutPanel.add(new JLabel(getString("mapping_method")), "North");
		gamutPanel.add(gamutCombo, "North");
		gamutPanel.add(Box.createVerticalStrut(10), "North");

		gamutPanel.add(new JLabel(getString("relative_mapping_method")), "North");
		gamutPanel.add(relativeGamutCombo, "North");
		gamutPanel.add(Box.createVerticalStrut(10), "North");

		JPanel rangePanel = new JPanel();
		rangePanel.setLayout(new StackedBorderLayout());
		// The second layout replaces the first, leaving a 5-pixel gap between the checkbox and the
		// factor spinner.
		rangePanel.setLayout(new StackedBorderLayout(5, 5));
		rangePanel.add(mappingRange, "West");
		rangePanel.add(mappingRangeFactor, "West");

		chromaPanel.add(rangePanel, "North");
		chromaPanel.add(rgbHueCompensation, "North");

		JPanel saturationPanel = new JPanel();
		saturationPanel.setLayout(new StackedBorderLayout());
		saturationPanel.add(new JLabel(getString("saturation_boost")), "North");
		saturationPanel.add(saturationSlider, "North");
		chromaPanel.add(saturationPanel, "North");

		gamutPanel.add(chromaPanel, "North");

		rightPanel.add(gamutPanel, "North");

		// HIFI PANEL

		hifiPanel.add(new JLabel(getString("hifi_transition")), "North");
		hifiPanel.add(hifiTransitionSpinner, "West");
		hifiPanel.add(Box.createHorizontalStrut(5), "West");
		hifiPanel.add(new JLabel("%"), "West");

		// The HiFi panel is added only in HiFi mode, but accept still reads hifiTransitionSpinner
		// in either mode, so the value from setOptions is passed through unchanged.
		if (hifiMode)
		{
			rightPanel.add(hifiPanel, "North");
		}

		// OTHER OPTIONS PANEL

		JPanel lightPanel = new JPanel();
		lightPanel.setLayout(new StackedBorderLayout());
		lightPanel.add(new JLabel(getString("viewing_light_source")), "North");
		lightPanel.add(lightSourceCombo, "North");

		lightPanel.add(Box.createVerticalStrut(10), "North");

		lightPanel.add(new JLabel(getString("icc_profile_version")), "North");
		lightPanel.add(profileVersionCombo, "North");

		lightPanel.add(Box.createVerticalStrut(10), "North");

		JPanel profileSizePanel = new JPanel();
		profileSizePanel.setLayout(new StackedBorderLayout());
		profileSizePanel.add(Box.createVerticalStrut(16), "North");

		profileSizePanel.add(profileSizeCB, "North");

		profileSizePanel.add(Box.createVerticalStrut(14), "North");

		profileSizePanel.add(balanceCB, "North");

		JPanel improvePanel = new JPanel();
		improvePanel.setLayout(new StackedBorderLayout());

		improvePanel.add(Box.createVerticalStrut(16), "North");
		improvePanel.add(improveCB, "North");

		improvePanel.add(Box.createVerticalStrut(14), "North");
		improvePanel.add(inkSepsCB, "North");

		JPanel tableInkPanel = new JPanel();
		tableInkPanel.setLayout(new StackedBorderLayout());
		tableInkPanel.add(new JLabel(getString("table_size")), "North");
		tableInkPanel.add(tableSizeCombo, "North");

		tableInkPanel.add(Box.createVerticalStrut(10), "North");

		tableInkPanel.add(new JLabel(getString("total_ink_limit")), "North");
		tableInkPanel.add(totalInkLimitSlider, "North");
		tableInkPanel.add(inkLimitLabel, "NorthRight");

		otherPanel.add(Box.createHorizontalStrut(8), "West");
		otherPanel.add(lightPanel, "West");
		otherPanel.add(Box.createHorizontalStrut(16), "West");
		otherPanel.add(profileSizePanel, "West");

		otherPanel.add(Box.createHorizontalStrut(12), "West");
		otherPanel.add(improvePanel, "West");

		otherPanel.add(Box.createHorizontalStrut(16), "West");
		otherPanel.add(tableInkPanel, "West");

		// BLACK GENERATION CONTROLS PANEL

		JPanel blackGenControlsPanel = new JPanel();
		blackGenControlsPanel.setLayout(new StackedBorderLayout());
		blackGenControlsPanel.add(Box.createVerticalStrut(5), "North");
		blackGenControlsPanel.add(achromaticPanel, "North");

		blackGenControlsPanel.add(Box.createVerticalStrut(20), "North");
		blackGenControlsPanel.add(chromaticPanel, "North");

		blackGenControlsPanel.add(Box.createVerticalStrut(5), "North");

		// BLACK GENERATION PANEL

		JPanel blackGenerationPanel = new JPanel();
		blackGenerationPanel.setBorder(BorderFactory.createTitledBorder(getString("black_generation_pannel")));
		blackGenerationPanel.setLayout(new StackedBorderLayout(5, 5));
		blackGenerationPanel.add(blackGenControlsPanel, "West");

		blackGenerationPanel.add(graphPanel, "Center");

		// MAIN

		if (showName)
		{
			mainPanel.add(namePanel, "North");
			mainPanel.add(Box.createVerticalStrut(10), "North");
		}

		mainPanel.add(blackGenerationPanel, "Center");
		mainPanel.add(rightPanel, "East");

		root.add(mainPanel, "North");
		root.add(otherOptions, "North");

		// Must follow the construction of every control, because setOptions sets values and
		// enabled states on all of them and then draws the graph.
		setOptions(inOptions);

		updateGCRType();

		updateGraph();

		// The chroma boost factor is visible only while chroma boost is ticked, and improved
		// interpolation is locked while it is ticked; actionPerformed keeps the same rule
		// afterwards.
		mappingRangeFactor.setVisible(mappingRange.isSelected());
		improveCB.setEnabled(!mappingRange.isSelected());
	}

	/**
	 * Stores a clone in the field and then fills the controls from the options; inside this method
	 * the parameter hides the field, so a plain "options" means the caller's object.
	 */
	private void setOptions(OnyxICCOptions options)
	{
		this.options = options.clone();

		totalInkLimitSlider.setMaximum(100 * options.colors);

		// Without multiColor, more than four colours are treated as four, for example six becomes
		// four.
		if (options.colors > 4 && !options.multiColor)
			options.colors = 4;

		// With five, six or seven colours the large input profile option is turned off.
		switch (options.colors)
		{
		case 5:
		case 6:
		case 7:
			profileSizeCB.setEnabled(false);
			break;
		default:
			profileSizeCB.setEnabled(true);
			break;
		}

		// Ink separations can be chosen only for multicolour sets of more than three inks with no
		// spot colours selected; when spot colours are selected, dynamic separation is forced on
		// and the checkbox stays disabled.
		inkSepsCB.setEnabled(false);
		if (options.colors > 3 && options.multiColor)
		{
			if (options.selectedSpotColors == 0)
				inkSepsCB.setEnabled(true);
			else
				options.dynamicInkSeparation = true;
		}

		nameField.setEnabled(!options.readOnly);
		nameLabel.setEnabled(!options.readOnly);
		// A null name leaves the field empty, so once the dialog is showing, validateName keeps
		// accept disabled until a name is typed.
		if (options.name != null)
		{
			String channelName = options.name;
			// The localized "custom" name is shown in brackets; accept treats both forms as an
			// unchanged name and asks for a new one.
			if (channelName.equals(getString("custom")))
				channelName = "[ " + channelName + " ]";
			nameField.setText(channelName);
			// The whole name is selected so that typing replaces it.
			nameField.setSelectionStart(0);
			nameField.setSelectionEnd(channelName.length());
		}

		startBlackAchSpinner.setValue(options.startBlackAch);
		blackInkLimitAchSpinner.setValue(options.blackInkLimitAch);

		// setCombo falls back to the first entry and logs a warning when the stored index is out
		// of range.
		setCombo(blackTypeAchCombo, options.blackTypeAch, "BlackTypeAch");

		setCombo(gcrTypeCombo, options.gcrType, "GcrType");

		endCMYSpinner.setValue(options.endCMY);
		startBlackChSpinner.setValue(options.startBlackCh);
		blackInkLimitChSpinner.setValue(options.blackInkLimitCh);

		setCombo(blackTypeChCombo, options.blackTypeCh, "BlackTypeCh");

		// Each JSlider range or value change fires stateChanged, which rewrites
		// totalInkLimitScalar and totalInkLimit in the field from the current value and maximum.
		totalInkLimitSlider.setMinimum(options.blackInkLimitAch);
		int numColors = options.selectedColors;
		if (numColors == 0)
			numColors = options.colors;
		// Example: six colours without multiColor give a maximum of 600, so a scalar of 0.5 sets
		// 300; the maximum then drops to 400 and 300 still fits, while a scalar of 0.8 (480) would
		// be clamped to 400.
		totalInkLimitSlider.setValue((int)Math.round(totalInkLimitSlider.getMaximum() * options.totalInkLimitScalar));
		totalInkLimitSlider.setMaximum(100 * numColors);

		setCombo(tableSizeCombo, options.tableSize, "TableSize");

		setCombo(profileVersionCombo, options.iccProfileVersion, "ProfileVersion");

		// These two indexes are set without setCombo's fallback; JComboBox throws
		// IllegalArgumentException for an index past its items.
		gamutCombo.setSelectedIndex(options.gamutMapping);
		relativeGamutCombo.setSelectedIndex(options.relativeGamutMapping);
		mappingRange.setEnabled(!options.improvedInterpolation);
		mappingRange.setSelected(options.chromaBoost);
		mappingRangeFactor.setValue(options.chromaBoostFactor);
		rgbHueCompensation.setSelected(options.rgbHueCompensation);
		saturationSlider.setValue(options.saturationFactor);

		hifiTransitionSpinner.setValue(options.hifiStart);

		// The listener is detached so that selecting the custom entry here does not open the file
		// chooser.
		lightSourceCombo.removeActionListener(this);
		// A stored custom selection with no spectral data falls back to index 0, the first light
		// source.
		if (options.viewLightSource == lightSourceCombo.getItemCount() - 1 &&
			(options.customLightSource == null || options.customLightSource.length() == 0))
			options.viewLightSource = 0;
		// Remembers the accepted selection so that a cancelled or invalid custom file can restore
		// it.
		currentLightSourceIndex = options.viewLightSource;
		lightSourceCombo.setSelectedIndex(options.viewLightSource);
		lightSourceCombo.addActionListener(this);

		profileSizeCB.setSelected(options.inputProfileSize);
		balanceCB.setSelected(options.balanceCMYGray);
		improveCB.setSelected(options.improvedInterpolation);
		mappingRange.setEnabled(!options.improvedInterpolation);
		inkSepsCB.setSelected(options.dynamicInkSeparation);

		// updateAchKCtrls runs first and enables or disables by entry 6; enableControls then
		// switches controls off again when there are not enough process inks.
		updateAchKCtrls();
		enableControls();
		updateGCRType();
		validateName();
		mappingRangeFactor.setVisible(mappingRange.isSelected());
		improveCB.setEnabled(!mappingRange.isSelected());

		hifiTransitionSpinner.setValue(options.hifiStart);

		// Saving before updateGraph lets the graph read curves that match the values just loaded.
		options.saveToProfile(profile);
		updateGraph();
	}

	// Set the combo box with a default if it can't find what we want
	private void setCombo(JComboBox<String> cb, int index, String name)
	{
		// Negative indexes and indexes past the last item both count as missing, for example 3 in
		// the two-item table size combo.
		if ((index < 0) || (index >= cb.getItemCount()))
		{
			ErrorLog.getInstance().logWarning("cannot find index specified for combo " + name);
			cb.setSelectedIndex(0);
		}
		else
		{
			cb.setSelectedIndex(index);
		}
	}

	private void enableControls()
	{
		// Needs at least four non-spot inks: six colours with three spot colours give 3, so every
		// black-generation control is disabled.
		boolean spot = (options.colors - options.spotColors) > 3;
		// The amount controls stay off for "no K" / "no CMY" (item 6), as updateAchKCtrls set them.
		boolean amounts = spot && blackTypeAchCombo.getSelectedIndex() != 6;
		blackTypeAchCombo.setEnabled(spot);
		startBlackAchSpinner.setEnabled(amounts);
		blackInkLimitAchSpinner.setEnabled(amounts);
		gcrTypeCombo.setEnabled(spot);
		endCMYSpinner.setEnabled(amounts);
		startBlackChSpinner.setEnabled(spot);
		blackInkLimitChSpinner.setEnabled(spot);
		blackTypeChCombo.setEnabled(spot);
		// balanceCB is cleared and disabled here, and nothing in this class enables it again.
		if (!spot)
		{
			balanceCB.setSelected(false);
			balanceCB.setEnabled(false);
		}
	}

	/** Get the current options */
	public OnyxICCOptions getOptions()
    {
	    // After accept this holds every collected value; after cancel it holds only what the
	    // listeners had stored.
	    return options;
    }

	/** Update the graph position label */
	public void setMousePos(long x, long y)
	{
		// Both values get a percent sign; StaticLabel keeps the width fixed as the numbers change.
		xLabel.setText(x + "%");
		yLabel.setText(y + "%");
	}

	/** Clear the graph position label */
	public void clearMousePos()
	{
		xLabel.setText("");
		yLabel.setText("");
	}

	/** Did the user press OK? */
	public boolean okPressed()
	{
		return okPressed;
	}

	/** Update the options and accept the dialog */
	public void accept()
	{
		// The name counts as unchanged when it is the localized "custom" text, with or without the
		// brackets that setOptions adds.
		final String customName = getString("custom");
		boolean changed = !nameField.getText().equals(customName) &&
						  !nameField.getText().equals("[ " + customName + " ]");
		// A read-only set or an unchanged name forces a new name through NewICCNameDialog;
		// cancelling that dialog ends accept and leaves this dialog open.
		if ((options.readOnly || !changed) && nameField.isShowing())
		{
			NewICCNameDialog dlg = new NewICCNameDialog(getDialog());
			dlg.setVisible(true);
			if (!dlg.okPressed())
				return;
			options.name = dlg.getICCName();
			options.id = options.name;
		}
		else if (nameField.isShowing())
		{
			// Names are compared as file names with ".xml" added and case ignored, so renaming
			// "Proof" to "proof" skips the duplicate check.
			String oldName = options.name + ".xml";

			String newName = nameField.getText() + ".xml";
			if (newName.compareToIgnoreCase(oldName) != 0)
			{
				// need to verify the name is not a duplicate.
				File parentFile = new File(ICCOptions.path);
				if (parentFile.exists())
				{
					boolean bDupName = false;
					File[] files = parentFile.listFiles();
					if (files != null)
					{
						for (int i = 0; i < files.length; i++)
						{
							if (newName.compareToIgnoreCase(files[i].getName()) == 0)
							{
								// duplicate
								MessageDialog messageDlg = new MessageDialog(getDialog(), getString("icc_name_duplicate"), "", MessageDialog.ERROR_MESSAGE);
								messageDlg.setVisible(true);

								bDupName = true;
								break;
							}
						}
					}
					// A duplicate keeps the dialog open with the name selected and focused and
					// options unchanged, so the user can type a new name at once.
					if (bDupName)
					{
						// select the name for convenience
						nameField.setSelectionStart(0);
						nameField.setSelectionEnd(nameField.getText().length());
						nameField.requestFocus();		// set focus on the name text box
						return;
					}
				}
			}
			options.name = nameField.getText();
			options.id = options.name;
		}
		// The set is always writable after accept, even when it began read-only and was saved
		// under a new name.
		options.readOnly = false;

		// Some values are already kept current by listeners, but the gamut, table, light source,
		// checkbox and HiFi values reach options only here.
		options.totalInkLimit = totalInkLimitSlider.getValue();

		options.gamutMapping = gamutCombo.getSelectedIndex();
		options.relativeGamutMapping = relativeGamutCombo.getSelectedIndex();
		options.chromaBoost = mappingRange.isSelected();
		// The cast holds because the spinner model was built from double values.
		options.chromaBoostFactor = (Double)mappingRangeFactor.getValue();
		options.rgbHueCompensation = rgbHueCompensation.isSelected();
		options.saturationFactor = saturationSlider.getValue();

		options.tableSize = tableSizeCombo.getSelectedIndex();
		options.iccProfileVersion = profileVersionCombo.getSelectedIndex();

		// Only the index is stored; any custom spectral data was already put into
		// customLightSource by actionPerformed.
		options.viewLightSource = lightSourceCombo.getSelectedIndex();

		options.inputProfileSize = profileSizeCB.isSelected();
		options.balanceCMYGray = balanceCB.isSelected();
		options.improvedInterpolation = improveCB.isSelected();
		options.dynamicInkSeparation = inkSepsCB.isSelected();

		options.hifiStart = hifiTransitionSpinner.getValue();

		// This final save writes every collected value to the profile before the flag is set and
		// the dialog closes.
		options.saveToProfile(profile);

		okPressed = true;

		dispose();
	}

	/** Close the dialog */
	public void cancel()
	{
		// Only closes the dialog; okPressed stays false, and saves made by the listeners while
		// editing remain in the profile.
		dispose();
	}

	public void help()
	{
		// Without a configured help URL the method does nothing.
		URL url = Customizer.getInstance().getURL("subpage_help_url");
		if (url == null)
			return;

		// If the help URL has a placeholder, fill in the language.
		if (url.getPath().contains("%s"))
		{
			Locale loc = Locale.getDefault();
			try
			{
				url = new URL(url.toString().replace("%s", String.valueOf(LocaleUtilities.getOnyx3Language(loc))));
			}
			catch (MalformedURLException e)
			{
				ErrorLog.getInstance().logError("Unable to parse help URL: " + url.toString());
			}
		}

		// Add the page name.
		try
		{
			// The page path is appended as plain text to whatever the URL ends with, for example a
			// base ending in "/help/en/" gives "/help/en/ICC Profile/Build ICC.htm?...".
			url = new URL(url.toString() + "ICC Profile/Build ICC.htm?SearchType=Stem&Highlight=ICC");
		}
		catch (MalformedURLException e)
		{
			ErrorLog.getInstance().logError("Unable to parse help URL: " + url.toString());
		}
		BrowserControl.displayURL(url);
	}

	/** Update the labels and end CMY controls for the selected GCR type */
	private void updateGCRType()
	{
		// End CMY is hidden first and shown again only for index 2; index 1 switches the
		// achromatic labels to CMY-gray wording.
		endCMYLabel.setVisible(false);
		endCMYSpinner.setVisible(false);
		boolean ucr = false;
		int index = gcrTypeCombo.getSelectedIndex();
		if (index == 1)
			ucr = true;
		else if (index == 2)
		{
			endCMYLabel.setVisible(true);
			endCMYSpinner.setVisible(true);
		}

		startBlackAchLabel.setText(ucr ? getString("start_cmy_gray") : getString("start_black"));
		blackInkLimitAchLabel.setText(ucr ? getString("max_cmy_gray") : getString("max_black"));
		blackTypeAchLabel.setText(ucr ? getString("cmy_gray_generation") : getString("black_generation"));
	}

	/** Update the achromatic controls */
	private void updateAchKCtrls()
	{
		// Inserting at 6 and removing the old entry, which is now at 7, keeps seven entries; if
		// the old entry was selected, the default model moves the selection to the entry before
		// it, the new item 6.
		if (gcrTypeCombo.getSelectedIndex() == 1)
		{
			blackTypeAchCombo.insertItemAt(getString("no_cmy"), 6);
			blackTypeAchCombo.removeItemAt(7);
		}
		else
		{
			blackTypeAchCombo.insertItemAt(getString("no_k"), 6);
			blackTypeAchCombo.removeItemAt(7);
		}

		// Entry 6 means no black (or no CMY for UCR), so the amount labels and spinners have
		// nothing to set and are disabled.
		if (blackTypeAchCombo.getSelectedIndex() == 6) 	// no K / no CMY
		{
			startBlackAchLabel.setEnabled(false);
			startBlackAchSpinner.setEnabled(false);
			blackInkLimitAchLabel.setEnabled(false);
			blackInkLimitAchSpinner.setEnabled(false);
			endCMYLabel.setEnabled(false);
			endCMYSpinner.setEnabled(false);
		}
		else
		{
			startBlackAchLabel.setEnabled(true);
			startBlackAchSpinner.setEnabled(true);
			blackInkLimitAchLabel.setEnabled(true);
			blackInkLimitAchSpinner.setEnabled(true);
			endCMYLabel.setEnabled(true);
			endCMYSpinner.setEnabled(true);
		}
	}

	private void validateName()
	{
		// isShowing is false until the dialog is on screen, so a call made from the constructor
		// always enables accept; after display an empty visible name disables it.
		boolean valid = nameField.getText().length() > 0 || !nameField.isShowing();
		enableAcceptButton(valid);
	}

	/** Update the graph from the black generation curves stored in the profile */
	private void updateGraph()
	{
		try
		{
			// Only swatch 0 is read; an empty or missing XML string passes an empty list, which
			// clears the graph.
			String xml = profile.getSwatchSpecialInfo(0);
			ArrayList<ArrayList<SortablePoint>> curves = new ArrayList<ArrayList<SortablePoint>>();
			if ((xml != null) && (xml.length() > 0))
			{
				Node node;
				Document doc = XMLUtil.loadXML(xml);
				NodeList result = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Achromatic/Black");
				// The achromatic curve is added first and the chromatic second; if one node is
				// missing, the other takes the first position in the list.
				if (result.getLength() > 0)
				{
					node = result.item(0);
					if (node != null)
					{
						ArrayList<SortablePoint> points = getPoints(node);
						Collections.sort(points);
						curves.add(points);
					}
				}
				result = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Chromatic/Black");
				if (result.getLength() > 0)
				{
					node = result.item(0);
					if (node != null)
					{
						ArrayList<SortablePoint> points = getPoints(node);
						Collections.sort(points);
						curves.add(points);
					}
				}
			}
			graph.updateGraph(curves);
		}
		catch (ColorProcessException e)
		{
			// On either error the graph is left as it was.
			e.printStackTrace();
		}
		catch (XMLParsingException e)
		{
			ErrorLog.getInstance().logError("Could not parse the ICC options");
			e.printStackTrace();
		}
	}

	/**
	 * Collects one point per child element whose name starts with "R", taking its "x" and "y"
	 * attributes in document order.
	 */
	private ArrayList<SortablePoint> getPoints(Node node)
	{
		ArrayList<SortablePoint> points = new ArrayList<SortablePoint>();
		Node child;
		double x, y;
		NamedNodeMap nnm;
		String value;
		NodeList children = node.getChildNodes();
		for (int k = 0; k < children.getLength(); k++)
		{
			child = children.item(k);
			if ((child.getNodeType() == Node.ELEMENT_NODE) && child.getNodeName().startsWith("R"))
			{
				// Both coordinates reset to 0 for each element, so a missing attribute gives 0.
				x = 0;
				y = 0;

				nnm = child.getAttributes();
				child = nnm.getNamedItem("x");
				if (child != null)
				{
					value = child.getNodeValue();
					// Commas become dots to accept decimal commas, so "12,5" parses as 12.5; text
					// that still fails to parse is logged and read as 0.
					value = value.replaceAll(",", ".");
					if (value != null)
					{
						try
						{
							x = Double.valueOf(value.replaceAll(",", "."));
						}
						catch (NumberFormatException nfe)
						{
							ErrorLog.getInstance().logError(nfe.getMessage());
							x = 0;
						}
					}
				}
				child = nnm.getNamedItem("y");
				if (child != null)
				{
					value = child.getNodeValue();
					value = value.replaceAll(",", ".");
					if (value != null)
					{
						try
						{
							y = Double.valueOf(value.replaceAll(",", "."));
						}
						catch (NumberFormatException nfe)
						{
							ErrorLog.getInstance().logError(nfe.getMessage());
							y = 0;
						}
					}
				}
				points.add(new SortablePoint(x, y));
			}
		}
		return points;
	}

	@Override
    public void actionPerformed(ActionEvent event)
	{
		// Each branch acts only when the control differs from the stored value, so setting a
		// control to its current value does not save again.
		if (event.getSource().equals(blackTypeAchCombo))
		{
			if (blackTypeAchCombo.getSelectedIndex() != options.blackTypeAch)
			{
				options.blackTypeAch = blackTypeAchCombo.getSelectedIndex();
				options.saveToProfile(profile);
				updateGraph();
				updateAchKCtrls();
			}
		}
		else if (event.getSource().equals(gcrTypeCombo))
		{
			if (gcrTypeCombo.getSelectedIndex() != options.gcrType)
			{
				options.gcrType = gcrTypeCombo.getSelectedIndex();
				options.saveToProfile(profile);
				updateGCRType();
				updateGraph();
				// Runs after updateGCRType so that entry 6 is renamed to "no CMY" or "no K" for
				// the new type.
				updateAchKCtrls();
			}
		}
		else if (event.getSource().equals(improveCB))
		{
			// Improved interpolation and chroma boost exclude each other: ticking either one
			// disables the other.
			if (improveCB.isSelected() != options.improvedInterpolation)
			{
				options.improvedInterpolation = improveCB.isSelected();
				options.saveToProfile(profile);
				mappingRange.setEnabled(!improveCB.isSelected());
			}
		}
		else if (event.getSource().equals(mappingRange))
		{
			if (mappingRange.isSelected() != options.chromaBoost)
			{
				options.chromaBoost = mappingRange.isSelected();
				options.saveToProfile(profile);
				mappingRangeFactor.setVisible(mappingRange.isSelected());
				improveCB.setEnabled(!mappingRange.isSelected());
			}
		}
		else if (event.getSource().equals(blackTypeChCombo))
		{
			if (blackTypeChCombo.getSelectedIndex() != options.blackTypeCh)
			{
				options.blackTypeCh = blackTypeChCombo.getSelectedIndex();
				options.saveToProfile(profile);
				updateGraph();
			}
		} else if (event.getSource().equals(lightSourceCombo))
		{
			// The last entry lets the user browse for a custom viewing light file.
			if (lightSourceCombo.getSelectedIndex() == lightSourceCombo.getItemCount() - 1)
			{
				// Opening file chooser.
				final JFileChooser chooser = new JFileChooser();
				final FileNameExtensionFilter textFilter = new FileNameExtensionFilter("Spectral Text File (*.spec, *.txt)", "spec", "txt");
				chooser.setFileFilter(textFilter);
				int returnVal = chooser.showOpenDialog(this.getDialog());
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					boolean isTxtValid = false;
					File file = chooser.getSelectedFile();
					try
					{
						ArrayList<Double> range = new ArrayList<Double>();
						FileInputStream fis = new FileInputStream (file);
						BufferedInputStream bis = new BufferedInputStream(fis);
						BufferedReader br = new BufferedReader (new InputStreamReader(bis));
						String line = br.readLine();
						// Only the first line is read, split on each single whitespace character;
						// an empty file yields no values, and a doubled space gives an empty token
						// that fails to parse.
						String[] values = line == null ? new String[0] : line.split("\\s");
						for(int i = 0; i < values.length; i++)
						{
							range.add(Double.valueOf(values[i]));
						}

						// Exactly 36 numbers are needed; they are stored as one space-separated
						// string with a trailing space, so "1.0 2.0" is rejected.
						if(range.size() == 36)
						{
							isTxtValid = true;
							options.customLightSource = "";
							for(Double v : range)
							{
								options.customLightSource += v.toString() + " ";
							}
						}
						br.close();
					}
					catch (FileNotFoundException ex)
					{
						ex.printStackTrace();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				    catch( NumberFormatException nfe ){
				    	nfe.printStackTrace();
				    }

					// An invalid file shows an error and restores the previous entry with the
					// listener detached, so the chooser does not reopen; customLightSource keeps
					// its earlier value.
					if(isTxtValid)
					{
						currentLightSourceIndex = lightSourceCombo.getSelectedIndex();
					} else {
						MessageDialog messageDlg = new MessageDialog("Invalid spectral file!", "", MessageDialog.ERROR_MESSAGE);
						messageDlg.setVisible(true);

						lightSourceCombo.removeActionListener(this);
						lightSourceCombo.setSelectedIndex(currentLightSourceIndex);
						lightSourceCombo.addActionListener(this);
					}

				} else {
					// Cancelling the chooser restores the previous entry in the same way.
					lightSourceCombo.removeActionListener(this);
					lightSourceCombo.setSelectedIndex(currentLightSourceIndex);
					lightSourceCombo.addActionListener(this);
				}
			} else {
				// Choosing a standard light source drops any custom spectral data.
				options.customLightSource = "";
				currentLightSourceIndex = lightSourceCombo.getSelectedIndex();
			}
		} else
			super.actionPerformed(event);
	}

	@Override
    public void stateChanged(ChangeEvent event)
	{
		if (event.getSource().equals(startBlackAchSpinner))
		{
			// The spinner value is compared as an int with the stored field, so only real changes
			// save and redraw.
			if (startBlackAchSpinner.getValue().intValue() != options.startBlackAch)
			{
				options.startBlackAch = startBlackAchSpinner.getValue();
				options.saveToProfile(profile);
				updateGraph();
			}
		}
		else if (event.getSource().equals(blackInkLimitAchSpinner))
		{
			if (blackInkLimitAchSpinner.getValue().intValue() != options.blackInkLimitAch)
			{
				options.blackInkLimitAch = blackInkLimitAchSpinner.getValue();
				// Raising the maximum black also raises the minimum of the total ink slider, and
				// JSlider lifts a lower value up to that minimum.
				totalInkLimitSlider.setMinimum(options.blackInkLimitAch);
				options.saveToProfile(profile);
				updateGraph();
			}
		}
		else if (event.getSource().equals(endCMYSpinner))
		{
			if (endCMYSpinner.getValue().intValue() != options.endCMY)
			{
				options.endCMY = endCMYSpinner.getValue();
				options.saveToProfile(profile);
				updateGraph();
			}
		}
		else if (event.getSource().equals(startBlackChSpinner))
		{
			if (startBlackChSpinner.getValue().intValue() != options.startBlackCh)
			{
				options.startBlackCh = startBlackChSpinner.getValue();
				options.saveToProfile(profile);
				updateGraph();
			}
		}
		else if (event.getSource().equals(blackInkLimitChSpinner))
		{
			if (blackInkLimitChSpinner.getValue().intValue() != options.blackInkLimitCh)
			{
				options.blackInkLimitCh = blackInkLimitChSpinner.getValue();
				options.saveToProfile(profile);
				updateGraph();
			}
		}
		else if (event.getSource().equals(totalInkLimitSlider))
		{
			// Stored as a fraction of the current maximum, for example 320 of 400 gives 0.8;
			// nothing is saved to the profile here, and the label shows "320%".
			int value = totalInkLimitSlider.getValue();
			options.totalInkLimitScalar = (double)value / totalInkLimitSlider.getMaximum();
			options.totalInkLimit = value;
			inkLimitLabel.setText(value + "%");
		}
		else if (event.getSource().equals(saturationSlider))
		{
			// Saved without a graph redraw, since saturation is not part of the black curves.
			if (saturationSlider.getValue() != options.saturationFactor)
			{
				options.saturationFactor = saturationSlider.getValue();
				options.saveToProfile(profile);
			}
		}
	}

	/**
	 * Every kind of document edit runs the same name check.
	 */
	public void changedUpdate(DocumentEvent e)
	{
		validateName();
	}

    public void insertUpdate(DocumentEvent e)
    {
		validateName();
	}

    public void removeUpdate(DocumentEvent e)
    {
		validateName();
    }

	/** Get an internationalized message from the resource file */
	public static String getString(String key)
	{
		// A static lookup, so the constructor and other classes can fetch strings before the
		// dialog exists.
		return ResourceProvider.Factory.getInstance().getString(OnyxICCOptionsDlg.class, key);
	}

	/** Label whose preferred size is fixed to fit "100.00%" */
	class StaticLabel extends JLabel
	{
		private static final long serialVersionUID = 2874135722008942874L;

		/**
		 * Measured once from the sample text "100.00%" before the text is cleared, so the
		 * coordinate labels keep a steady width as values change.
		 */
		private Dimension pSize;
		public StaticLabel()
		{
			super("100.00%");
			pSize = super.getPreferredSize();
			setText("");
		}
		public Dimension getPreferredSize()
		{
			return pSize;
		}
	}

	// CollapsiblePanel listener.
	public void collaped()
	{
		// Repacks so the dialog's size follows the other-options panel when it collapses or
		// expands.
		pack();
	}

	public void expanded()
	{
		pack();
	}
}
