package onyx.framework.utils;

/**
 * The different length units we incorporate into our system.  We convert all of
 * these into an int value to store, where each int is equal to 1/100 mm.
 */
public enum LengthUnit
{
	/**
	 * Millimeter
	 */
	MM("Millimeter"),
	/**
	 * Centimeter
	 */
	CM("Centimeter"),
	/**
	 * Meter
	 */
	M("Meter"),
	/**
	 * Inch
	 */
	IN("Inch"),
	/**
	 * Feet
	 */
	FT("Feet"),
	/**
	 * Yard
	 */
	YD("Yard");
	
	/**
	 * The full string name of this length unit
	 */
	private String name;
	
	/**
	 * Private constructor used by enum
	 * @param aName the string that represents this length
	 */
	private LengthUnit(String aName)
	{
		name = aName;
	}
	
	public final String toString()
	{
		return name;
	}
	
	/**
	 * Converts a length measurement (stored in our format, 1/2540 inch) into the number
	 * of this unit that corresponds with it
	 * @param measure the measurement to convert (in 1/2540 in)
	 * @return the double value which represents the number of this unit that is equal to measure
	 */
	public final double convert(double measure)
	{
		// Stored values are hundredths of a millimetre, and an inch is 2540 of them, so 5080
		// converts to 2.0 inches and 50.8 mm.
		if (name.equals("Millimeter")) return measure/100.0;
		else if (name.equals("Centimeter")) return measure/100.0/10.0;
		else if (name.equals("Meter")) return measure/100.0/1000.0;
		else if (name.equals("Inch")) return measure/2540.0;
		else if (name.equals("Feet")) return measure/2540.0/12.0;
		else if (name.equals("Yard")) return measure/2540.0/12.0/3.0;
		else return 0.0;
	}
	
	/**
	 * Converts a measure given in this unit into hundredth mm
	 * @param measure the value to convert
	 * @return an int corresponding to the hundredth mm value
	 */
	public final int toHundredthMM(double measure)
	{
		// The int cast truncates toward zero, so 1.23456 mm gives 123. Large metre or yard values
		// can overflow int.
		if (name.equals("Millimeter")) return (int)(measure*100.0);
		else if (name.equals("Centimeter")) return (int)(measure*100.0*10.0);
		else if (name.equals("Meter")) return (int)(measure*100.0*1000.0);
		else if (name.equals("Inch")) return (int)(measure*2540.0);
		else if (name.equals("Feet")) return (int)(measure*2540.0*12.0);
		else if (name.equals("Yard")) return (int)(measure*2540.0*12.0*3.0);
		else return 0;
	}
}
