package onyx.printer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import onyx.framework.localization.LanguageResourceKey;

/**
 * Enum that shows the type of the table file
 */
@LanguageResourceKey("mediamanager/media")
public enum CMSType
{
	/**
	 * Fields are name, file extensions, numeric type, default table name and localized display
	 * name.
	 */
	LINEAR("LINEAR", new String[] { "Lin" }, 1, "Linearization Table", PrintUtils.getString("linearization_table")),
	INKLIMIT("INKLIMIT", new String[] { "InkLmt" }, 2, "Ink Limit Table", PrintUtils.getString("ink_limit_table")),
	GREYBAL("GREYBAL", new String[] { "GBTab" }, 3, "Grey Balance Calibration", PrintUtils.getString("grey_balance_calibration")),
	LNMODEL("LNMODEL", new String[] { "LnMM" }, 4, "Linearization Media Model", PrintUtils.getString("linearization_media_model")),
	GBMODEL("GBMODEL", new String[] { "GBMM" }, 5, "Grey Balance Media Model", PrintUtils.getString("grey_balance_media_model")),
	ICC("ICC", new String[] { "Icc", "Icm" }, 6, "ICC Profile Table", PrintUtils.getString("icc_profile_table")),
	ICCLINK("ICCLINK", new String[] { "IccLnk" }, 7, "ICC Link", PrintUtils.getString("icc_link")),
	ICCSCANNER("ICCSCANNER", new String[] { "IccScn" }, 8, "ICC Scanner", PrintUtils.getString("icc_scanner")),
	GCR("GCR", new String[] { "GCRTab" }, 9, "Black Generation Table", PrintUtils.getString("black_generation_table")),
	ASEP("ASEP", new String[] { "ASep" }, 10, "Adobe Separation", PrintUtils.getString("adobe_separation")),
	GBPROFILE("GBPROFILE", new String[] { "GBPro" }, 11, "Grey Balance Profile", PrintUtils.getString("grey_balance_profile")),
	GCRPROFILE("GCRPROFILE", new String[] { "GCRPro" }, 12, "Black Generation Profile", PrintUtils.getString("black_generation_profile")),
	DPCONFIG("DPCONFIG", new String[] { "DPCfg" }, 13, "Dot Pattern Config", PrintUtils.getString("dot_pattern_config")),
	LNCALB("LNCALB", new String[] { "Calb" }, 14, "Calibration Data", PrintUtils.getString("calibration_data")),
	ICCEMU("ICCEMU", new String[] { "IccEmu" }, 15, "ICC Device Link Emulation Table", PrintUtils.getString("icc_device_link_emulation_table")),
	SCET("SCET", new String[] { "NmClr" }, 16, "Spot Color Extension Table", PrintUtils.getString("spot_color_extension_table")),
	INKUSE("INKUSE", new String[] { "InkUse" }, 17, "Ink Usage Profile", PrintUtils.getString("ink_usage_profile")),
	/**
	 * Shares the "Icc" extension with ICC. The map keeps the first entry in declaration order,
	 * so getType("Icc") returns ICC, not ICC2STEP.
	 */
	ICC2STEP("ICC2STEP", new String[] { "Icc" }, 18, "AccuBoost ICC Profile Table", PrintUtils.getString("icc_two_stage_profile")),
	INKRESTRICTION("INKRESTRICTION", new String[] { "InkRstr" }, 19, "Ink Restriction Profile", PrintUtils.getString("ink_restriction_profile")),
	/**
	 * Some entries have an empty display name, and callers showing it may print nothing.
	 */
	WHITEINKLIMIT("WHITEINKLIMIT", new String[] { "WhiteInkLimit" }, 20, "White Ink Limit", ""),
	MODEEVAL("MODEEVAL", new String[] { "Eval" }, 21, "Mode Eval", ""),
	VARDOTCURVES("VARDOTCURVES", new String[] { "VardotCurves" }, 22, "Vardot Curves", ""),
	G7("G7", new String[] { "NPDC" }, 23, "Neutral Print Density Curve", PrintUtils.getString("neutral_print_density_curve")),
	G7_UPDATE("G7UPDATE", new String[] { "NPDCUpdt" }, 24, "G7 Update", ""),
	CCBASELINE("CCBASELINE", new String[] { "Base" }, 25, "ColorCheck Baseline", PrintUtils.getString("colorcheck_baseline")),
	CCSWATCHDEF("CCSWATCHDEF", new String[] { "BaseSwaDef" }, 26, "ColorCheck Swatch", PrintUtils.getString("colorcheck_swatch"));

	/**
	 * Numeric types run 1 to 26 in declaration order, one more than the ordinal.
	 */
	private final int type;
	private final String name;
	private final String[] extensions;
	private final String defaultName;
	private final String displayName;
	
	/**
	 * Built lazily on first lookup without synchronization.
	 */
	private static HashMap<String, CMSType> typeMap = null;

	CMSType(String name, String[] extension, int type, String defName, String displayName)
	{
		this.name = name;
		this.type = type;
		this.extensions = extension;
		this.defaultName = defName;
		this.displayName = displayName;
	}

	// ----------------------------------------
	/**
	 * Get the enum value
	 * 
	 * @return index of this type
	 */
	final public int getType()
	{
		return type;
	}
	
	// ----------------------------------------
	/**
	 * Get the type name
	 * 
	 * @return name of the enum type
	 */
	final public String getName()
	{
		return name;
	}
	
	// ----------------------------------------
	/**
	 * Get the string to display to the user
	 * @return user visible string
	 */
	final public String getDisplayName()
	{
		return displayName;
	}
	
	// ----------------------------------------
	/**
	 * Return the extensions for the given enum type
	 * 
	 * @return extensions for the enum type
	 */
	final public String[] getExtension()
	{
		return extensions;
	}
	
	// ----------------------------------------
	/**
	 * Return the default name for the enum type that
	 * should be used for new files
	 * 
	 * @return Default table name
	 */	
	final public String getDefaultName()
	{ 
		return defaultName; 
	}
	
	/**
	 * Return a unique default name for the enum type on the specified media
	 * 
	 * @return Unique default table name
	 */	
	final public String getDefaultUniqueName(IMode mode)
	{ 
		// With names "Ink Limit Table" and "Ink Limit Table1" present, this returns "Ink Limit
		// Table2". A null mode or no existing tables yields the plain default name.
		IModeData md;
		String defName = getDefaultName(); 
		
		if (mode != null) 
		{
			// Unchecked cast. The mode must return IModeData elements for this type.
			Collection<IModeData> modeData = mode.getModeData(this);
			
			if (modeData != null && modeData.size() > 0)
			{
				boolean unique = false;
				int count = 1;
				
				// Every candidate is checked against the whole collection, so a suffix that is
				// already taken is skipped.
				while (unique == false)
				{
					unique = true;
					Iterator<IModeData> iter = modeData.iterator();
					
					while(iter.hasNext())
					{
						md = iter.next();
				
						// Check if a table with the same name exists
						if (md.getName().compareTo(defName) == 0)
						{
							// Existing table was found
							unique = false;
							break;
						}
					}
					
					if (unique == false)
					{
						// Table already exists, build a new table name using the default tag
						defName = getDefaultName() + Integer.valueOf(count++).toString();
					}
				}
			}
		}
		
		return defName; 
	}

	// ----------------------------------------
	/**
	 * String representation of this enum
	 * 
	 * @return string representation of this enum
	 */
	final public String toString()
	{
		// ICC gives "ICC|Icc|Icm|": the name, then each extension, with a trailing bar.
		StringBuffer buf = new StringBuffer(getName());
		String[] exts = getExtension();
		
		for (String ext : exts)
		{
			buf.append("|" + ext);
		}

		buf.append("|");
		
		return buf.toString();
	}

	
	// ----------------------------------------

	/**
	 * Get the CMSType for the given extension
	 * 
	 * @param ext
	 * @return CMSType
	 */
	public static CMSType getType(String ext)
	{
		initializeTypeMap();
		// Exact, case-sensitive match on the extension without a dot. Unknown extensions give
		// null.
		return typeMap.get(ext);
	}
	
	// ----------------------------------------
	private static void initializeTypeMap()
	{
		if (typeMap == null)
		{
			typeMap = new HashMap<String, CMSType>();
			for (CMSType type : CMSType.values())
			{
				for (String extension : type.extensions)
				{
					if (!typeMap.containsKey(extension))
					{
						typeMap.put(extension, type);
					}
				}
			}
		}
	}

}
