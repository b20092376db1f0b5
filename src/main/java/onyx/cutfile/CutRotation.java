/*
 * Enumerates the four right-angle cut rotations, mapping each to its degree value and to a
 * localized label, and mapping degree values back to constants.
 */
package onyx.cutfile;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey(value="core/cutfile")
public enum CutRotation
{
	/*
	 * Define the list of this enum's values
	 */
	ROTATE_0,
	ROTATE_90,
	ROTATE_180,
	ROTATE_270;
	
	private static final String ROTATE_0_STRING = getString("rotate_0");
	private static final String ROTATE_90_STRING = getString("rotate_90");
	private static final String ROTATE_180_STRING = getString("rotate_180");
	private static final String ROTATE_270_STRING = getString("rotate_270");

	@Override
	public final String toString()
	{
		switch(this)
		{
		case ROTATE_90:
			return ROTATE_90_STRING;
		case ROTATE_180:
			return ROTATE_180_STRING;
		case ROTATE_270:
			return ROTATE_270_STRING;
		default:
			return ROTATE_0_STRING;
		}
	}
	
	/**
	 * Returns degrees as an int; for every constant, fromRotationValue of this result gives back
	 * the same constant.
	 */
	public final int getRotationValue()
	{
		switch(this)
		{
		case ROTATE_90:
			return 90;
		case ROTATE_180:
			return 180;
		case ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
	
	/**
	 * Only exactly 90, 180 and 270 match; anything else, for example -90 or 450, yields ROTATE_0
	 * and is not normalised first.
	 */
	public static CutRotation fromRotationValue(int value)
	{
		switch(value)
		{
		case 90:
			return ROTATE_90;
		case 180:
			return ROTATE_180;
		case 270:
			return ROTATE_270;
		default:
			return ROTATE_0;
		}
	}
	
	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(CutRotation.class, key);
	}
}
