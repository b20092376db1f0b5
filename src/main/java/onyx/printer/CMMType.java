/*
 * Lists color engines with their vendor, a four-character signature and a description. getType
 * turns a signature string back into its constant through a map that is built on the first lookup
 * and then reused.
 */
package onyx.printer;

import java.util.HashMap;

/**
 * Enum for Color Matching Modules / Color Engines
 */
public enum CMMType
{
	/**
	 * Signatures must match exactly, including case and trailing spaces: "FF  " and "HDM " carry
	 * padding, and "appl" differs from "APPL".
	 */
	ADOBE("Adobe Systems, Inc.", "ADBE", "Adobe CMM"),
	APPLE("Apple Computer", "appl", "Apple CMM"),
	CANON("Canon", "CCMS", "ColorGear CMM"),
	CANON1("Canon", "UCCM", "ColorGear CMM Lite"),
	FUJI("Fuji Film Electronic Imaging", "FF  ", "Fuji Film CMM"),
	GLOBAL("Global Graphics Software Inc", "HCMM", "Harlequin RIP CMM"),
	GRAEME("Graeme Gill","argl", "Argyll CMS CMM"),
	GRETAG("GretagMacbeth", "LgoS", "LogoSync CMM"),
	HEIDELBERG("Heidelberger Druckmaschinen AG", "HDM ", "Heidelberg CMM"),
	HP("Hewlett Packard", "lcms", "Little CMS CMM"),
	KODAK("Kodak", "KCMS", "Kodak CMM"),
	LOGO("GretagMacbeth", "LOGO", "Logo Build Engine"),
	KONICA("Konica Minolta", "MCML", "Konica Minolta CMM"),
	MUTOH("Mutoh", "SIGN", "Mutoh CMM"),
	ONYX("ONYX Graphics, Inc.", "ONYX", "ONYX Build Engine"),
	SAMPLE("SampleICC", "SICC", "SampleICC CMM"),
	TIFC("the imaging factory", "32BT", "the imaging factory CMM"),
	/**
	 * getType returns null for any signature not listed, not OTHER or UNKNOWN.
	 */
	OTHER("3rd Party", "****", "3rd Party"),
	UNKNOWN("UNKNOWN", "++++", "Unknown");
	
	private final String vendor;
	private final String ascii;
	private final String description;
	
	private static HashMap<String, CMMType> asciiMap = null;
	
	
	CMMType(String vendor, String ascii, String desc)
	{
		this.vendor = vendor;
		this.ascii = ascii;
		this.description = desc;
	}
	
	/////////////////////////////////////////////////////////////////////			
	
	final public String getVendor() { return vendor; }
	
	// ----------------------------------------
	
	final public String getDescription() { return description; }

	// ----------------------------------------
	
	final public String getAscii() { return ascii; }
	
	/////////////////////////////////////////////////////////////////////			
	
	final public String toString()
	{
		// Example: KODAK prints as "Kodak CMM (Kodak)".
		return getDescription() + " (" + getVendor() + ")";
	}

	// ----------------------------------------
	
	public static CMMType getType(String ascii)
	{
		initializeTypeMap();
		return asciiMap.get(ascii);
	}
	
	// ----------------------------------------
	
	private static void initializeTypeMap()
	{
		if (asciiMap == null)
		{
			asciiMap = new HashMap<String, CMMType>();
			for (CMMType type : CMMType.values())
			{
				// Every signature here is distinct, so each one maps to exactly one constant.
				asciiMap.put(type.ascii, type);
			}
		}
	}
}
