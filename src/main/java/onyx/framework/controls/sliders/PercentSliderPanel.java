package onyx.framework.controls.sliders;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.TransPanel;

/**
 * A label, a slider and the slider's value shown as a percentage.
 */
public class PercentSliderPanel extends TransPanel implements ChangeListener {

	private static final long serialVersionUID = 4870012297347725031L;

	private final JLabel label;
	private final JSlider slider = new JSlider(0, 100, 0);
	private final JLabel valueLabel = new JLabel("", SwingConstants.RIGHT);

	public PercentSliderPanel(JLabel label) {
		super(new BorderLayout(5, 0));
		this.label = label;
		slider.setOpaque(false);
		slider.addChangeListener(this);
		// Room for "100%", so the layout does not move as the value changes.
		valueLabel.setText("100%");
		valueLabel.setPreferredSize(new Dimension(valueLabel.getPreferredSize().width + 4, valueLabel.getPreferredSize().height));
		if (label != null) add(label, BorderLayout.WEST);
		add(slider, BorderLayout.CENTER);
		add(valueLabel, BorderLayout.EAST);
		showValue();
	}

	public void setModel(BoundedRangeModel model) {
		slider.setModel(model);
		showValue();
	}

	public BoundedRangeModel getModel() {
		return slider.getModel();
	}

	/**
	 * @return the percentage
	 */
	public int getValue() {
		return slider.getValue();
	}

	public void setValue(int value) {
		slider.setValue(value);
	}

	public void addChangeListener(ChangeListener listener) {
		slider.addChangeListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (label != null) label.setEnabled(enabled);
		slider.setEnabled(enabled);
		valueLabel.setEnabled(enabled);
	}

	public void stateChanged(ChangeEvent e) {
		showValue();
	}

	private void showValue() {
		valueLabel.setText(slider.getValue() + "%");
	}
}
