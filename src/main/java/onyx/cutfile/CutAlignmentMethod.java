/*
 * Enumerates how a cut job is aligned, converting each value to and from a fixed storage string
 * and to a localized display label obtained through ResourceProvider.
 */
package onyx.cutfile;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey(value="core/cutfile")
public enum CutAlignmentMethod
{
	/*
	 * Define the list of this enum's values
	 */
	NONE,
	MANUAL,
	AUTOMATIC;
	
	/**
	 * Labels are looked up once when the enum class initializes, which happens after the constants
	 * are created, so toString must not be called while a constant is being constructed.
	 */
	private static final String NONE_STRING = getString("cut_alignment_none");
	private static final String MANUAL_STRING = getString("cut_alignment_manual");
	private static final String AUTOMATIC_STRING = getString("cut_alignment_auto");

	public final String getStorageValue()
	{
		switch(this)
		{
		case NONE:
			return "NONE";
		case MANUAL:
			return "MANUAL";
		default:
			return "AUTOMATIC";
		}
	}
	
	/**
	 * Null and any unrecognised string, such as a lowercase "manual", fall back to AUTOMATIC, so a
	 * round trip through getStorageValue keeps only the three exact names.
	 */
	public static CutAlignmentMethod fromStorageValue(String value)
	{
		if(value == null)
			return AUTOMATIC;
		
		if(value.equals("AUTOMATIC"))
			return AUTOMATIC;
		else if(value.equals("MANUAL"))
			return MANUAL;
		else if(value.equals("NONE"))
			return NONE;
		else
			return AUTOMATIC;
	}
	
	@Override
	public final String toString()
	{
		switch(this)
		{
		case NONE:
			return NONE_STRING;
		case MANUAL:
			return MANUAL_STRING;
		default:
			return AUTOMATIC_STRING;
		}
	}
	
	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(CutAlignmentMethod.class, key);
	}
}
