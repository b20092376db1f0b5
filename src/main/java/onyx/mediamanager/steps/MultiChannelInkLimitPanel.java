/*
 * Edits a multichannel ink limit with a single total-ink percent spinner. Like the basic panel it
 * keeps black and chromatic hidden, recomputing black from the total on each spinner change and
 * fixing chromatic at 1. setLimit loads only multichannel limits; other types reset to
 * MultiChannelInkLimit defaults.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedList;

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

public class MultiChannelInkLimitPanel extends InkLimitPanel implements ChangeListener {
	private static final long serialVersionUID = 3890015446927219349L;

	private OnyxSpinner totalInkLimit;
	private double black;
	private double chromatic;
	
	private static final int STEP_INKLIMIT = 5;
	
	private Collection<Component> disableList = new LinkedList<Component>();
	final InkLimitsSwatchStep swatchStep;

	
	public MultiChannelInkLimitPanel(InkLimitsSwatchStep swatchStep) {
		super(swatchStep, new StackedBorderLayout(0, 10));
		this.swatchStep = swatchStep;
		
		totalInkLimit = new OnyxSpinner();
		
		InkLimitsSwatchStep.sizeSpinner(totalInkLimit);
		
		totalInkLimit.setModel(new SpinnerNumberModel(
				400,
				100,
				700,
				STEP_INKLIMIT));

		totalInkLimit.addChangeListener(this);;
        
    	CompTitledPane pane = new CompTitledPane();
    	disableList.add(pane);    	
    	pane.setTitleComponent(new JLabel(swatchStep.getString("inklimit_total_colon")));
    	pane.getContentPane().add(InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_spinner_multi_total"), totalInkLimit, disableList), "NorthRight");
    	
    	TransPanel panel;
    	(panel = new TransPanel(new StackedBorderLayout())).add(pane, "WestTop");
    	add(panel, "CenterNonStretched");
    	setLimit(new MultiChannelInkLimit());
	}
	
	public Collection<Component> getFocusableComponents() {
		LinkedList<Component> components = new LinkedList<Component>();
		components.add(totalInkLimit);
		return components;
	}
	
	public void enableComponents(boolean enabled) {
		totalInkLimit.setEnabled(enabled);
		
		for (Component comp : disableList) {
			comp.setEnabled(enabled);
		}
	}
	
	@Override
	public InkLimit getLimit() {
		double total = ((Integer)totalInkLimit.getValue()).doubleValue()/100;
		InkLimit limit = new MultiChannelInkLimit(total, chromatic, black, true, true);
		return limit;
	}
	
	@Override
	public void setLimit(InkLimit limit) {
		if (limit instanceof AdvancedInkLimit) {
			setLimit(new MultiChannelInkLimit());
		} else if (limit instanceof BasicInkLimit) {
			setLimit(new MultiChannelInkLimit());
		} else if (limit instanceof LegacyInkLimit) {
			setLimit(new MultiChannelInkLimit());
		} else if (limit instanceof MultiChannelInkLimit) {
			// Black and chromatic are read after the spinner is set, so the limit's stored values
			// override those recomputed by the change event.
			MultiChannelInkLimit basic = (MultiChannelInkLimit)limit;
			int total = (int)Math.round(basic.getTotalInk() * 100);
			totalInkLimit.setValue(total);
			chromatic = basic.getChromatic();
			black = basic.getBlack();
		}
		updateUI();
	}
	
	public void stateChanged(ChangeEvent e) {
		this.setAutoValues();
	}

	/**
	 * Feeds the one total into all three threshold groups; the three-ink thresholds lie above the
	 * others, so they always give the largest value. Example: 2.8 gives about 3.29 from them
	 * against about 1.73 from the rest.
	 */
	private void setAutoValues() {
		double[] total = new double[1];
		total[0] = ((Integer)totalInkLimit.getValue()).intValue() / 100.0;;
		black = InkLimitsSwatchStep.getAutoBlackInk(total, total, total);
		chromatic = 1;
	}

	/**
	 * Unlike the other panels, any count is accepted; the maximum becomes numChannels × 100 and
	 * the value 400, or the maximum if that is lower. Example: 3 channels gives 300 for both.
	 */
	@Override
	public void setChannels(int numChannels) {
		int totalLimit = 400;
		if (400 > numChannels * 100) {
			totalLimit = numChannels * 100;
		}
		totalInkLimit.setModel(new SpinnerNumberModel(totalLimit, 100, numChannels*100, 5));
	}
}
