package onyx.cutters.graphtec;

/**
 * This class stores a value for the Graphtec cutters
 * and contains reasonable defaults. This value can be
 * negative, zero or positive.
 */
public class GraphtecSettingValue {
  /**
   * Every value is stored as a double, even when it was built from ints. The int getters in the
   * setting truncate it back.
   */
  private double value;
  private double minimum;
  private double maximum;
  private double step;

  /**
   * Creates a new value of 0 between 0 and 1
   */
  public GraphtecSettingValue() {
    this(0, 0, 1, 1);
  }

  /**
   * Creates a new GraphtecSettingValue with
   * a default step of 1.0
   *
   * @param valueToStore This value must be between the minimum
   * and maximum
   * @param min Minimum value
   * @param max Maximum value
   */
  public GraphtecSettingValue(double valueToStore, double min, double max) {
    this(valueToStore, min, max, 1.0);
  }

  /**
   *
   * Creates a new GraphtecSettingValue
   *
   * @param valueToStore This value must be between the minimum
   * and maximum
   * @param min Minimum value
   * @param max Maximum value
   * @param step default step size
   */
  public GraphtecSettingValue(double valueToStore, double min, double max, double step) {
      // Nothing here checks the starting value against min or max. Only setValue enforces the
      // range.
      this.value = valueToStore;
      this.minimum = min;
      this.maximum = max;
      this.step = step;
  }

  /**
   * Sets the value
   * that this setting object stores, if the value is valid
   *
   * @param value
   * @throws IllegalArgumentException if the value isn't
   * between the minimum and maximum
   */
  public void setValue(double value) {
    // Both bounds are inclusive. The step is not enforced here, so any value inside the range is
    // accepted.
    if (value < minimum || value > maximum) {
      throw new IllegalArgumentException("The value must be between "+minimum+" and "+maximum+".");
  }
    this.value = value;
  }

  /**
   * Creates a new GraphtecSettingValue with
   * a default step of 1
   *
   * @param valueToStore This value must be between the minimum
   * and maximum
   * @param min Minimum value
   * @param max Maximum value
   */
  public GraphtecSettingValue(int valueToStore, int min, int max) {
    this(valueToStore, min, max, 1);
  }

  /**
   *
   * Creates a new GraphtecSettingValue
   *
   * @param valueToStore This value must be between the minimum
   * and maximum
   * @param min Minimum value
   * @param max Maximum value
   * @param step default step size
   */
  public GraphtecSettingValue(int valueToStore, int min, int max, int step) {
    this.value = valueToStore;
    this.minimum = min;
    this.maximum = max;
    this.step = step;
}

  /**
   * Sets the value
   * that this setting object stores, if the value is valid
   *
   * @param value
   * @throws IllegalArgumentException if the value isn't
   * between the minimum and maximum.
   */
  public void setValue(int value) {
    if (value < minimum || value > maximum) {
      throw new IllegalArgumentException("The value must be between "+minimum+" and "+maximum+".");
  }
    this.value = value;
  }

  /**
   *
   * @return the value that this object stores
   */
  public double getValue() {
      return value;
  }

  /**
   * @return the minimum
   */
  public double getMinimum() {
      return minimum;
  }

  /**
   * @param minimum the minimum to set
   */
  public void setMinimum(double minimum) {
      // Changing a bound does not recheck the current value, so it can end up outside the new
      // range.
      this.minimum = minimum;
  }

  /**
   * This convenience method automatically converts
   * the int to a double
   *
   * @param min
   */
  public void setMinimum(int min) {
    this.minimum = min;
  }

  /**
   * @return the maximum
   */
  public double getMaximum() {
      return maximum;
  }

  /**
   * @param maximum the maximum to set
   */
  public void setMaximum(double maximum) {
      this.maximum = maximum;
  }

  public void setMaximum(int max) {
    this.maximum = max;
  }

  /**
   * @return the step
   */
  public double getStep() {
      return step;
  }

  /**
   * @param step the step to set
   */
  public void setStep(double step) {
      this.step = step;
  }

  public void setStep(int step) {
    this.step = step;
  }
}
