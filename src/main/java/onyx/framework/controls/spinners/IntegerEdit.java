package onyx.framework.controls.spinners;

import javax.swing.SpinnerNumberModel;

/**
 * A spinner that edits a whole number.
 */
public class IntegerEdit extends OnyxSpinner {

	public IntegerEdit() {
		this(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
	}

	public IntegerEdit(int value, int minimum, int maximum, int stepSize) {
		super(new SpinnerNumberModel(value, minimum, maximum, stepSize));
	}

	/**
	 * @return the current whole number
	 */
	@Override
	public Integer getValue() {
		return Integer.valueOf(((Number) super.getValue()).intValue());
	}

	public int getIntValue() {
		return ((Number) getValue()).intValue();
	}

	public void setIntValue(int value) {
		setValue(Integer.valueOf(value));
	}
}
