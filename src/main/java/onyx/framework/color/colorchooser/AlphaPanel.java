/*
 * Keeps a 0–100 slider and a percent spinner in step with the owning ComponentsPanel's alpha, and
 * writes settled edits back to the owner. A change on either control copies its value into the
 * other while the updating flag is set, so the echoed event from the second control is dropped.
 * Once the slider is released or the spinner has stopped changing, setAlphaPercent replaces the
 * owner's color with one that has the same components and the new alpha, then notifies the owner's
 * listeners. updateControls works the other way and copies the owner's alpha into both controls.
 */
package onyx.framework.color.colorchooser;

import java.awt.BorderLayout;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.ui.ToolPanelUI;

class AlphaPanel extends JPanel implements ChangeListener {
	private static final long serialVersionUID = -7088577030902109325L;

	private JSlider alphaSlider;
	private PercentEdit alphaEdit;
	// Suppresses change events while the slider and the edit are being synchronized
	private AtomicBoolean updating;

	final ComponentsPanel owner;
	
	public AlphaPanel(ComponentsPanel owningPanel) {
		super();
		updating = new AtomicBoolean(false);
		owner = owningPanel;
		// Held true through construction so the setValue calls in updateControls do not reach
		// stateChanged and write back to the owner.
		updating.set(true);
		alphaSlider = ToolPanelUI.getSliderHorizontal(0, 100, 0, ToolPanelUI.getLabel("Transparent"), ToolPanelUI.getLabel("Opaque"), null);
		alphaSlider.addChangeListener(this);
		alphaEdit = new PercentEdit();
		alphaEdit.setPrecision(0);
		alphaEdit.setColumns(4);
		alphaEdit.setMinimum(0.0);
		alphaEdit.setMaximum(1.0);
		ToolPanelUI.sizeSpinner(alphaEdit, alphaEdit.getPreferredSize().width);
		alphaEdit.addChangeListener(this);
		updateControls();
		ToolPanelUI.setStackedBorderPanel(this);
		add(ToolPanelUI.getGluePanel(alphaSlider, alphaEdit), BorderLayout.NORTH);
		updating.set(false);
	}

	/**
	 * Clamps to [0, 1] (1.2 becomes 1) and returns without notifying when the alpha is unchanged.
	 */
	private void setAlphaPercent(double value) {
		float percent = (float) value;
		if (percent < 0)
			percent = 0;
		else if (percent > 1)
			percent = 1;
		if (percent == owner.getAlphaPercent())
			return;
		OnxColor c = owner.getColor();
		// Keeps the color space and components and replaces only the alpha.
		owner.setSelectedColor(new OnxColor(c.getColorSpace(), c.getColorComponents(null), percent), null);
		owner.notifyColorChangedListeners();
	}

	final void updateControls() {
		float aValue = owner.getAlphaPercent();
		// The cast truncates, so an alpha of 0.567 puts the slider at 56.
		alphaSlider.setValue((int) (aValue * 100.0));
		alphaEdit.setValue(aValue);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (updating.get())
			return;
		updating.set(true);
		if (e.getSource() == alphaSlider) {
			// A slider position of 37 becomes 0.37.
			double value = ((double) alphaSlider.getValue()) / 100.0;
			alphaEdit.setValue(value);
			// While a drag is in progress only the spinner follows; the color is committed when
			// the slider is released.
			if (!alphaSlider.getValueIsAdjusting()) {
				setAlphaPercent(value);
			}
		}
		else if (e.getSource().equals(alphaEdit)) {
			double value = alphaEdit.getPercentValue();
			alphaSlider.setValue((int) (value * 100.0));
			if (!alphaEdit.isChanging()) {
				setAlphaPercent(value);
			}
		}
		updating.set(false);
	}
}
