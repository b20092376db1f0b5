package onyx.framework.utils;

import java.awt.Dimension;

/**
 * Helpers for sizes.
 */
public class DimensionUtil
{
	/**
	 * The smallest size holding both: the larger width and the larger height, e.g. 300x200 and
	 * 250x260 give 300x260.
	 */
	public static Dimension getMax(Dimension a, Dimension b)
	{
		return new Dimension(Math.max(a.width, b.width), Math.max(a.height, b.height));
	}
}
