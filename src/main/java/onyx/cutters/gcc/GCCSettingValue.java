package onyx.cutters.gcc;

public class GCCSettingValue {
	
//The value of a setting
	private int value;
	
// The minimum value of a setting
	private int minimum;
	
// The maximum value of a setting
	private int maximum;
	
// The step value of a setting
	private int step;
	
/**
 * Instantiate a new GCCSettingValue
 */
	public GCCSettingValue() {
		// The default value 0 is below the minimum of 1; the constructors never check the range.
		this(0, 0, 1, 1);
	}
	
/**
 * Instantiate a new GCCSettingValue
 * 
 * @param value The value of the setting
 * @param minimum The minimum value of the setting
 * @param maximum The maximum value of the setting
 */
	public GCCSettingValue(int value, int minimum, int maximum) {
		this(value, minimum, maximum, 1);
	}
	
/**
 * Instantiate a new GCCSettingValue
 * 
 * @param value The value of the setting
 * @param minimum The minimum value of the setting
 * @param maximum The maximum value of the setting
 * @param step The step value of the setting
 */
	public GCCSettingValue(int value, int minimum, int maximum, int step) {
		this.value = value;
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}

	/**
	 * Bounds are inclusive, and step is not enforced, so any value from minimum to maximum is
	 * accepted.
	 */
	public void setValue(int value) {
		if ((value < minimum) || (value > maximum))
			throw new IllegalArgumentException("The value must be between " + minimum +
					" and " + maximum + ".");	
		
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getMinimum() {
		return minimum;
	}

	/**
	 * Changing the bounds does not recheck the current value, which may end up out of range.
	 */
	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
