package onyx.framework.controls.spinners;

import java.text.ParseException;

import javax.swing.SpinnerNumberModel;

/**
 * A spinner whose value is a fraction (1.0 is 100%) and which shows and reads it as a percentage.
 */
public class PercentEdit extends OnyxSpinner {

	public PercentEdit() {
		this(1.0, 0.0, 1.0, 0.01);
	}

	public PercentEdit(double value, double minimum, double maximum, double stepSize) {
		super(new SpinnerNumberModel(value, minimum, maximum, stepSize));
	}

	/**
	 * @return the value as a fraction, 1.0 being 100%
	 */
	public double getPercentValue() {
		return ((Number) getValue()).doubleValue();
	}

	public void setPercentValue(double value) {
		setValue(Double.valueOf(value));
	}

	@Override
	protected String formatValue(Object value) {
		return getNumberFormat(0).format(((Number) value).doubleValue() * 100.0) + "%";
	}

	@Override
	protected Object parseValue(String text) throws ParseException {
		if (text.endsWith("%")) text = text.substring(0, text.length() - 1).trim();
		return toModelNumber(parseNumber(text) / 100.0);
	}
}
