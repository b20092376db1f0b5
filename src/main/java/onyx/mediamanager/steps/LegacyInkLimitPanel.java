/*
 * Edits a legacy ink limit: one total-ink spinner on a 1.0–7.0 scale in steps of 0.05 and a
 * modify-GCR checkbox. setLimit shows other limit types as LegacyInkLimit defaults, and getLimit
 * builds a new limit from the two controls.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;

class LegacyInkLimitPanel extends InkLimitPanel {
	private static final long serialVersionUID = -7157008195269611233L;

	private OnyxSpinner inkLimit;
	private JCheckBox modifyGCR;
	
	private static final double STEP_INKLIMIT = 0.05;
	
	private Collection<Component> disableList = new LinkedList<Component>();
	final InkLimitsSwatchStep swatchStep;
	
	public LegacyInkLimitPanel(InkLimitsSwatchStep swatchStep) {
		super(swatchStep, new StackedBorderLayout(0, 15));
		this.swatchStep = swatchStep;
		
		JPanel panel1 = new TransPanel(new StackedBorderLayout());
		JPanel panel2;
		
		this.inkLimit = new OnyxSpinner();
		InkLimitsSwatchStep.sizeSpinner(inkLimit);
		// This spinner holds Double values directly, unlike the percent spinners elsewhere, which
		// the Double cast in getLimit relies on.
		inkLimit.setModel(new SpinnerNumberModel(1.0, 1.0, 7.0, STEP_INKLIMIT));

		this.modifyGCR = new JCheckBox(swatchStep.getString("inklimit_modify_checkbox"));
		modifyGCR.setOpaque(false);

		// Only the label goes into disableList; the spinner and checkbox are toggled directly in
		// enableComponents.
		panel1.add(InkLimitsSwatchStep.createPanel(swatchStep.getString("inklimit_legacy_colon"), inkLimit, disableList), "NorthCenter");
		
		panel2 = new TransPanel(new StackedBorderLayout());        
		panel2.add(modifyGCR, "East");
		panel1.add(panel2, "NorthCenter");
		
		add(panel1, "CenterNonStretched");		
		setLimit(new LegacyInkLimit());
	}
	
	public Collection<Component> getFocusableComponents() {
		Collection<Component> components = new LinkedList<Component>();
		components.add(inkLimit);
		components.add(modifyGCR);
		return components;
	}

	public void enableComponents(boolean enabled) {
		inkLimit.setEnabled(enabled);
		modifyGCR.setEnabled(enabled);
		for (Component comp : disableList) {
			comp.setEnabled(enabled);
		}
 	}
	
	/**
	 * Non-legacy input, null included, loads defaults, so values from another type never carry
	 * over.
	 */
	@Override
	public void setLimit(InkLimit limit) {
		LegacyInkLimit legacy;
		if (limit instanceof LegacyInkLimit) {
			legacy = (LegacyInkLimit)limit;
		} else {
			legacy = new LegacyInkLimit(); 
		}
		this.inkLimit.setValue(legacy.getInkLimit());
		this.modifyGCR.setSelected(legacy.isModifyGCR());
	}
	
	@Override
	public InkLimit getLimit() {
		return new LegacyInkLimit((Double)inkLimit.getValue(), modifyGCR.isSelected());
	}

	@Override
	public void setChannels(int numChannels) {
		if (numChannels < 4 || numChannels > 7) {
			return;
		}
		// Caps at the channel count itself, e.g. 5 channels gives 1.0–5.0, and resets the value to
		// 1.0; counts outside 4 to 7 are ignored.
		inkLimit.setModel(new SpinnerNumberModel(1.0, 1.0, numChannels, STEP_INKLIMIT));
	}
}
