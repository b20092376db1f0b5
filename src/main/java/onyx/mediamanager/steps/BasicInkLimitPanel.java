/*
 * Edits a basic ink limit with three percent spinners for the single-ink, two-ink and three-ink
 * values. Black and chromatic are not shown; they live in fields, are recomputed on each spinner
 * change (black from the parent's threshold rules, chromatic fixed at 1) and go into the limit
 * with both auto flags set. setLimit loads only basic limits and resets to BasicInkLimit defaults
 * for the other three types.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;

public class BasicInkLimitPanel extends InkLimitPanel implements ChangeListener {
	private static final long serialVersionUID = 8664147401356771122L;

	private OnyxSpinner singleInkLimit;
	private OnyxSpinner doubleInkLimit;
	private OnyxSpinner plus3InkLimit;
	/**
	 * Hidden black and chromatic values; setLimit loads them from the limit and setAutoValues
	 * overwrites them.
	 */
	private double black;
	private double chromatic;
	
	/**
	 * Step in percent: 10 means 0.10 in the limit's scale.
	 */
	private static final int STEP_INKLIMIT = 10;
	
	private Collection<Component> disableList = new LinkedList<Component>();
	final InkLimitsSwatchStep swatchStep;

	
	public BasicInkLimitPanel(InkLimitsSwatchStep swatchStep) {
		super(swatchStep, new StackedBorderLayout(0, 10));
		this.swatchStep = swatchStep;
		
		singleInkLimit = new OnyxSpinner();
		doubleInkLimit = new OnyxSpinner();
		plus3InkLimit = new OnyxSpinner();
		
		InkLimitsSwatchStep.sizeSpinner(singleInkLimit);
		InkLimitsSwatchStep.sizeSpinner(doubleInkLimit);
		InkLimitsSwatchStep.sizeSpinner(plus3InkLimit);
		
		singleInkLimit.setModel(new SpinnerNumberModel(
				400,
				100,
				700,
				STEP_INKLIMIT));
		doubleInkLimit.setModel(new SpinnerNumberModel(
				400,
				100,
				700,
				STEP_INKLIMIT));
		plus3InkLimit.setModel(new SpinnerNumberModel(
				400,
				100,
				700,
				STEP_INKLIMIT));

		singleInkLimit.addChangeListener(this);
		doubleInkLimit.addChangeListener(this);
		plus3InkLimit.addChangeListener(this);;
        
    	CompTitledPane[] panes = new CompTitledPane[3];
    	for (int i = 0; i < 3; i++) {
    		panes[i] = new CompTitledPane();
    		disableList.add(panes[i]);
    	}
    	
    	panes[0].setTitleComponent(new JLabel(swatchStep.getString("inklimit_single_colon")));
    	panes[0].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_basic_single"), singleInkLimit, disableList), "NorthRight");
    	panes[1].setTitleComponent(new JLabel(swatchStep.getString("inklimit_double_colon")));    	
    	panes[1].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_basic_double"), doubleInkLimit, disableList), "NorthRight");
    	panes[2].setTitleComponent(new JLabel(swatchStep.getString("inklimit_plus3_colon")));    	
    	panes[2].getContentPane().add(
    			InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_basic_neutral"), plus3InkLimit, disableList), "NorthRight");
    	    	
    	TransPanel panePanel = new TransPanel(new StackedBorderLayout());
    	for (int i = 0; i < 3; i++) {
    		if (i != 0)
    			panePanel.add(Box.createHorizontalStrut(16), "WestTop");
    		panePanel.add(panes[i], "WestTop");
    	}

    	TransPanel panel1 = panePanel;
    	add(panel1, "CenterNonStretched");
    	setLimit(new BasicInkLimit());
	}
	
	
	public Collection<Component> getFocusableComponents() {
		Collection<Component> components = new LinkedList<Component>();
		components.add(singleInkLimit);
		components.add(doubleInkLimit);
		components.add(plus3InkLimit);
		return components;
	}
	

	public void enableComponents(boolean enabled) {
		singleInkLimit.setEnabled(enabled);
		doubleInkLimit.setEnabled(enabled);
		plus3InkLimit.setEnabled(enabled);
		for (Component comp : disableList) {
			comp.setEnabled(enabled);
		}
	}
	
	/**
	 * Spinner percents are divided by 100, so 400 becomes 4.0; the hidden chromatic and black go
	 * in with both auto flags true.
	 */
	@Override
	public InkLimit getLimit() {
		double single = ((Integer)singleInkLimit.getValue()).doubleValue()/100;
		double dble = ((Integer)doubleInkLimit.getValue()).doubleValue()/100;
		double plus3 = ((Integer)plus3InkLimit.getValue()).doubleValue()/100;
		
		InkLimit limit = new BasicInkLimit(single, dble, plus3, chromatic, black, true, true);
		return limit;
	}
	
	/**
	 * Non-basic limits recurse with new BasicInkLimit() defaults; null changes nothing but the
	 * repaint.
	 */
	@Override
	public void setLimit(InkLimit limit) {
		if (limit instanceof AdvancedInkLimit) {
			setLimit(new BasicInkLimit());
		} else if (limit instanceof BasicInkLimit) {
			BasicInkLimit basic = (BasicInkLimit)limit;
			int single = (int)Math.round(basic.getSingleInk() * 100);
			int dble = (int)Math.round(basic.getDoubleInk() * 100);
			int plus3 = (int)Math.round(basic.getPlus3Ink() * 100);
			singleInkLimit.setValue(single);
			doubleInkLimit.setValue(dble);
			plus3InkLimit.setValue(plus3);
			
			// Assigned after the spinners, whose change events rerun setAutoValues, so the values
			// carried by the limit win over the recomputed ones.
			chromatic = basic.getChromatic();
			black = basic.getBlack();
		} else if (limit instanceof LegacyInkLimit) {
			setLimit(new BasicInkLimit());
		} else if (limit instanceof MultiChannelInkLimit) {
				setLimit(new BasicInkLimit());			
		}
		updateUI();
	}
	
	public void stateChanged(ChangeEvent e) {
		setAutoValues();
	}

	/**
	 * Wraps each spinner value in a one-element array for getAutoBlackInk. Example: single 2.45
	 * with the others at 4.0 gives black = (4.0 − 4 × 0.55/1.1) + 1 = 3.0.
	 */
	private void setAutoValues() {
		double[] singleInk = new double[1];
		singleInk[0] = ((Integer)singleInkLimit.getValue()).intValue() / 100.0;

		double[] doubleInk = new double[1];
		doubleInk[0] = ((Integer)doubleInkLimit.getValue()).intValue() / 100.0;

		double[] plus3Ink = new double[1];
		plus3Ink[0] = ((Integer)plus3InkLimit.getValue()).intValue() / 100.0;

		black = InkLimitsSwatchStep.getAutoBlackInk(singleInk, doubleInk, plus3Ink);
		chromatic = 1;
	}

	/**
	 * Ignores counts outside 4 to 7; otherwise caps each spinner at numChannels × 100 and resets
	 * it to 400.
	 */
	@Override
	public void setChannels(int numChannels) {
		if (numChannels < 4 || numChannels > 7) {
			return;
		}
		singleInkLimit.setModel(new SpinnerNumberModel(
				400,
				100,
				numChannels*100,
				STEP_INKLIMIT));
		doubleInkLimit.setModel(new SpinnerNumberModel(
				400,
				100,
				numChannels*100,
				STEP_INKLIMIT));
		plus3InkLimit.setModel(new SpinnerNumberModel(
				400,
				100,
				numChannels*100,
				STEP_INKLIMIT));
	}

}
