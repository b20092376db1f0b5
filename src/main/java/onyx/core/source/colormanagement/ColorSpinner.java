/*
 * Numeric field paired with one ColorSlider: it mirrors the slider's value, and when one of its
 * buttons is released it asks its owner window to apply that slider's value.
 */
package onyx.core.source.colormanagement;

import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.controls.spinners.IntegerEdit;

class ColorSpinner extends IntegerEdit implements ChangeListener {
	private static final long serialVersionUID = -1273697976115478193L;

	final AdvancedAdjustmentsWindow owner;
	
	public ColorSpinner(AdvancedAdjustmentsWindow owner, int columns) {
		super();
		
		this.owner = owner;
		this.setColumns(columns);
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() instanceof ColorSlider) {
			ColorSlider slider = (ColorSlider)e.getSource();
			setValue(slider.getValue());
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		super.mouseReleased(ev);
		
		if (ev.getSource() instanceof JButton) {
			for (ChangeListener listener : this.getChangeListeners()) {
				if (listener instanceof ColorSlider) {
					// Calls the owner as if the slider had changed, so a value set with the
					// buttons reaches the correctors.
					owner.stateChanged(new ChangeEvent((ColorSlider)listener));
				}
			}
		}
	}
}
