/*
 * Shows one component of the owner's color, picked by index, as a 0–100 slider and a percent
 * spinner. updateControls reads the component through ColorHelper.getComponentPercent and fills
 * both controls. A user change on either control copies the value into the other under the
 * updating guard and passes it to owner.setComponentPercent, which clamps it and notifies
 * listeners.
 */
package onyx.framework.color.colorchooser;

import java.awt.BorderLayout;
import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.ui.ToolPanelUI;

class ColorComponent extends JPanel implements ChangeListener {
	private static final long serialVersionUID = -1510242784561345480L;

	/**
	 * Position in the color's component array, so it must be below the color space's component
	 * count, since setComponentPercent indexes that array with it.
	 */
	private int index;
	private JSlider slider;
	private PercentEdit edit;
	// Suppresses change events while the slider and the edit are being synchronized
	private AtomicBoolean updating;

	final ComponentsPanel owner;

	public ColorComponent(ComponentsPanel owningPanel, int componentIndex, String name) {
		super();
		updating = new AtomicBoolean(false);
		owner = owningPanel;
		// Blocks stateChanged during construction so that filling the controls does not write back
		// to the owner.
		updating.set(true);
		index = componentIndex;
		JLabel label = ToolPanelUI.getLabel(name);
		slider = ToolPanelUI.getSliderHorizontal(0, 100, 0, ToolPanelUI.getLabel("0"), ToolPanelUI.getLabel("100%"), null);
		slider.addChangeListener(this);
		edit = new PercentEdit();
		edit.setPrecision(0);
		edit.setColumns(4);
		edit.setMinimum(0.0);
		edit.setMaximum(1.0);
		ToolPanelUI.sizeSpinner(edit, edit.getPreferredSize().width);
		edit.addChangeListener(this);
		updateControls();
		ToolPanelUI.setStackedBorderPanel(this);
		add(ToolPanelUI.getGluePanel(label, ToolPanelUI.getGlueLeftPanel(slider, edit)), BorderLayout.NORTH);
		updating.set(false);
	}

	final void updateControls() {
		OnxColor color = owner.getColor();
		double percent = ColorHelper.getComponentPercent(color, index);
		slider.setValue(formatPercent(percent));
		edit.setValue(percent);
	}

	/**
	 * Rounds rather than truncates by formatting with no fraction digits, so 0.456 gives "46" and
	 * then 46.
	 */
	private int formatPercent(double px) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(0);
		return Integer.parseInt(nf.format(px * 100));
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (updating.get())
			return;
		updating.set(true);
		if (e.getSource() == slider) {
			double value = ((double) slider.getValue()) / 100.0;
			edit.setValue(value);
			// Unlike the alpha control, the value is sent on every event, including in the middle
			// of a drag.
			owner.setComponentPercent(index, (float) value);
		} else if (e.getSource().equals(edit)) {
			double value = edit.getPercentValue();
			// This path truncates instead, so a spinner value of 0.456 puts the slider at 45.
			slider.setValue((int) (value * 100.0));
			owner.setComponentPercent(index, (float) value);
		}
		updating.set(false);
	}
}
