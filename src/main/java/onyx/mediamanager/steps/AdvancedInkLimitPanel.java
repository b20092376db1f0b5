/*
 * Edits an advanced ink limit with three single-ink spinners, three two-ink spinners and one
 * three-ink spinner, all in percent, plus a collapsible optional section holding black and
 * chromatic sliders. Each slider has an auto checkbox; while it is checked the slider is disabled
 * and is recomputed from the spinners on every spinner change through the parent's getAutoBlackInk
 * and getAutoChromaticInk. getLimit turns spinner percents into values divided by 100 and slider
 * percents into the 1–5 scale, and setLimit does the reverse, accepting basic limits by copying
 * their single and double values to all three channels. disableList gathers the labels, panes and
 * optional controls for bulk enabling.
 */
package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.sliders.PercentSliderPanel;
import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.WizardUtils.OptionalSymbol;

class AdvancedInkLimitPanel extends InkLimitPanel implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 7657796346003931777L;

	/**
	 * Indices 0–2 go under the _C/_M/_Y and _R/_G/_B label keys in that order; getLimit, setLimit
	 * and setAutoValues keep the same order.
	 */
	private OnyxSpinner singleInkLimit[];
	private OnyxSpinner doubleInkLimit[];
	private OnyxSpinner plus3InkLimit;
	protected PercentSliderPanel chromatic;
	protected PercentSliderPanel black;
	protected JCheckBox autoChromatic;
	protected JCheckBox autoBlack;
	StepProgressPanel advancedPanel;
	
	/**
	 * Spinner step in percent: 5 means 0.05 in the limit's scale.
	 */
	private static final int STEP_INKLIMIT = 5;
	private static final int DEFAULT_CHROMATIC = 0;
	private static final int MIN_CHROMATIC = 0;
	private static final int MAX_CHROMATIC = 101;
	private static final int STEP_CHROMATIC = 1;
	private static final int DEFAULT_BLACK = 0;
	private static final int MIN_BLACK = 0;
	private static final int MAX_BLACK = 101;
	private static final int STEP_BLACK = 1;
	
	/**
	 * Holds the panes, the labels made by createPanel, the optional section and its checkboxes and
	 * sliders; enableComponents toggles all of them.
	 */
	private Collection<Component> disableList = new LinkedList<Component>();
	protected CompTitledPane chromaticPanel;
	protected CompTitledPane blackPanel;
	final InkLimitsSwatchStep swatchStep;
	
	public AdvancedInkLimitPanel(InkLimitsSwatchStep swatchStep) {
		super(swatchStep, new StackedBorderLayout(0, 10));
		this.swatchStep = swatchStep;
		
		singleInkLimit = new OnyxSpinner[3];
		doubleInkLimit = new OnyxSpinner[3];
		for (int i = 0; i < 3; i++) {
			singleInkLimit[i] = new OnyxSpinner();
			doubleInkLimit[i] = new OnyxSpinner();
			
			InkLimitsSwatchStep.sizeSpinner(singleInkLimit[i]);
			InkLimitsSwatchStep.sizeSpinner(doubleInkLimit[i]);
			
			// Value, minimum, maximum and step in percent: 400 is a limit of 4.0, with 1.0 to 7.0
			// allowed; setChannels replaces these models.
			singleInkLimit[i].setModel(new SpinnerNumberModel(
	        		400, 100, 700, STEP_INKLIMIT));
			doubleInkLimit[i].setModel(new SpinnerNumberModel(
	        		400, 100, 700, STEP_INKLIMIT));
			
			// Any spinner change recomputes the auto slider values.
			singleInkLimit[i].addChangeListener(this);
			doubleInkLimit[i].addChangeListener(this);
		}
    	
    	plus3InkLimit = new OnyxSpinner();
    	InkLimitsSwatchStep.sizeSpinner(plus3InkLimit);
    	plus3InkLimit.setModel(new SpinnerNumberModel(
        		400, 100, 700, STEP_INKLIMIT));
    	plus3InkLimit.addChangeListener(this);

    	CompTitledPane[] panes = new CompTitledPane[3];
    	for (int i = 0; i < 3; i++) {
    		panes[i] = new CompTitledPane();
    		disableList.add(panes[i]);
    	}
    	
    	panes[0].setTitleComponent(new JLabel(swatchStep.getString("inklimit_single_colon")));
    	panes[0].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_advanced_C"), singleInkLimit[0], disableList), "NorthRight");
    	panes[0].getContentPane().add(Box.createVerticalStrut(16), "NorthRight");
    	panes[0].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_advanced_M"), singleInkLimit[1], disableList), "NorthRight");
    	panes[0].getContentPane().add(Box.createVerticalStrut(16), "NorthRight");
    	panes[0].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_advanced_Y"), singleInkLimit[2], disableList), "NorthRight");

    	panes[1].setTitleComponent(new JLabel(swatchStep.getString("inklimit_double_colon")));
    	panes[1].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_advanced_R"), doubleInkLimit[0], disableList), "NorthRight");
    	panes[1].getContentPane().add(Box.createVerticalStrut(16), "NorthRight");
    	panes[1].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_advanced_G"), doubleInkLimit[1], disableList), "NorthRight");
    	panes[1].getContentPane().add(Box.createVerticalStrut(16), "NorthRight");
    	panes[1].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_advanced_B"), doubleInkLimit[2], disableList), "NorthRight");

    	panes[2].setTitleComponent(new JLabel(swatchStep.getString("inklimit_plus3_colon")));
    	panes[2].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_advanced_Neutral"), plus3InkLimit, disableList), "NorthRight");
    	    	
    	TransPanel panePanel = new TransPanel(new StackedBorderLayout());
    	for (int i = 0; i < 3; i++) {
    		if (i != 0)
    			panePanel.add(Box.createHorizontalStrut(16), "WestTop");
    		panePanel.add(panes[i], "WestTop");
    	}
    	TransPanel panel1 = panePanel;
        add(panel1, "NorthCenter");
        
        // The optional section gets the black and chromatic panes built below.
        advancedPanel = new StepProgressPanel(-1, swatchStep.getString("inklimit_advanced"));
        advancedPanel.setOptional(true, OptionalSymbol.BLACK_DIAMOND);
        disableList.add(advancedPanel);
        
        TransPanel panel2 = new TransPanel(new StackedBorderLayout(0, 10));
        
        Color c = swatchStep.getOptionalColor();
        
        blackPanel = new CompTitledPane(c);
        blackPanel.setTitleComponent(new JLabel(swatchStep.getString("inklimit_black")));
        disableList.add(blackPanel);
        autoBlack = new JCheckBox(swatchStep.getString("inklimit_auto_black"));
        autoBlack.setEnabled(true);
        autoBlack.addActionListener(this);
        autoBlack.setOpaque(false);
        autoBlack.setSelected(true);
        disableList.add(autoBlack);
        // Starts disabled because auto starts checked; setAutoBlack keeps slider and checkbox in
        // step afterward.
        black = new PercentSliderPanel(new JLabel(swatchStep.getString("inklimit_black_D")));
        // DefaultBoundedRangeModel takes value, extent, min and max; with extent 1 and max 101 the
        // value itself can reach at most 100.
        black.setModel(new DefaultBoundedRangeModel(DEFAULT_BLACK, STEP_BLACK, MIN_BLACK, MAX_BLACK));
        black.setEnabled(false);
        disableList.add(black);
        blackPanel.getContentPane().add(autoBlack, "North");
        blackPanel.getContentPane().add(black, "North");

        panel2.add(blackPanel, "East");

        chromaticPanel = new CompTitledPane(c);
        chromaticPanel.setTitleComponent(new JLabel(swatchStep.getString("inklimit_chromatic")));
        chromaticPanel.setOpaque(false);
        disableList.add(chromaticPanel);
        autoChromatic = new JCheckBox(swatchStep.getString("inklimit_auto_chromatic"));
        autoChromatic.setEnabled(true);
        autoChromatic.addActionListener(this);
        autoChromatic.setOpaque(false);
        autoChromatic.setSelected(true);
        disableList.add(autoChromatic);
        chromatic = new PercentSliderPanel(new JLabel(swatchStep.getString("inklimit_chromatic_E")));
        chromatic.setModel(new DefaultBoundedRangeModel(DEFAULT_CHROMATIC, STEP_CHROMATIC, MIN_CHROMATIC, MAX_CHROMATIC));
        chromatic.setEnabled(false);
        disableList.add(chromatic);
        chromaticPanel.getContentPane().add(autoChromatic, "North");
        chromaticPanel.getContentPane().add(chromatic, "North");
        
        panel2.add(Box.createHorizontalStrut(16), "East");
        panel2.add(chromaticPanel, "East");
        
        advancedPanel.add(panel2, "SouthCenter");
        add(advancedPanel, "South");
        
        // The stored property sets the initial collapsed state and defaults to "false" when unset;
        // the listener below stores isCollapsed() each time it fires.
        boolean isExpanded = Boolean.parseBoolean(OnyxApp.getProperty("inklimit_collapse_advanced", "false"));
        advancedPanel.setCollapsible(true, isExpanded);
        advancedPanel.addCollapseListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				OnyxApp.setProperty("inklimit_collapse_advanced", Boolean.toString(advancedPanel.isCollapsed()));
			}
		});
        
        // Loads default values, which also applies the auto checkbox states to the sliders.
        setLimit(new AdvancedInkLimit());
	}
	
	
	/**
	 * The order here is the focus order: spinners, then black controls, then chromatic controls.
	 */
	public Collection<Component> getFocusableComponents() {
		Collection<Component> components = new LinkedList<Component>();
		for (int i = 0; i < 3; i++) {
			components.add(singleInkLimit[i]);
		}
		for (int i = 0; i < 3; i++) {
			components.add(doubleInkLimit[i]);
		}
		components.add(plus3InkLimit);
		components.add(autoBlack);
		components.add(black);
		components.add(autoChromatic);
		components.add(chromatic);
		return components;
	}
	
	/**
	 * Enables or disables the spinners and everything in disableList together.
	 */
	public void enableComponents(boolean enabled) {
		for (int i = 0; i < 3; i++) {
			singleInkLimit[i].setEnabled(enabled);
			doubleInkLimit[i].setEnabled(enabled);
		}
		plus3InkLimit.setEnabled(enabled);
		
		for (Component comp : disableList) {
			comp.setEnabled(enabled);
		}
		
		// Always leave the auto sliders disabled
		// if they're supposed to be auto, even if we're trying to do
		// some bulk disable/enable updating.
		if (enabled) {
			if (autoChromatic.isSelected()) {
				chromatic.setEnabled(false);
			}
			if (autoBlack.isSelected()) {
				black.setEnabled(false);
			}
		}
	}
	
	/**
	 * Example: a spinner at 350 gives 3.5, and a black slider at 50 gives toValue(50) = 3.0.
	 */
	@Override
	public InkLimit getLimit() {
		double[] singleInk = new double[3];
		double[] doubleInk = new double[3];
		
		for (int i = 0; i < 3; i++) {
			singleInk[i] = ((Integer)singleInkLimit[i].getValue()).doubleValue()/100;
			doubleInk[i] = ((Integer)doubleInkLimit[i].getValue()).doubleValue()/100;
		}
		double plus3Ink = ((Integer)plus3InkLimit.getValue()).doubleValue()/100;
		double chromatic = this.toValue(this.chromatic.getValue());
		double black = this.toValue(this.black.getValue());
		
		InkLimit limit = new AdvancedInkLimit(singleInk, doubleInk, plus3Ink, chromatic, black, autoChromatic.isSelected(), autoBlack.isSelected());
		return limit;
	}
	
	/**
	 * Advanced limits are copied per channel; basic limits spread their single and double values
	 * to all three channels; legacy and multichannel limits recurse with AdvancedInkLimit
	 * defaults; null changes nothing but the repaint. Values are rounded to whole percent, so
	 * 3.456 becomes 346.
	 */
	@Override
	public void setLimit(InkLimit limit) {
		if (limit instanceof AdvancedInkLimit) {
			AdvancedInkLimit advanced = (AdvancedInkLimit)limit;

			double[] singleInk = advanced.getSingleInk();
			double[] doubleInk = advanced.getDoubleInk();
			
			for (int i = 0; i < 3; i++) {
				// Each spinner setValue fires stateChanged, so auto sliders may be recomputed
				// mid-copy under the old checkbox states; the setAuto calls below recompute them
				// under the new ones.
				singleInkLimit[i].setValue((int)Math.round(singleInk[i]*100));
				doubleInkLimit[i].setValue((int)Math.round(doubleInk[i]*100));
			}
			
			plus3InkLimit.setValue((int)Math.round(advanced.getPlus3Ink()*100));
			this.chromatic.setValue(this.toPercent(advanced.getChromatic()));
			this.black.setValue(this.toPercent(advanced.getBlack()));
			// Runs after the slider values are set: with auto on, setAutoValues overwrites the
			// slider from the spinners, so a stored value only survives with auto off.
			setAutoBlack(advanced.getAutoBlack());
			setAutoChromatic(advanced.getAutoChromatic());
		} else if (limit instanceof BasicInkLimit) {
				BasicInkLimit basic = (BasicInkLimit)limit;
			
				double singleInk = basic.getSingleInk();
				double doubleInk = basic.getDoubleInk();
				
				for (int i = 0; i < 3; i++) {
					singleInkLimit[i].setValue((int)Math.round(singleInk*100));
					doubleInkLimit[i].setValue((int)Math.round(doubleInk*100));
				}
				
				plus3InkLimit.setValue((int)Math.round(basic.getPlus3Ink()*100));
				this.chromatic.setValue(this.toPercent(basic.getChromatic()));
				this.black.setValue(this.toPercent(basic.getBlack()));
				setAutoBlack(basic.getAutoBlack());
				setAutoChromatic(basic.getAutoChromatic());
			} else if (limit instanceof LegacyInkLimit) {
				setLimit(new AdvancedInkLimit());
			} else if (limit instanceof MultiChannelInkLimit) {
				setLimit(new AdvancedInkLimit());			
		}
		updateUI();
	}
	
	/**
	 * Each checkbox click re-applies its own state so the slider's enablement and auto value
	 * follow it.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(autoBlack)) {
			setAutoBlack(autoBlack.isSelected());
		}
		if (e.getSource().equals(autoChromatic)) {
			setAutoChromatic(autoChromatic.isSelected());
		}
	}

	/**
	 * The slider is only re-enabled when its pane is enabled, so unticking auto while the section
	 * is disabled leaves the slider disabled until enableComponents runs.
	 */
	protected void setAutoChromatic(boolean selected) {
		if (chromaticPanel.isEnabled()) {
			chromatic.setEnabled(!selected);
		}
		autoChromatic.setSelected(selected);
		if (selected) {
			setAutoValues();
		}
	}
	
	protected void setAutoBlack(boolean selected) {
		if (blackPanel.isEnabled()) {
			black.setEnabled(!selected);
		}
		autoBlack.setSelected(selected);
		if (selected) {
			setAutoValues();
		}
	}

	public void stateChanged(ChangeEvent e) {
		setAutoValues();
	}
	
	/**
	 * Reads all seven spinners as values divided by 100 and recomputes only sliders whose auto box
	 * is checked. Example: every spinner at 400 gives 4.0, at or above every high threshold, so
	 * black is 1.0 → 0% and chromatic 1.0 → 0%.
	 */
	private void setAutoValues() {
		if (!autoBlack.isSelected() && !autoChromatic.isSelected()) {
			return;
		}
		
		double[] singleInk = new double[3];
		singleInk[0] = ((Integer)singleInkLimit[0].getValue()).intValue() / 100.0;
		singleInk[1] = ((Integer)singleInkLimit[1].getValue()).intValue() / 100.0;
		singleInk[2] = ((Integer)singleInkLimit[2].getValue()).intValue() / 100.0;

		double[] doubleInk = new double[3];
		doubleInk[0] = ((Integer)doubleInkLimit[0].getValue()).intValue() / 100.0;
		doubleInk[1] = ((Integer)doubleInkLimit[1].getValue()).intValue() / 100.0;
		doubleInk[2] = ((Integer)doubleInkLimit[2].getValue()).intValue() / 100.0;

		double[] plus3Ink = new double[1];
		plus3Ink[0] = ((Integer)plus3InkLimit.getValue()).intValue() / 100.0;

		if (autoBlack.isSelected()) {
			black.setValue(toPercent(InkLimitsSwatchStep.getAutoBlackInk(singleInk, doubleInk, plus3Ink)));
		}
		if (autoChromatic.isSelected()) {
			chromatic.setValue(toPercent(InkLimitsSwatchStep.getAutoChromaticInk(singleInk, doubleInk, plus3Ink)));
		}
	}

	/**
	 * Only counts 4 to 7 change anything; the new models cap the spinners at numChannels × 100 and
	 * reset them to 400. Example: 5 channels gives a 100–500 range with each spinner back at 400.
	 */
	@Override
	public void setChannels(int numChannels) {
		if (numChannels < 4 || numChannels > 7) {
			return;
		}
		for (int i = 0; i < 3; i++) {
			singleInkLimit[i].setModel(new SpinnerNumberModel(
	        		400, 100, numChannels*100, STEP_INKLIMIT));
			doubleInkLimit[i].setModel(new SpinnerNumberModel(
	        		400, 100, numChannels*100, STEP_INKLIMIT));
		}
		plus3InkLimit.setModel(new SpinnerNumberModel(
        		400, 100, numChannels*100, STEP_INKLIMIT));
	}
	
	
	// Maps a value in the 1-5 range to the slider's 0-100 percent range
	private int toPercent(double val) {
		// The cast truncates toward zero: 3.0 gives 50, and 1.99 gives 24.75, stored as 24.
		return (int)(((val-1)/4)*100);
	}
	
	/**
	 * Inverse of toPercent over the slider's 0–100 range: 0 gives 1.0, 50 gives 3.0 and 100 gives
	 * 5.0.
	 */
	private double toValue(int val) {
		return ((val/100.0) * 4)+1;
	}
}
