package onyx.cutters.languages.hpgl2;

/**
 * Static factory; the int overloads build integer settings and the double overloads build double
 * ones, so the argument types decide which.
 */
public class HPGLSettingFactory
{
	protected HPGLSettingFactory()
	{
	}

	/**
	 * Creates an ordinal HPGL integer type setting
	 * @param low Lower bound
	 * @param high Upper bound
	 * @param current Default value
	 * @param isUserConfigurable
	 * @return The new setting
	 */
	public static HPGLSetting FORCE(int low, int high, int current, boolean isUserConfigurable)
	{
		// The step size is fixed at 1; use the overload that takes a stepSize to change it.
		return new HPGLBoundedRangeSetting(HPGLSetting.ID.FORCE, isUserConfigurable, low, high, current, 1);
	}
	
	/**
	 * Creates an ordinal HPGL double type setting
	 * @param low Lower bound
	 * @param high Upper bound
	 * @param current Default value
	 * @param isUserConfigurable
	 * @return The new setting
	 */
	public static HPGLSetting FORCE(double low, double high, double current, boolean isUserConfigurable)
	{
		// The step size is fixed at 1.0.
		return new HPGLBoundedRangeSettingDouble(HPGLSetting.ID.FORCE, isUserConfigurable, low, high, current, 1.);
	}

	/**
	 * Creates an ordinal HPGL integer type setting
	 * @param low Lower bound
	 * @param high Upper bound
	 * @param current Default value
	 * @param isUserConfigurable
	 * @return The new setting
	 */
	public static HPGLSetting VELOCITY(int low, int high, int current, boolean isUserConfigurable)
	{
		// The step size is fixed at 1.
		return new HPGLBoundedRangeSetting(HPGLSetting.ID.VELOCITY, isUserConfigurable, low, high, current, 1);
	}
	
	/**
	 * Creates an ordinal HPGL double type setting
	 * @param low Lower bound
	 * @param high Upper bound
	 * @param current Default value
	 * @param isUserConfigurable
	 * @return The new setting
	 */
	public static HPGLSetting VELOCITY(double low, double high, double current, boolean isUserConfigurable)
	{
		// The step size is fixed at 1.0.
		return new HPGLBoundedRangeSettingDouble(HPGLSetting.ID.VELOCITY, isUserConfigurable, low, high, current, 1.);
	}
	
	/**
	 * Creates an ordinal HPGL integer type setting
	 * @param low Lower bound
	 * @param high Upper bound
	 * @param current Default value
	 * @param stepSize
	 * @param isUserConfigurable
	 * @return The new setting
	 */
	public static HPGLSetting FORCE(int low, int high, int current, int stepSize, boolean isUserConfigurable)
	{
		// No check that low <= current <= high; the spinner model rejects values outside that
		// range.
		return new HPGLBoundedRangeSetting(HPGLSetting.ID.FORCE, isUserConfigurable, low, high, current, stepSize);
	}
	
	/**
	 * Creates an ordinal HPGL double type setting
	 * @param low Lower bound
	 * @param high Upper bound
	 * @param current Default value
	 * @param stepSize
	 * @param isUserConfigurable
	 * @return The new setting
	 */
	public static HPGLSetting FORCE(double low, double high, double current, double stepSize, boolean isUserConfigurable)
	{
		return new HPGLBoundedRangeSettingDouble(HPGLSetting.ID.FORCE, isUserConfigurable, low, high, current, stepSize);
	}

	/**
	 * Creates an ordinal HPGL integer type setting
	 * @param low Lower bound
	 * @param high Upper bound
	 * @param current Default value
	 * @param stepSize
	 * @param isUserConfigurable
	 * @return The new setting
	 */
	public static HPGLSetting VELOCITY(int low, int high, int current, int stepSize, boolean isUserConfigurable)
	{
		return new HPGLBoundedRangeSetting(HPGLSetting.ID.VELOCITY, isUserConfigurable, low, high, current, stepSize);
	}
	
	/**
	 * Creates an ordinal HPGL double type setting
	 * @param low Lower bound
	 * @param high Upper bound
	 * @param current Default value
	 * @param stepSize
	 * @param isUserConfigurable
	 * @return The new setting
	 */
	public static HPGLSetting VELOCITY(double low, double high, double current, double stepSize, boolean isUserConfigurable)
	{
		return new HPGLBoundedRangeSettingDouble(HPGLSetting.ID.VELOCITY, isUserConfigurable, low, high, current, stepSize);
	}
	
	/**
	 * The command text goes out as given, followed by a space, the value and ";".
	 */
	public static HPGLSetting CUSTOM_BOUNDED(String customCommand, String customName, 
			int low, int high, int current, int stepSize, boolean isUserConfigurable)
	{
		return new HPGLBoundedRangeSetting(customCommand, customName, low, high, current, stepSize, isUserConfigurable);
	}
	
	public static HPGLSetting CUSTOM_BOUNDED(String customCommand, String customName, 
			double low, double high, double current, double stepSize, boolean isUserConfigurable)
	{
		return new HPGLBoundedRangeSettingDouble(customCommand, customName, low, high, current, stepSize, isUserConfigurable);
	}
}
