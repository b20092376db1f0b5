package onyx.framework.utils;

import java.awt.Rectangle;

/**
 * Converts lengths between inches and the suite's internal length unit, hundredths of a
 * millimetre (named "mm" throughout, see {@link Resolution#IN_TO_HMM_CONV}).
 */
public class UnitConvert
{
	/**
	 * Inches to hundredths of a millimetre, rounded to the nearest unit.
	 */
	public static int inches2mm(double inches)
	{
		return (int) Math.round(inches * Resolution.IN_TO_HMM_CONV);
	}

	/**
	 * Hundredths of a millimetre to inches.
	 */
	public static double mm2inches(double mm)
	{
		return mm / Resolution.IN_TO_HMM_CONV;
	}

	/**
	 * A rectangle given in inches, in hundredths of a millimetre.
	 */
	public static Rectangle inches2mm(double x, double y, double width, double height)
	{
		return new Rectangle(inches2mm(x), inches2mm(y), inches2mm(width), inches2mm(height));
	}
}
