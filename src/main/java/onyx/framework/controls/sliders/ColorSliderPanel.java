package onyx.framework.controls.sliders;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A slider with its label: the label above (or left of) the slider and an optional component,
 * such as a value field, below (or right of) it.
 */
public class ColorSliderPanel extends JPanel {

	private static final long serialVersionUID = -8104328640307735413L;

	private final ColorSlider slider;

	/**
	 * @param label shown above a vertical slider, left of a horizontal one; may be null
	 * @param slider the slider
	 * @param valueComponent shown after the slider; may be null
	 */
	public ColorSliderPanel(JLabel label, ColorSlider slider, JComponent valueComponent) {
		super(new BorderLayout(3, 3));
		this.slider = slider;
		boolean vertical = slider.getOrientation() == SwingConstants.VERTICAL;
		if (label != null) {
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setAlignmentX(Component.CENTER_ALIGNMENT);
			add(label, vertical ? BorderLayout.NORTH : BorderLayout.WEST);
		}
		add(slider, BorderLayout.CENTER);
		if (valueComponent != null) add(valueComponent, vertical ? BorderLayout.SOUTH : BorderLayout.EAST);
	}

	public ColorSlider getSlider() {
		return slider;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component c : getComponents()) c.setEnabled(enabled);
	}
}
