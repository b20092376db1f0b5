/*
 * Builds a Swing form that copies a source page's current job settings into a PresetOptions
 * object, with one checkbox per setting. The constructor creates every control and lays the
 * controls out in titled sub-panels. It then ticks checkboxes and fills the options from the page
 * and source, and only after that fills the read-only summary fields for the first time. Each
 * checkbox click goes through actionPerformed, which copies the matching value from the source or
 * page into the options, or sets it to null, and then rebuilds all summary text. The three sizing
 * choices (normal, fit and crop, fit to page) are kept mutually exclusive by the select methods,
 * which clear each other and reset the sizing mode only when it was their own.
 */
package onyx.preflight.job.presets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.labels.TextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.SourceBorder;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.tiling.TilingPolicy;
import onyx.framework.controls.comboboxes.UnitsComboBox;
import onyx.framework.controls.comboboxes.UnitsComboBox.Units;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.RotateFlip;
import onyx.preflight.job.presets.PresetOptions.Sizing;

@LanguageResourceKey("preflight/presets")
public class PresetOptionsPanel extends JPanel implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 7427357539130822443L;
	/**
	 * Receives every choice the user makes. It is the object handed to the constructor, so the
	 * caller sees each change as it happens, with no separate save step.
	 */
	private PresetOptions presetOptions;
	
	// Sizing Panel //
	private JCheckBox normalSizingCB;
	private JCheckBox fitToPageCB;
	private JCheckBox widthCB;
	private JCheckBox heightCB;
	/**
	 * Units for the normal-sizing width and height. Choosing MAGNIFICATION switches the stored
	 * sizing mode to magnification; any other unit switches it to actual size.
	 */
	private UnitsComboBox unitsCombo;
	/**
	 * Read-only fields that show the page's current width and height in the chosen units.
	 * configureSizing fills them only while the matching checkbox is ticked.
	 */
	private SizedTextField widthTextField;
	private SizedTextField heightTextField;
	private JCheckBox fitAndCropCB;
	/**
	 * Fit-and-crop edits. The short edge is stored as the options width and the long edge as the
	 * height, both in millimetres.
	 */
	private InchEdit shortEdgeEdit;
	private InchEdit longEdgeEdit;
	
	// Finishing Panel //
	private JCheckBox rotateFlipCB;
	/**
	 * Each text field beside a checkbox is a read-only summary. updateFeedbackUI fills it from the
	 * options when its box is ticked and blanks it otherwise.
	 */
	private SizedTextField rotateTextField;
	private JCheckBox copiesCB;
	/**
	 * Stays disabled with a blank display until copiesCB is ticked. stateChanged then writes its
	 * settled value into the options.
	 */
	private IntegerEdit copiesSpinner;
	private JCheckBox tilingCB;
	private SizedTextField tilingTextField;
	
	// Labels and Marks Panel //
	private JCheckBox labelsCB;
	private SizedTextField labelsTextField;
	private JCheckBox bleedCB;
	private SizedTextField bleedTextField;
	private JCheckBox marksCB;
	private SizedTextField marksTextField;
	
	// Color Panel //
	private JCheckBox colorTableCB;
	private SizedTextField colorTableTextField;
	private JCheckBox profilesCB;
	private SizedTextField profilesTextField;
	private JCheckBox colorCorrectionCB;
	private SizedTextField colorCorrectionTextField;
	private JCheckBox colorReplacementsCB;
	private SizedTextField colorReplacementsTextField;
	
	// Other Panel //
	private JCheckBox templatesCB;
	private SizedTextField templatesTextField;
	private JCheckBox variableDataCB;
	private SizedTextField variableDataTextField;
	private JCheckBox weedborderCB;
	private SizedTextField weedborderTextField;

	/**
	 * The page and source are only read here. Each ticked option copies its current value from one
	 * of them.
	 */
	private ISource source;
	private ISourcePage sourcePage;
	
	/**
	 * The order of steps matters. Every control must exist before the create*Panel methods add it,
	 * and setInitialDefaults must fill the options before updateFeedbackUI reads them for each
	 * ticked box.
	 */
	public PresetOptionsPanel(PresetOptions presetOptions, ISource source, ISourcePage sourcePage) {
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.source = source;
		this.sourcePage = sourcePage;
		
		this.presetOptions = presetOptions;
		
		// Create all of the GUI fields //
		fitToPageCB = new JCheckBox(getString("fit_to_page"));
		fitToPageCB.addActionListener(this);
		normalSizingCB = new JCheckBox(getString("normal"));
		normalSizingCB.addActionListener(this);
		fitAndCropCB = new JCheckBox(getString("fit_and_crop"));
		fitAndCropCB.addActionListener(this);
		widthCB = new JCheckBox(getString("width"));
		widthCB.addActionListener(this);
		heightCB = new JCheckBox(getString("height"));
		heightCB.addActionListener(this);
		widthTextField = new SizedTextField();
		heightTextField = new SizedTextField();
		unitsCombo = new UnitsComboBox();
		
		// Prevent people from entering values below a configured minimum size //
		int smallestSize = (int)(double)Double.valueOf(OnyxApp.getProperty("smallest_image_size", "1270"));
		
		// smallestSize is parsed as a double and truncated, so "1270.9" gives 1270, and a value
		// that is not a number throws NumberFormatException. It is passed to both fit-and-crop
		// edits as their millimetre minimum.
		shortEdgeEdit = new InchEdit();
		shortEdgeEdit.setEnabled(false);
		shortEdgeEdit.setmmMinimum(smallestSize);
		longEdgeEdit = new InchEdit();
		longEdgeEdit.setEnabled(false);
		longEdgeEdit.setmmMinimum(smallestSize);
		
		// Set the defaults for units and populate the tab //
		if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
			// Reached only when the metric property is "true" in any case. Any other value falls
			// through to inches.
			unitsCombo.setSelectedItem(UnitsComboBox.Units.CENTIMETERS);
			shortEdgeEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			longEdgeEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
		}
		else {
			unitsCombo.setSelectedItem(UnitsComboBox.Units.INCHES);
			shortEdgeEdit.setDisplay(DISPLAY_TYPE.INCHES);
			longEdgeEdit.setDisplay(DISPLAY_TYPE.INCHES);
		}
		// Listeners are attached only after the initial units and displays are set. This keeps
		// those setup calls from firing actionPerformed or stateChanged before the panels and
		// options are ready.
		unitsCombo.addActionListener(this);
		shortEdgeEdit.addChangeListener(this);
		longEdgeEdit.addChangeListener(this);
		
		rotateFlipCB = new JCheckBox(getString("rotate_flip"));
		rotateFlipCB.addActionListener(this);
		rotateTextField = new SizedTextField();
		
		copiesCB = new JCheckBox(getString("copies"));
		copiesCB.addActionListener(this);
		// The spinner starts disabled with a blank display. Ticking copiesCB enables it and loads
		// the page's copy count.
		copiesSpinner = new IntegerEdit(1, 1, Integer.MAX_VALUE, 1);
		copiesSpinner.setEnabled(false);
		copiesSpinner.setNullDisplay(true);
		copiesSpinner.addChangeListener(this);
		
		tilingCB = new JCheckBox(getString("tiling"));
		tilingCB.addActionListener(this);
		tilingTextField = new SizedTextField();
		
		labelsCB = new JCheckBox(getString("labels"));
		labelsCB.addActionListener(this);
		labelsTextField = new SizedTextField();
		
		bleedCB = new JCheckBox(getString("image_bleed"));
		bleedCB.addActionListener(this);
		bleedTextField = new SizedTextField();
		
		marksCB = new JCheckBox(getString("image_marks"));
		marksCB.addActionListener(this);
		marksTextField = new SizedTextField();
		
		colorTableCB = new JCheckBox(getString("color_table"));
		colorTableCB.addActionListener(this);
		colorTableTextField = new SizedTextField();
		
		profilesCB = new JCheckBox(getString("profiles"));
		profilesCB.addActionListener(this);
		profilesTextField = new SizedTextField();
		
		colorCorrectionCB = new JCheckBox(getString("color_correction"));
		colorCorrectionCB.addActionListener(this);
		colorCorrectionTextField = new SizedTextField();
		
		colorReplacementsCB = new JCheckBox(getString("color_replacement"));
		colorReplacementsCB.addActionListener(this);
		colorReplacementsTextField = new SizedTextField();
		
		templatesCB = new JCheckBox(getString("templates"));
		templatesCB.addActionListener(this);
		templatesTextField = new SizedTextField();
		
		variableDataCB = new JCheckBox(getString("variable_data"));
		variableDataCB.addActionListener(this);
		variableDataTextField = new SizedTextField();
		
		weedborderCB = new JCheckBox(getString("weedborder"));
		weedborderCB.addActionListener(this);
		weedborderTextField = new SizedTextField();

		this.setLayout(new StackedBorderLayout(5, 5));
		this.add(createSizingPanel(), BorderLayout.WEST);
		
		// GridLayout fills row by row, so finishing and color sit on the top row and marks and
		// other sit below.
		JPanel colorMarksPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		colorMarksPanel.add(createFinishingPanel());
		colorMarksPanel.add(createColorPanel());
		colorMarksPanel.add(createMarksPanel());
		colorMarksPanel.add(createOtherPanel());
		this.add(colorMarksPanel, BorderLayout.WEST);
		
		setInitialDefaults(presetOptions);
		updateFeedbackUI();
	}
	
	/**
	 * Ticks a checkbox only where the page or source differs from its default, and copies only
	 * those values into the options. An untouched setting is therefore left out of the preset.
	 */
	private void setInitialDefaults(PresetOptions presetOptions) {
		// Set up the initial options based on the file's currently set //
		// options.  The user will be able to change these options later //
		// are create presets with them //
		Point2D.Double magnification = sourcePage.getMagnification();
		// The comparison is exact: only a magnification of exactly 1.0 on both axes counts as
		// unchanged. For (1.5, 1.5), normal sizing is chosen and selectNormalSizing ticks width
		// only, because Y equals X. For (1.0, 2.0) it ticks height only.
		if (Double.compare(magnification.getX(), 1.0d) == 0 && Double.compare(magnification.getY(), 1.0d) == 0) {
			// Not already changed, so leave all sizing options off
			selectFitToPage(false);
			// Called with false, these three calls leave their boxes clear and put the
			// fit-and-crop edits in their disabled, blank state. They reset the sizing mode to
			// NONE only if it already held one of their own modes.
			selectNormalSizing(false);
			selectFitAndCrop(false);
		} else {
			// Some change has been made to the magnification, so choose normal sizing and set the values //
			selectNormalSizing(true);
		}
		
		// Runs after the sizing choice so that the width and height fields and the units combo
		// match whichever boxes selectNormalSizing ticked.
		configureSizing();
		
		// Each flag is true when the value differs from its default: a new RotateFlip or
		// TilingPolicy, one copy, no label, a BORDER_NONE border, no marks, the all-ICCs-on
		// profile data, no correction, replacements, template or variable data.
		boolean rotateFlip = !(new RotateFlip().equals(sourcePage.getRotateFlip()));
		boolean copies = (sourcePage.getNumCopies() != 1);
		boolean tiling = !(new TilingPolicy().equals(sourcePage.getTilingPolicy()));
		boolean labels = (source.getSourceLabel() != null);
		boolean bleed = (source.getSourceBorder().getType() != SourceBorder.BorderType.BORDER_NONE);
		boolean marks = (!source.getSourceMarks().isEmpty());
		boolean profiles = (!source.getCCXData().equals(CCXData.default_AllICCsOn));
		// The logic is inverted: the box is ticked when the source does not use the color table,
		// so the value stored below is always false.
		boolean colorTable = (source.usesColorTable() == false);
		boolean colorCorrection = (sourcePage.hasColorCorrection());
		boolean colorReplacement = (sourcePage.getColorReplacementData().isEmpty() == false);
		boolean weedborder = source.hasCutImageBorder();
		boolean imageTemplate = (sourcePage.getImageTemplate() != null);
		boolean variableData = !sourcePage.getVariableData().isEmpty();
		
		rotateFlipCB.setSelected(rotateFlip);
		if (rotateFlip) {
			presetOptions.setRotateFlip(sourcePage.getRotateFlip());
		}
		
		copiesCB.setSelected(copies);
		if (copies) {
			// Mirrors the copiesCB branch of actionPerformed so the spinner shows the page's
			// count. stateChanged later writes changes only while copiesCB stays ticked.
			copiesSpinner.setEnabled(true);
			copiesSpinner.setNullDisplay(false);
			copiesSpinner.setValue(sourcePage.getNumCopies());
			presetOptions.setCopies(sourcePage.getNumCopies());
		}
		
		tilingCB.setSelected(tiling);
		if (tiling) {
			// Tiling carries three values (policy, overlap size and mark colour). They are set
			// together here and cleared together in actionPerformed.
			presetOptions.setTiling(sourcePage.getTilingPolicy());
			presetOptions.setOverlapSize(sourcePage.getTilingOverlapSize());
			presetOptions.setMarkColor(sourcePage.getMarkColor());
		}
		
		labelsCB.setSelected(labels);
		if (labels) {
			presetOptions.setSourceLabel((TextSourceLabel)source.getSourceLabel());
		}
		
		bleedCB.setSelected(bleed);
		if (bleed) {
			presetOptions.setSourceBorder(source.getSourceBorder());
		}
		marksCB.setSelected(marks);
		if (marks) {
			presetOptions.setSourceMarks(source.getSourceMarks());
		}
		
		profilesCB.setSelected(profiles);
		if (profiles) {
			presetOptions.setCcxData(source.getCCXData());
		}
		
		colorTableCB.setSelected(colorTable);
		if (colorTable) {
			presetOptions.setUseColorTable(source.usesColorTable());
		}
		
		colorCorrectionCB.setSelected(colorCorrection);
		if (colorCorrection) {
			presetOptions.setIcData(sourcePage.getColorCorrectionData());
		}
		colorReplacementsCB.setSelected(colorReplacement);
		if (colorReplacement) {
			presetOptions.setColorReplacement(sourcePage.getColorReplacementData());
		}
		
		weedborderCB.setSelected(weedborder);
		if (weedborder) {
			// Only true is ever stored. An unticked weed border leaves the option null rather than
			// false, which matches actionPerformed.
			presetOptions.setWeedborder(weedborder);
		}
		
		templatesCB.setSelected(imageTemplate);
		if (imageTemplate) {
			presetOptions.setImageTemplate(sourcePage.getImageTemplate());
		}
		
		variableDataCB.setSelected(variableData);
		if (variableData) {
			presetOptions.setVariableData(sourcePage.getVariableData());
		}
	}
	
	/**
	 * Returns a horizontal box that starts with a 25-pixel strut, so anything added after it
	 * appears indented under the checkbox above it.
	 */
	private JPanel createOffsetPanel() {
		JPanel offsetPanel = new JPanel();
		offsetPanel.setOpaque(false);
		offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
		offsetPanel.add(Box.createHorizontalStrut(25));
		return offsetPanel;
	}
	
	/**
	 * Builds the three sizing choices in a titled, black-bordered panel, in this order: normal
	 * (with width, height and units), fit and crop (with short and long edge), then fit to page.
	 */
	private JPanel createSizingPanel() {
		// Multi Panel //
		JPanel sizingPanel = new JPanel(new StackedBorderLayout());
		sizingPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		sizingPanel.setOpaque(false);
		
		// Normal Panel //
		JPanel normalPanel = new JPanel();
		normalPanel.setOpaque(false);
		normalPanel.setLayout(new StackedBorderLayout());
		normalPanel.add(normalSizingCB, BorderLayout.NORTH);
		
		JPanel normalOffset = createOffsetPanel();
		
		// Panel containing the width/height held in vertical stacked border layout //
		JPanel widthHeightPanel = new JPanel();
		widthHeightPanel.setOpaque(false);
		widthHeightPanel.setLayout(new StackedBorderLayout());
		
		// Actual grid with width/height checkboxes, units and text fields have a grid layout //
		JPanel widthHeightLayoutPanel = new JPanel(new SpringLayout());
		widthHeightLayoutPanel.add(widthCB);
		widthHeightLayoutPanel.add(widthTextField);
		widthHeightLayoutPanel.add(heightCB);
		widthHeightLayoutPanel.add(heightTextField);
		// An empty filler takes the first cell of the third row so that the units combo lines up
		// under the text fields. makeCompactGrid needs exactly rows × columns children, here 3 × 2
		// = 6.
		widthHeightLayoutPanel.add(new JPanel());
		widthHeightLayoutPanel.add(unitsCombo);
		SpringUtilities.makeCompactGrid(widthHeightLayoutPanel, 3, 2, 0, 0, 5, 5);
		
		// Add, make sure it stacks at the top //
		widthHeightPanel.add(widthHeightLayoutPanel, BorderLayout.NORTH);
		
		// Add to the normal panel //
		normalOffset.add(widthHeightPanel);
		normalPanel.add(normalOffset, BorderLayout.NORTH);
		sizingPanel.add(normalPanel, BorderLayout.NORTH);
		
		JPanel fitCropPanel = new JPanel();
		fitCropPanel.setOpaque(false);
		fitCropPanel.setLayout(new StackedBorderLayout());
		fitCropPanel.add(fitAndCropCB, BorderLayout.NORTH);
		
		JPanel fitCropOffset = createOffsetPanel();
		
		JPanel fitCropLayoutPanel = new JPanel();
		fitCropLayoutPanel.setOpaque(false);
		fitCropLayoutPanel.setLayout(new SpringLayout());
		fitCropLayoutPanel.add(new JLabel(getString("short_edge")));
		fitCropLayoutPanel.add(shortEdgeEdit);
		fitCropLayoutPanel.add(new JLabel(getString("long_edge")));
		fitCropLayoutPanel.add(longEdgeEdit);
		// Four children for a 2 × 2 grid, with each label to the left of its edit.
		SpringUtilities.makeCompactGrid(fitCropLayoutPanel, 2, 2, 0, 0, 5, 5);
		fitCropOffset.add(fitCropLayoutPanel);
		
		fitCropPanel.add(fitCropOffset, BorderLayout.NORTH);
		sizingPanel.add(fitCropPanel, BorderLayout.NORTH);
		sizingPanel.add(fitToPageCB, BorderLayout.NORTH);
		
		TitledPanel titledPanel = new TitledPanel(getString("sizing"), sizingPanel);
		JPanel titledPanel_UI = titledPanel.createUI();
		titledPanel_UI.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return titledPanel_UI;
	}
	
	/**
	 * Three checkbox and summary pairs in a 3 × 2 grid. Adding or removing a pair means changing
	 * the row count passed to makeCompactGrid.
	 */
	private JPanel createFinishingPanel() {
		JPanel finishingPanel = new JPanel();
		finishingPanel.setOpaque(false);
		finishingPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		finishingPanel.setLayout(new SpringLayout());
		finishingPanel.add(rotateFlipCB);
		finishingPanel.add(rotateTextField);
		finishingPanel.add(copiesCB);
		finishingPanel.add(copiesSpinner);
		finishingPanel.add(tilingCB);
		finishingPanel.add(tilingTextField);
		SpringUtilities.makeCompactGrid(finishingPanel, 3, 2, 0, 0, 5, 5);
		
		TitledPanel titledPanel = new TitledPanel(getString("finishing"), finishingPanel);
		JPanel titledPanel_UI = titledPanel.createUI();
		titledPanel_UI.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return titledPanel_UI;
	}
	
	private JPanel createMarksPanel() {
		JPanel marksPanel = new JPanel();
		marksPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		marksPanel.setOpaque(false);
		marksPanel.setLayout(new SpringLayout());
		marksPanel.add(labelsCB);
		marksPanel.add(labelsTextField);
		marksPanel.add(bleedCB);
		marksPanel.add(bleedTextField);
		marksPanel.add(marksCB);
		marksPanel.add(marksTextField);
		SpringUtilities.makeCompactGrid(marksPanel, 3, 2, 0, 0, 5, 5);
		
		TitledPanel titledPanel = new TitledPanel(getString("marks_and_labels"), marksPanel);
		JPanel titledPanel_UI = titledPanel.createUI();
		titledPanel_UI.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return titledPanel_UI;
	}
	
	/**
	 * Four pairs, so the grid has four rows. The profiles row comes first, although the fields are
	 * declared with the color table first.
	 */
	private JPanel createColorPanel() {
		JPanel colorPanel = new JPanel();
		colorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		colorPanel.setOpaque(false);
		colorPanel.setLayout(new SpringLayout());
		colorPanel.add(profilesCB);
		colorPanel.add(profilesTextField);
		colorPanel.add(colorTableCB);
		colorPanel.add(colorTableTextField);
		colorPanel.add(colorCorrectionCB);
		colorPanel.add(colorCorrectionTextField);
		colorPanel.add(colorReplacementsCB);
		colorPanel.add(colorReplacementsTextField);
		SpringUtilities.makeCompactGrid(colorPanel, 4, 2, 0, 0, 5, 5);

		TitledPanel titledPanel = new TitledPanel(getString("color"), colorPanel);
		JPanel titledPanel_UI = titledPanel.createUI();
		titledPanel_UI.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return titledPanel_UI;
	}
	
	/**
	 * Follows the same pattern as the other option panels; its title comes from the "other"
	 * resource key.
	 */
	private JPanel createOtherPanel() {
		JPanel otherPanel = new JPanel();
		otherPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		otherPanel.setOpaque(false);
		otherPanel.setLayout(new SpringLayout());
		otherPanel.add(weedborderCB);
		otherPanel.add(weedborderTextField);
		otherPanel.add(templatesCB);
		otherPanel.add(templatesTextField);
		otherPanel.add(variableDataCB);
		otherPanel.add(variableDataTextField);
		SpringUtilities.makeCompactGrid(otherPanel, 3, 2, 0, 0, 5, 5);
		
		TitledPanel titledPanel = new TitledPanel(getString("other"), otherPanel);
		JPanel titledPanel_UI = titledPanel.createUI();
		titledPanel_UI.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return titledPanel_UI;
	}
	
	/**
	 * Looks up a localised string for this class by key. Every checkbox label and every summary
	 * word in the panel goes through it.
	 */
	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(PresetOptionsPanel.class, key);
	}
	
	/**
	 * Dispatches on which control fired, using the event source. Each branch updates only the
	 * options for that control, and the shared updateFeedbackUI call at the end rebuilds every
	 * summary field.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(fitToPageCB)) {
			selectFitToPage(fitToPageCB.isSelected());
		}
		else if (e.getSource().equals(normalSizingCB)) {
			selectNormalSizing(normalSizingCB.isSelected());
			configureSizing();
		}
		else if (e.getSource().equals(widthCB)) {
			// Unticking clears the stored width. Ticking stores the page width in mm under ACTUAL
			// sizing, or the X magnification under MAGNIFICATION. In any other sizing mode nothing
			// is stored.
			if (!widthCB.isSelected())
				presetOptions.setWidth(null);
			else {
				if (presetOptions.getSizing().equals(Sizing.ACTUAL)) {
					double widthMM = sourcePage.getSize().getWidthmm();
					presetOptions.setWidth(widthMM);
				}
				else if (presetOptions.getSizing().equals(Sizing.MAGNIFICATION)) {
					double magnificationX = sourcePage.getMagnification().getX();
					presetOptions.setWidth(magnificationX);
				}
			}
			configureSizing();
		}
		else if (e.getSource().equals(heightCB)) {
			// Works like the width branch, but uses the page height in mm or the Y magnification.
			if (!heightCB.isSelected())
				presetOptions.setHeight(null);
			else {
				if (presetOptions.getSizing().equals(Sizing.ACTUAL)) {
					double heightMM = sourcePage.getSize().getHeightmm();
					presetOptions.setHeight(heightMM);
				}
				else if (presetOptions.getSizing().equals(Sizing.MAGNIFICATION)) {
					double magnificationX = sourcePage.getMagnification().getY();
					presetOptions.setHeight(magnificationX);
				}
			}
			configureSizing();
		}
		else if (e.getSource().equals(fitAndCropCB)) {
			selectFitAndCrop(fitAndCropCB.isSelected());
		}
		else if (e.getSource().equals(unitsCombo)) {
			// Switching units changes the stored sizing mode, then selectNormalSizing recomputes
			// width and height for that mode. For example, with normal sizing on, width ticked and
			// X magnification 1.5, choosing MAGNIFICATION stores width 1.5, and configureSizing
			// shows it as a percentage. With normal sizing off, selectNormalSizing(false) resets
			// the mode set here to NONE.
			if (unitsCombo.getSelectedItem().equals(Units.MAGNIFICATION))
				presetOptions.setSizing(Sizing.MAGNIFICATION);
			else
				presetOptions.setSizing(Sizing.ACTUAL);
			selectNormalSizing(normalSizingCB.isSelected());
			configureSizing();
		}
		else if (e.getSource().equals(rotateFlipCB)) {
			if (rotateFlipCB.isSelected()) {
				presetOptions.setRotateFlip(sourcePage.getRotateFlip());
			}
			else {
				presetOptions.setRotateFlip(null);
			}
		}
		else if (e.getSource().equals(copiesCB)) {
			if (copiesCB.isSelected()) {
				// The options and the spinner both start from the page's copy count. Unticking
				// sets the option to null and returns the spinner to its disabled, blank state.
				presetOptions.setCopies(sourcePage.getNumCopies());

				copiesSpinner.setEnabled(true);
				copiesSpinner.setNullDisplay(false);
				copiesSpinner.setValue(sourcePage.getNumCopies());
			} else {
				presetOptions.setCopies(null);
				
				copiesSpinner.setEnabled(false);
				copiesSpinner.setNullDisplay(true);
			}
		}
		else if (e.getSource().equals(tilingCB)) {
			if (tilingCB.isSelected()) {
				presetOptions.setTiling(sourcePage.getTilingPolicy());
				presetOptions.setOverlapSize(sourcePage.getTilingOverlapSize());
				presetOptions.setMarkColor(sourcePage.getMarkColor());
			} else {
				presetOptions.setTiling(null);
				presetOptions.setOverlapSize(null);
				presetOptions.setMarkColor(null);
			}
		}
		else if (e.getSource().equals(labelsCB)) {
			if (labelsCB.isSelected()) {
				presetOptions.setSourceLabel((TextSourceLabel)source.getSourceLabel());
			}
			else {
				presetOptions.setSourceLabel(null);
			}
		}
		else if (e.getSource().equals(bleedCB)) {
			if (bleedCB.isSelected()) {
				presetOptions.setSourceBorder(source.getSourceBorder());
				// Writes the border type straight away. updateFeedbackUI below then writes the
				// same text again from the stored border.
				bleedTextField.setText(source.getSourceBorder().getType().toString());
			} else {
				presetOptions.setSourceBorder(null);
				bleedTextField.setText("");
			}
		}
		else if (e.getSource().equals(marksCB)) {
			if (marksCB.isSelected()) {
				presetOptions.setSourceMarks(source.getSourceMarks());
			} else {
				presetOptions.setSourceMarks(null);
			}
		}
		else if (e.getSource().equals(profilesCB)) {
			if (profilesCB.isSelected()) {
				presetOptions.setCcxData(source.getCCXData());
			} else {
				presetOptions.setCcxData(null);
			}
		}
		else if (e.getSource().equals(colorTableCB)) {
			if (colorTableCB.isSelected()) {
				presetOptions.setUseColorTable(source.usesColorTable());
			} else {
				presetOptions.setUseColorTable(null);
			}
		}
		else if (e.getSource().equals(colorCorrectionCB)) {
			if (colorCorrectionCB.isSelected()) {
				presetOptions.setIcData(sourcePage.getColorCorrectionData());
			} else {
				presetOptions.setIcData(null);
			}
		}
		else if (e.getSource().equals(colorReplacementsCB)) {
			if (colorReplacementsCB.isSelected()) {
				presetOptions.setColorReplacement(sourcePage.getColorReplacementData());
			} else {
				presetOptions.setColorReplacement(null);
			}
		}
		else if (e.getSource().equals(templatesCB)) {
			if (templatesCB.isSelected()) {
				presetOptions.setImageTemplate(sourcePage.getImageTemplate());
			} else {
				presetOptions.setImageTemplate(null);
			}
		}
		else if (e.getSource().equals(variableDataCB)) {
			if (variableDataCB.isSelected()) {
				presetOptions.setVariableData(sourcePage.getVariableData());
			} else {
				presetOptions.setVariableData(null);
			}
		}
		else if (e.getSource().equals(weedborderCB)) {
			if (weedborderCB.isSelected()) {
				// Stores true or null, never false, so an unticked box leaves the weed border out
				// of the preset.
				presetOptions.setWeedborder(true);
			} else {
				presetOptions.setWeedborder(null);
			}
		}
		
		// Runs after every event, including units and sizing changes that touch none of the
		// summary fields.
		updateFeedbackUI();
	}
	
	/**
	 * Ticking makes FIT_TO_PAGE the sizing mode and clears the other two sizing choices. Unticking
	 * resets the mode to NONE only when it is FIT_TO_PAGE, so the other select methods can call
	 * this with false without losing the mode they just set. The false path calls no other select
	 * method, which keeps these mutual calls from looping.
	 */
	private void selectFitToPage(boolean selected) {
		fitToPageCB.setSelected(selected);
		
		if (selected) {
			// Clear other sizing options //
			presetOptions.setSizing(Sizing.FIT_TO_PAGE);
			selectNormalSizing(false);
			selectFitAndCrop(false);
		}
		else {
			// Always disable when the user explicitly disables //
			switch (presetOptions.getSizing()) {
			case FIT_TO_PAGE:
				presetOptions.setSizing(Sizing.NONE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Rewrites the width and height text for the selected units from the page's current size, not
	 * from the stored options. A throwaway InchEdit converts the mm size, using the chosen display
	 * type and the precision property (default 2, parsed as an integer). MAGNIFICATION instead
	 * formats the page's X and Y magnification through a PercentEdit.
	 */
	private void configureSizing() {
		Units selectedItem = (Units) unitsCombo.getSelectedItem();
		
		// Overrides the enabled state that selectNormalSizing gave the combo. Units can be changed
		// only while width or height is ticked.
		unitsCombo.setEnabled(widthCB.isSelected() || heightCB.isSelected());
		
		// Get the file's current size in mm.  We will update the edits to reflect the //
		// displayed units //
		double width = sourcePage.getSize().getWidthmm();
		double height = sourcePage.getSize().getHeightmm();
		
		int precision = Integer.parseInt(OnyxApp.getProperty("precision", "2"));
		
		InchEdit widthSpinner = new InchEdit();
		widthSpinner.setPrecision(precision);
		widthSpinner.setmmValue(width);
		InchEdit heightSpinner = new InchEdit();
		heightSpinner.setPrecision(precision);
		heightSpinner.setmmValue(height);
		
		String widthText = "";
		String heightText = "";
		DISPLAY_TYPE displayType = null;
		
		if (selectedItem.equals(Units.INCHES)) {
			displayType = DISPLAY_TYPE.INCHES;
		}
		else if (selectedItem.equals(Units.FEET)) {
			displayType = DISPLAY_TYPE.FEET;
		}
		else if (selectedItem.equals(Units.FEET)) {
			displayType = DISPLAY_TYPE.FEET;
		}
		else if (selectedItem.equals(Units.MILLIMETERS)) {
			displayType = DISPLAY_TYPE.MILLIMETERS;
		}
		else if (selectedItem.equals(Units.CENTIMETERS)) {
			displayType = DISPLAY_TYPE.CENTIMETERS;
		}
		else if (selectedItem.equals(Units.METERS)) {
			displayType = DISPLAY_TYPE.METERS;
		}
		else if (selectedItem.equals(Units.MAGNIFICATION)) {
			PercentEdit magnificationEdit = new PercentEdit();
			magnificationEdit.setPrecision(precision);
			magnificationEdit.setValue(sourcePage.getMagnification().x);
			widthText = magnificationEdit.toString();
			magnificationEdit.setValue(sourcePage.getMagnification().y);
			heightText = magnificationEdit.toString();
		}
		
		// Every unit other than magnification goes through the InchEdit conversion, using the
		// display type picked above.
		if (!selectedItem.equals(Units.MAGNIFICATION)) {
			widthSpinner.setDisplay(displayType);
			widthText = widthSpinner.toString();
			heightSpinner.setDisplay(displayType);
			heightText = heightSpinner.toString();
		}
		
		// An unticked dimension is blanked so its field never shows a value that isn't stored.
		if (widthCB.isSelected()) {
			widthTextField.setText(widthText);
		} else {
			widthTextField.setText("");
		}
		if (heightCB.isSelected()) {
			heightTextField.setText(heightText);
		} else {
			heightTextField.setText("");
		}
	}
	
	/**
	 * Enables or disables the width, height and units controls together. When selected, it stores
	 * width and height for the current mode: mm sizes under ACTUAL, magnification factors under
	 * MAGNIFICATION. Any other mode is switched to ACTUAL first. When unselected, it unticks both
	 * boxes, blanks their fields and resets an ACTUAL or MAGNIFICATION mode to NONE.
	 */
	private void selectNormalSizing(boolean selected) {
		normalSizingCB.setSelected(selected);
		
		unitsCombo.setEnabled(selected);
		widthCB.setEnabled(selected);
		heightCB.setEnabled(selected);
		widthTextField.setEnabled(selected);
		heightTextField.setEnabled(selected);
		
		if (selected) {
			// Boxes are only ticked here, never cleared, so a box the user already ticked stays
			// ticked. Width is ticked when X magnification isn't 1; height only when Y differs
			// from both X and 1. Uniform scaling such as (2.0, 2.0) therefore ticks width alone.
			Point2D.Double magnification = sourcePage.getMagnification();
			ImageDimension size = sourcePage.getSize();
			
			// Make these controls look sensible on load //
			if (Double.compare(magnification.getX(), 1.0d) != 0)
				widthCB.setSelected(true);
			if (Double.compare(magnification.getY(), magnification.getX()) != 0 && Double.compare(magnification.getY(), 1.0d) != 0)
				heightCB.setSelected(true);
			
			switch (presetOptions.getSizing()) {
			case ACTUAL:
				if (widthCB.isSelected())
					presetOptions.setWidth((double)size.getWidthmm());
				else
					presetOptions.setWidth(null);
				if (heightCB.isSelected())
					presetOptions.setHeight((double)size.getHeightmm());
				else
					presetOptions.setHeight(null);

				// The text is formatted by a default InchEdit with no display type or precision
				// set. Every caller that selects normal sizing then runs configureSizing, which
				// reformats the text in the chosen units.
				if (widthCB.isSelected()) {
					InchEdit actualEdit = new InchEdit();
					actualEdit.setmmValue(size.getWidthmm());
					widthTextField.setText(actualEdit.toString());
				}
				if (heightCB.isSelected()) {
					InchEdit actualEdit = new InchEdit();
					actualEdit.setmmValue(size.getHeightmm());
					heightTextField.setText(actualEdit.toString());
				}
				break;
			case MAGNIFICATION:
				if (widthCB.isSelected())
					presetOptions.setWidth(magnification.getX());
				else
					presetOptions.setWidth(null);
				if (heightCB.isSelected())
					presetOptions.setHeight(magnification.getY());
				else
					presetOptions.setHeight(null);
				
				if (widthCB.isSelected()) {
					PercentEdit magnificationEdit = new PercentEdit();
					magnificationEdit.setValue(magnification.getX());
					widthTextField.setText(magnificationEdit.toString());
				}
				if (heightCB.isSelected()) {
					PercentEdit magnificationEdit = new PercentEdit();
					magnificationEdit.setValue(magnification.getY());
					heightTextField.setText(magnificationEdit.toString());
				}
				break;
			default:
				// Reached from any mode other than ACTUAL or MAGNIFICATION. The mode becomes
				// ACTUAL before the mm sizes are stored.
				presetOptions.setSizing(Sizing.ACTUAL);
				
				if (widthCB.isSelected())
					presetOptions.setWidth((double)size.getWidthmm());
				else
					presetOptions.setWidth(null);
				if (heightCB.isSelected())
					presetOptions.setHeight((double)size.getHeightmm());
				else
					presetOptions.setHeight(null);
				
				if (widthCB.isSelected()) {
					InchEdit actualEdit = new InchEdit();
					actualEdit.setmmValue(size.getWidthmm());
					widthTextField.setText(actualEdit.toString());
				}
				if (heightCB.isSelected()) {
					InchEdit actualEdit = new InchEdit();
					actualEdit.setmmValue(size.getHeightmm());
					heightTextField.setText(actualEdit.toString());
				}
				// Nothing else selected, so select the actual sizing preset //
				break;
			}

			// Clear other sizing options //
			selectFitToPage(false);
			// These two false calls run after the mode is set, so they see ACTUAL or MAGNIFICATION
			// and leave it unchanged.
			selectFitAndCrop(false);
		}
		else {
			// Always disable when the user explicitly disables //
			switch (presetOptions.getSizing()) {
			case ACTUAL:
			case MAGNIFICATION:
				presetOptions.setSizing(Sizing.NONE);
				break;
			default:
				break;
			}
			
			widthCB.setSelected(false);
			heightCB.setSelected(false);
			widthTextField.setText("");
			heightTextField.setText("");
		}
	}
	
	/**
	 * When selected, makes FITANDCROP the mode and stores the page's shorter side as width and its
	 * longer side as height, in mm, then clears the other sizing choices. A 210 × 297 mm page and
	 * its 297 × 210 mm landscape form both give width 210 and height 297. When unselected, the
	 * mode is reset only from FITANDCROP or FITANDCROP_NOROTATE.
	 */
	private void selectFitAndCrop(boolean selected) {
		fitAndCropCB.setSelected(selected);
		
		// Both edits show blank and stay disabled whenever fit and crop is off.
		shortEdgeEdit.setNullDisplay(!selected);
		shortEdgeEdit.setEnabled(selected);
		longEdgeEdit.setNullDisplay(!selected);
		longEdgeEdit.setEnabled(selected);
		
		if (selected) {
			// Enable and select values based on the input image size //
			presetOptions.setSizing(Sizing.FITANDCROP);

			ImageDimension size = sourcePage.getSize();
			
			double smallEdge = Math.min(size.getWidthmm(), size.getHeightmm());
			double bigEdge = Math.max(size.getWidthmm(), size.getHeightmm());
			
			presetOptions.setWidth(smallEdge);
			presetOptions.setHeight(bigEdge);
			
			shortEdgeEdit.setmmValue(smallEdge);
			longEdgeEdit.setmmValue(bigEdge);
			
			// Clear other sizing options //
			selectFitToPage(false);
			selectNormalSizing(false);
		} else {
			// Always disable when the user explicitly disables //
			switch (presetOptions.getSizing()) {
			case FITANDCROP:
			case FITANDCROP_NOROTATE:
				presetOptions.setSizing(Sizing.NONE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Commits only settled values: an update is skipped while isChanging reports true. Copies are
	 * written only while copiesCB is ticked, so a spinner change cannot undo the null stored when
	 * the box was unticked. The short edge feeds width and the long edge height, the same mapping
	 * selectFitAndCrop uses. No summary refresh follows, because none of these values appear in a
	 * summary field.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource().equals(copiesSpinner)) {
			if (!copiesSpinner.isChanging() && copiesCB.isSelected())
				presetOptions.setCopies(copiesSpinner.getValue());
		}
		else if (e.getSource().equals(shortEdgeEdit)) {
			if (!shortEdgeEdit.isChanging())
				presetOptions.setWidth(shortEdgeEdit.getmmValue());
		}
		else if (e.getSource().equals(longEdgeEdit)) {
			if (!longEdgeEdit.isChanging())
				presetOptions.setHeight(longEdgeEdit.getmmValue());
		}
	}
	
	/**
	 * Rebuilds every summary field from the options object rather than from the page, so the text
	 * shows what the preset will hold. Several branches read their option with no null check, so
	 * each option must be set before its box shows as ticked.
	 */
	private void updateFeedbackUI() {
		// Populate the panels //
		// Finishing Options Panel //
		if (rotateFlipCB.isSelected()) {
			RotateFlip rotateFlip = presetOptions.getRotateFlip();
			rotateTextField.setText(rotateFlip.getRotation().getDescription() + (rotateFlip.isFlipped() ? ", " + getString("flipped") : ""));
		}
		else {
			rotateTextField.setText("");
		}
		
		if (tilingCB.isSelected()) {
			tilingTextField.setText(presetOptions.getTiling().mode.getDescription());
		} else {
			tilingTextField.setText("");
		}
		
		// Marks and Labels Panel //
		if (bleedCB.isSelected()) {
			bleedTextField.setText(presetOptions.getSourceBorder().getType().toString());
		} else {
			bleedTextField.setText("");
		}
		
		if (labelsCB.isSelected()) {
			if (presetOptions.getSourceLabel() != null) {
				labelsTextField.setText(presetOptions.getSourceLabel().toString());
			} else {
				labelsTextField.setText(getString("none"));
			}
		}
		else {
			labelsTextField.setText("");
		}
		
		if (marksCB.isSelected()) {
			StringBuilder sb = new StringBuilder();
			ArrayList<ISourceMarkFactory> sourceMarks = presetOptions.getSourceMarks();
			for (ISourceMarkFactory mf : sourceMarks) {
				// A separator goes before each entry after the first. An empty list leaves the
				// builder empty, and the localised "none" is shown instead.
				if (sourceMarks.indexOf(mf) != 0)
					sb.append(", ");
				sb.append(mf.toString());
			}
			if (sb.toString().isEmpty())
				marksTextField.setText(getString("none"));
			else
				marksTextField.setText(sb.toString());
		}
		else {
			marksTextField.setText("");
		}
		
		// Color Options //
		if (profilesCB.isSelected()) {
			profilesTextField.setText(presetOptions.getCcxData().toString());
		} else {
			profilesTextField.setText("");
		}
		
		if (colorTableCB.isSelected()) {
			if (presetOptions.getUseColorTable()) {
				colorTableTextField.setText(getString("color_table_enabled"));
			} else {
				colorTableTextField.setText(getString("color_table_disabled"));
			}
		} else {
			colorTableTextField.setText("");
		}
		
		if (colorCorrectionCB.isSelected()) {
			if (presetOptions.getIcData().hasCorrection()) {
				colorCorrectionTextField.setText(getString("enabled"));
			} else {
				colorCorrectionTextField.setText(getString("none"));
			}
		}
		else {
			colorCorrectionTextField.setText("");
		}
		
		if (colorReplacementsCB.isSelected()) {
			// The word depends on the count: 1 gives "1 " plus the singular string, and 3 gives "3
			// " plus the plural string. A count of 0 shows "none".
			int count = presetOptions.getColorReplacement().size();
			if (count > 0) {
				colorReplacementsTextField.setText(count + " " + (count == 1 ? getString("color_replacement") : getString("color_replacements")));
			}
			else {
				colorReplacementsTextField.setText(getString("none"));
			}
		}
		else {
			colorReplacementsTextField.setText("");
		}
		
		// Other Options //
		if (variableDataCB.isSelected()) {
			if (!presetOptions.getVariableData().isEmpty()) {
				// For example, 4 columns and 1 row give "4 columns, 1 row", with the words taken
				// from the resources.
				int columns = presetOptions.getVariableData().getColumnCount();
				int rows = presetOptions.getVariableData().getRowCount();
				
				String cols = columns + " " + (columns == 1 ? getString("column") : getString("columns"));
				String rs = rows + " " + (rows == 1 ? getString("row") : getString("rows"));
				
				variableDataTextField.setText(cols + ", " + rs);
			} else {
				variableDataTextField.setText(getString("none"));
			}
		} else {
			variableDataTextField.setText("");
		}
		
		if (templatesCB.isSelected()) {
			if (presetOptions.getImageTemplate() != null) {
				templatesTextField.setText(presetOptions.getImageTemplate().getName());
			} else {
				templatesTextField.setText(getString("none"));
			}
		} else {
			templatesTextField.setText("");
		}
		
		// There is no detail to show, since only true is ever stored for the weed border.
		if (weedborderCB.isSelected()) {
			weedborderTextField.setText(getString("enabled"));
		}
		else {
			weedborderTextField.setText("");
		}
	}
	
	/**
	 * A non-editable summary field that is at least 120 pixels wide and shows its full text as a
	 * tooltip only when the text is cut off.
	 */
	class SizedTextField extends JTextField {
		private static final long serialVersionUID = -1024820354054670809L;
		
		public SizedTextField() {
			super();
			setEditable(false);
			// We want our text field to be NO smaller than 120 pixels wide 
			Dimension sizePref = new JTextField().getPreferredSize();
			// A plain JTextField's preferred size supplies the height. size and sizePref refer to
			// the same object, so the widened width applies to both the preferred and the minimum
			// size.
			Dimension size = sizePref;
			sizePref.width = Math.max(sizePref.width, 120);
			setPreferredSize(size);
			setMinimumSize(size);
			// Setting any tooltip text registers the field with the tooltip manager, and Swing
			// then calls getToolTipText(MouseEvent). The override decides what is actually shown.
			setToolTipText("empty"); // Initialize the tooltiptext for the getToolTipText() method here
		}

		/**
		 * Measures the current text in the field's font. Returns the text when it is wider than
		 * the visible area, and null, meaning no tooltip, when it fits.
		 */
		@Override
		public String getToolTipText(MouseEvent event) {
			String currentText  = getText();
			
			Graphics g = this.getGraphics();
		    Rectangle2D stringBounds = g.getFontMetrics().getStringBounds(currentText, g);
			
		    // If the text in the field is too long to show, the tooltip will set to the text in the text field.
			if (this.getVisibleRect().width < stringBounds.getWidth()) {
				return getText();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Stacks a light grey title strip above the given component in one panel. createUI returns
	 * that same panel on every call.
	 */
	public static class TitledPanel {
		private String title;
		private JPanel panel;
		
		public TitledPanel(String title, JComponent component) {
			this.panel = new JPanel(new StackedBorderLayout());
			
			JPanel titlePanel = new JPanel(new StackedBorderLayout());
			titlePanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
			titlePanel.setBackground(Color.LIGHT_GRAY);
			titlePanel.add(new JLabel(title), BorderLayout.CENTER);
			
			panel.add(titlePanel, BorderLayout.NORTH);
			panel.add(component, BorderLayout.NORTH);
		}
		
		public JPanel createUI() {
			return panel;
		}

		/**
		 * Returns only what setTitle stored. The constructor does not set this field, and changing
		 * it does not change the label already shown.
		 */
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
