/*
 * Abstract base for the framework's own colour spaces, whose components run from 0 to 255, with
 * static helpers that pick, create, invert and describe them. getInstance lazily builds one cached
 * object per framework CS_* id that has a case, stores it in a private static field, and hands
 * other ids to java.awt's ColorSpace.getInstance. getAllInstances, getInstanceFromType,
 * getCompatibleColorSpace and invertColorSpace all obtain their spaces through getInstance.
 * Component names come from getName and getLongName, which switch on getType, and getColors turns
 * the short names into display colours through colorNameMap. toHSV and fromHSV convert through
 * ColorUtils, and fromHSV computes the CMY-style spaces as 255 minus their RGB-style counterpart.
 */
package onyx.framework.color.colorspace;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import onyx.framework.utils.ErrorLog;

/**
 * Base class for manually implemented colorspaces.
 */
public abstract class OnxColorSpace extends ColorSpace {
	private static final long serialVersionUID = -1529162531469645295L;

	/**
	 * These fields hold the cached objects that getInstance returns. A field stays null until
	 * getInstance first builds its space, and later calls return that same object, so callers
	 * share one instance per id.
	 */
	private static ColorSpace RGBspace;

	private static ColorSpace RGBWspace;

	private static ColorSpace RGBWMYspace;

	private static ColorSpace RGBWAYspace;

	private static ColorSpace RGBWACspace;

	private static ColorSpace RGBWAMYspace;

	private static ColorSpace RGBWACYspace;

	private static ColorSpace RGBWACMspace;

	private static ColorSpace RGBWAMspace;

	private static ColorSpace RGBWCYspace;

	private static ColorSpace RGBWCMspace;

	private static ColorSpace RGBWCMYspace;

	private static ColorSpace Kspace;

	private static ColorSpace CMYKspace;
	
	private static ColorSpace CMYKOGspace;
	
	private static ColorSpace CMYKGBspace;
	
	private static ColorSpace CMYKOBspace;
	
	private static ColorSpace CMYKORspace;
	
	private static ColorSpace CMYKRBspace;
	
	private static ColorSpace CMYKRGspace;
	
	private static ColorSpace CMYKRGBspace;
	
	private static ColorSpace CMYKOGBspace;
	
	private static ColorSpace CMYKORBspace;
	
	private static ColorSpace CMYKORGspace;

	private static ColorSpace CMYspace;

    private static ColorSpace CMYKRspace;

    private static ColorSpace RGBWCspace;

	private static ColorSpace CMYKOspace;

	private static ColorSpace RGBWAspace;

	private static ColorSpace CMYKGspace;

	private static ColorSpace RGBWMspace;

	private static ColorSpace CMYKBspace;

	private static ColorSpace RGBWYspace;

	/**
	 * Cache for CS_SPOT, the space getCompatibleColorSpace picks for a non-photo job whose
	 * channels are all spots.
	 */
	private static ColorSpace SpotOnlySpace;
	
	/**
	 * The TYPE_* values below are returned by getType() and label the cases of the switch
	 * statements of getName and getLongName.
	 */
	public static final int TYPE_UNKNOWN = 2000;
	
	//Extended types
	public static final int TYPE_CMYKOG    = 2001; //Cyan, Magenta, Yellow, Black, Orange, Green
	public static final int TYPE_CMYKGB    = 2002; //Cyan, Magenta, Yellow, Black, Green, Blue
	public static final int TYPE_CMYKOB    = 2003; //Cyan, Magenta, Yellow, Black, Orange, Blue
	public static final int TYPE_CMYKRB    = 2004; //Cyan, Magenta, Yellow, Black, Red, Blue
	public static final int TYPE_CMYKRGB   = 2005; //Cyan, Magenta, Yellow, Black, Red, Green, Blue
	public static final int TYPE_CMYKOGB   = 2006; //Cyan, Magenta, Yellow, Black, Orange, Green, Blue
	public static final int TYPE_RGBW	   = 2007; //Red, Green, Blue, White
	public static final int TYPE_RGBWMY	   = 2008; //Red, Green, Blue, White, Magenta, Yellow
	public static final int TYPE_RGBWAY	   = 2009; //Red, Green, Blue, White, Aqua, Yellow
	public static final int TYPE_RGBWAMY   = 2010; //Red, Green, Blue, White, Aqua, Magenta, Yellow
	public static final int TYPE_RGBWAM	   = 2011; //Red, Green, Blue, White, Aqua, Magenta
	public static final int TYPE_RGBWCY	   = 2012; //Red, Green, Blue, White, Cyan, Yellow
	public static final int TYPE_RGBWCMY   = 2013; //Red, Green, Blue, White, Cyan, Magenta, Yellow
	public static final int TYPE_K	       = 2014; //Black (greyscale)
	public static final int TYPE_CMYKR	   = 2015; //Cyan, Magenta, Yellow, Black, Red
	public static final int TYPE_RGBWC	   = 2016; //Red, Green, Blue, White, Cyan
	public static final int TYPE_CMYKO	   = 2017; //Cyan, Magenta, Yellow, Black, Orange
	public static final int TYPE_RGBWA	   = 2018; //Red, Green, Blue, White, Aqua
	public static final int TYPE_SPOT	   = 2019; //A type of colour space consisting ONLY of spots
	public static final int TYPE_CMYKRG	   = 2020; //Cyan, Magenta, Yellow, Black, Red, Green
	public static final int TYPE_RGBWCM	   = 2021; //Red, Green, Blue, White, Cyan, Magenta
	public static final int TYPE_CMYKB     = 2022; //Cyan, Magenta, Yellow, Black, Blue
	public static final int TYPE_RGBWY     = 2023; //Red, Green, Blue, White, Yellow
	public static final int TYPE_CMYKG     = 2024; //Cyan, Magenta, Yellow, Black, Green
	public static final int TYPE_RGBWM	   = 2025; //Red, Green, Blue, White, Magenta
	public static final int TYPE_CMYKORB   = 2026; //Cyan, Magenta, Yellow, Black, Orange, Red, Blue
	public static final int TYPE_RGBWACY   = 2027; //Red, Green, Blue, White, Aqua, Cyan, Yellow
	public static final int TYPE_CMYKOR	   = 2028; //Cyan, Magenta, Yellow, Black, Orange, Red
	public static final int TYPE_RGBWAC	   = 2029; //Red, Green, Blue, White, Aqua, Cyan
	public static final int TYPE_CMYKORG   = 2030; //Cyan, Magenta, Yellow, Black, Orange, Red, Green
	public static final int TYPE_RGBWACM   = 2031; //Red, Green, Blue, White, Aqua, Cyan, Magenta
	
	/**
	 * CS_* values are request keys for getInstance, kept apart from the TYPE_* values a space
	 * reports through getType. They start at 3000, so they do not collide with the java.awt ids
	 * (CS_sRGB and its siblings, 1000 to 1004), which getInstance forwards to
	 * ColorSpace.getInstance.
	 */
	public static final int CS_CMYK = 3000;
	public static final int CS_CMYKOG = 3001;
	public static final int CS_CMYKGB = 3002;
	public static final int CS_CMYKOB = 3003;
	public static final int CS_CMYKRB = 3004;
	public static final int CS_CMYKRGB = 3005;
	public static final int CS_CMYKOGB = 3006;
	public static final int CS_RGBW = 3007;
	public static final int CS_RGBWMY = 3008;
	public static final int CS_RGBWAY = 3009;
	public static final int CS_RGBWAMY = 3010;
	public static final int CS_RGBWAM = 3011;
	public static final int CS_RGBWCY = 3012;
	public static final int CS_RGBWCMY = 3013;
	public static final int CS_RGB = 3014; //Red, Green, Blue
	public static final int CS_CMY = 3015; //Cyan, Magenta, Yellow
	public static final int CS_K = 3016;        //Black
	public static final int CS_CMYKR = 3017; //Cyan, Magenta, Yellow, Black, Red
	public static final int CS_RGBWC = 3018; //Red, Green, Blue, White, Cyan
	public static final int CS_CMYKO = 3019; //Cyan, Magenta, Yellow, Black, Orange
	public static final int CS_RGBWA = 3020; //Red, Green, Blue, White, Aqua
	public static final int CS_CMYKG = 3021; //Cyan, Magenta, Yellow, Black, Green
	public static final int CS_RGBWM = 3022; //Red, Green, Blue, White, Magenta
	public static final int CS_CMYKB = 3023; //Cyan, Magenta, Yellow, Black, Blue
	public static final int CS_RGBWY = 3024; //Red, Green, Blue, White, Yellow
	public static final int CS_CMYKRG = 3025; //Cyan, Magenta, Yellow, Black, Red, Green
	public static final int CS_RGBWCM = 3026; //Red, Green, Blue, White, Cyan, Magenta
	public static final int CS_CMYKORB = 3027; //Cyan, Magenta, Yellow, Black, Orange, Red, Blue
	public static final int CS_RGBWACY = 3028; //Red, Green, Blue, White, Aqua, Cyan, Yellow
	public static final int CS_CMYKOR = 3029; //Cyan, Magenta, Yellow, Black, Orange, Red
	public static final int CS_RGBWAC = 3030; //Red, Green, Blue, White, Aqua, Cyan
	public static final int CS_CMYKORG = 3031; //Cyan, Magenta, Yellow, Black, Orange, Red, Green
	public static final int CS_RGBWACM = 3032; //Red, Green, Blue, White, Aqua, Cyan, Magenta

	
	
	public static final int CS_SPOT = 90000; //A colourspace solely consisting of spot colours
	
	/**
	 * Maps the one-letter short names from getName to display colours. getColors upper-cases each
	 * name before the lookup, so names without an entry, such as "L*" or "CB", fall back to
	 * defaultColor.
	 */
	private static final HashMap<String,Color> colorNameMap = new HashMap<String, Color>();
	static
	{
		colorNameMap.put("R", Color.RED);
		colorNameMap.put("G", Color.GREEN);
		colorNameMap.put("B", Color.BLUE);
		colorNameMap.put("W", Color.WHITE);
		colorNameMap.put("C", Color.CYAN);
		colorNameMap.put("M", Color.MAGENTA);
		colorNameMap.put("Y", Color.YELLOW);
		colorNameMap.put("K", Color.BLACK);
		colorNameMap.put("O", new Color(255, 140, 0)); // Dark Orange
		colorNameMap.put("A", new Color(46, 215, 255)); //Sky Blue
	}

	/**
	 * Mid grey that getColors uses for any component whose name has no colorNameMap entry.
	 */
	protected static final Color defaultColor = new Color(128,128,128);

	/**
	 * 
	 * @param type type that class provides (see ColorSpace.TYPE_*) 
	 * @param numComponents number of components
	 */
	public OnxColorSpace(int type, int numComponents) {
		super(type, numComponents);

	}

	
	/**
	 * Builds a new list on each call by going through getInstance: first five java.awt built-in
	 * spaces, then the framework ids. The framework entries are therefore the cached singletons,
	 * while the list itself is new. The order matters to getInstanceFromType, which returns the
	 * first match.
	 */
	public static Collection<ColorSpace> getAllInstances()
	{
		Collection<ColorSpace> result = new LinkedList<ColorSpace>();
		
		result.add(OnxColorSpace.getInstance(CS_sRGB));
		result.add(OnxColorSpace.getInstance(CS_CIEXYZ));
		result.add(OnxColorSpace.getInstance(CS_PYCC));
		result.add(OnxColorSpace.getInstance(CS_GRAY));
		result.add(OnxColorSpace.getInstance(CS_LINEAR_RGB));
		result.add(OnxColorSpace.getInstance(CS_CMYK));
		result.add(OnxColorSpace.getInstance(CS_CMYKOG));
		result.add(OnxColorSpace.getInstance(CS_CMYKGB));
		result.add(OnxColorSpace.getInstance(CS_CMYKOB));
		result.add(OnxColorSpace.getInstance(CS_CMYKOR));
		result.add(OnxColorSpace.getInstance(CS_CMYKRB));
		result.add(OnxColorSpace.getInstance(CS_CMYKRG));
		result.add(OnxColorSpace.getInstance(CS_CMYKRGB));
		result.add(OnxColorSpace.getInstance(CS_CMYKOGB));
		result.add(OnxColorSpace.getInstance(CS_CMYKORB));
		result.add(OnxColorSpace.getInstance(CS_CMYKORG));
		result.add(OnxColorSpace.getInstance(CS_RGBW));
		result.add(OnxColorSpace.getInstance(CS_RGBWMY));
		result.add(OnxColorSpace.getInstance(CS_RGBWAY));
		result.add(OnxColorSpace.getInstance(CS_RGBWAC));
		result.add(OnxColorSpace.getInstance(CS_RGBWAMY));
		result.add(OnxColorSpace.getInstance(CS_RGBWACY));
		result.add(OnxColorSpace.getInstance(CS_RGBWACM));
		result.add(OnxColorSpace.getInstance(CS_RGBWAM));
		result.add(OnxColorSpace.getInstance(CS_RGBWCY));
		result.add(OnxColorSpace.getInstance(CS_RGBWCM));
		result.add(OnxColorSpace.getInstance(CS_RGBWCMY));
		result.add(OnxColorSpace.getInstance(CS_RGB));
		result.add(OnxColorSpace.getInstance(CS_CMY));
		result.add(OnxColorSpace.getInstance(CS_K));
		result.add(OnxColorSpace.getInstance(CS_CMYKR));
		result.add(OnxColorSpace.getInstance(CS_RGBWC));
		result.add(OnxColorSpace.getInstance(CS_CMYKO));
		result.add(OnxColorSpace.getInstance(CS_RGBWA));
		result.add(OnxColorSpace.getInstance(CS_CMYKG));
		result.add(OnxColorSpace.getInstance(CS_RGBWM));
		result.add(OnxColorSpace.getInstance(CS_CMYKB));
		result.add(OnxColorSpace.getInstance(CS_RGBWY));
		result.add(OnxColorSpace.getInstance(CS_SPOT));
		
		return result;
	}
	
	/**
	 * Linear search over getAllInstances comparing getType, in which the earliest space in list
	 * order wins. TYPE_RGB is reported by both CS_sRGB and CS_LINEAR_RGB, so it resolves to sRGB
	 * because sRGB is listed first. A type that no listed space reports also yields sRGB rather
	 * than null.
	 */
	public static ColorSpace getInstanceFromType(int type)
	{
		Collection<ColorSpace> allColorSpaces = getAllInstances();
		for (ColorSpace colorSpace : allColorSpaces)
		{
			if (colorSpace.getType()== type)
			{
				return colorSpace;
			}
		}
		
		return getInstance(CS_sRGB);
	}
	
	/**
	 * Each framework case creates its subclass on first use, stores it in the matching static
	 * field and returns that object on later calls. Ids without a case, including the java.awt
	 * CS_* ids, go to ColorSpace.getInstance, which throws IllegalArgumentException for ids it
	 * does not know.
	 */
	public static ColorSpace getInstance(int csType) {

		switch (csType) {
			case CS_CMYK:
				if (CMYKspace == null) {
					CMYKspace = new CMYKColorSpace();
				}
				return CMYKspace;
				
			case CS_CMYKOG:
				if (CMYKOGspace == null) {
					CMYKOGspace = new CMYKOGColorSpace();
				}
				return CMYKOGspace;

			case CS_CMYKGB:
				if (CMYKGBspace == null) {
					CMYKGBspace = new CMYKGBColorSpace();
				}
				return CMYKGBspace;
				
			case CS_RGBW:
				if (RGBWspace == null) {
					RGBWspace = new RGBWColorSpace();
				}
				return RGBWspace;
				
			case CS_RGBWMY:
				if (RGBWMYspace == null) {
					RGBWMYspace = new RGBWMYColorSpace();
				}
				return RGBWMYspace;
				
			case CS_RGBWAC:
				if (RGBWACspace == null) {
					RGBWACspace = new RGBWACColorSpace();
				}
				return RGBWACspace;
				
			case CS_RGBWAY:
				if (RGBWAYspace == null) {
					RGBWAYspace = new RGBWAYColorSpace();
				}
				return RGBWAYspace;
				
			case CS_RGBWAMY:
				if (RGBWAMYspace == null) {
					RGBWAMYspace = new RGBWAMYColorSpace();
				}
				return RGBWAMYspace;
				
			case CS_RGBWACM:
				if (RGBWACMspace == null) {
					RGBWACMspace = new RGBWACMColorSpace();
				}
				return RGBWACMspace;
				
			case CS_RGBWAM:
				if (RGBWAMspace == null) {
					RGBWAMspace = new RGBWAMColorSpace();
				}
				return RGBWAMspace;
				
			case CS_RGBWCY:
				if (RGBWCYspace == null) {
					RGBWCYspace = new RGBWCYColorSpace();
				}
				return RGBWCYspace;
				
			case CS_RGBWCM:
				if (RGBWCMspace == null) {
					RGBWCMspace = new RGBWCMColorSpace();
				}
				return RGBWCMspace;
				
			case CS_RGBWCMY:
				if (RGBWCMYspace == null) {
					RGBWCMYspace = new RGBWCMYColorSpace();
				}
				return RGBWCMYspace;

			case CS_RGB:
				if (RGBspace == null) {
					RGBspace = new RGBColorSpace();
				}
				return RGBspace;
				
			case CS_CMY:
				if (CMYspace == null) {
					CMYspace = new CMYColorSpace();
				}

                return CMYspace;

			case CS_K:
				if (Kspace == null) {
					Kspace = new KColorSpace();
				}
				return Kspace;
				
			case CS_CMYKR:
				if (CMYKRspace == null) {
					CMYKRspace = new CMYKRColorSpace();
				}
				return CMYKRspace;
				
			case CS_RGBWC:
				if (RGBWCspace == null) {
					RGBWCspace = new RGBWCColorSpace();
				}
				return RGBWCspace;
				
			case CS_CMYKO:
				if (CMYKOspace == null) {
					CMYKOspace = new CMYKOColorSpace();
				}
				return CMYKOspace;
				
			case CS_RGBWA:
				if (RGBWAspace == null) {
					RGBWAspace = new RGBWAColorSpace();
				}
				return RGBWAspace;
				
			case CS_CMYKG:
				if (CMYKGspace == null) {
					CMYKGspace = new CMYKGColorSpace();
				}
				return CMYKGspace;
				
			case CS_RGBWM:
				if (RGBWMspace == null) {
					RGBWMspace = new RGBWMColorSpace();
				}
				return RGBWMspace;
				
			case CS_CMYKB:
				if (CMYKBspace == null) {
					CMYKBspace = new CMYKBColorSpace();
				}
				return CMYKBspace;
				
			case CS_RGBWY:
				if (RGBWYspace == null) {
					RGBWYspace = new RGBWYColorSpace();
				}
				return RGBWYspace;
				
			case CS_CMYKRG:
				if (CMYKRGspace == null) {
					CMYKRGspace = new CMYKRGColorSpace();
				}
				return CMYKRGspace;
				
			case CS_CMYKRGB:
				if (CMYKRGBspace == null) {
					CMYKRGBspace = new CMYKRGBColorSpace();
				}
				return CMYKRGBspace;
				
			case CS_CMYKOGB:
				if (CMYKOGBspace == null) {
					CMYKOGBspace = new CMYKOGBColorSpace();
				}
				return CMYKOGBspace;
				
			case CS_CMYKOB:
				if (CMYKOBspace == null) {
					CMYKOBspace = new CMYKOBColorSpace();
				}
				return CMYKOBspace;
				
			case CS_CMYKORB:
				if (CMYKORBspace == null) {
					CMYKORBspace = new CMYKORBColorSpace();
				}
				return CMYKORBspace;
				
			case CS_CMYKRB:
				if (CMYKRBspace == null) {
					CMYKRBspace = new CMYKRBColorSpace();
				}
				return CMYKRBspace;
				
			case CS_CMYKORG:
				if (CMYKORGspace == null) {
					CMYKORGspace = new CMYKORGColorSpace();
				}
				return CMYKORGspace;
				
			case CS_CMYKOR:
				if (CMYKORspace == null) {
					CMYKORspace = new CMYKORColorSpace();
				}
				return CMYKORspace;

				
			case CS_SPOT:
				if (SpotOnlySpace == null) {
					SpotOnlySpace = new SpotOnlyColorSpace();
				}
				return SpotOnlySpace;
				
			default:
				return ColorSpace.getInstance(csType);
		}
	}

	/**
	 * Components here span 0 to 255 instead of the java.awt default of 0.0 to 1.0. The index check
	 * throws for anything outside 0 to getNumComponents()-1, as ColorSpace's own methods do.
	 */
	@Override
	public float getMinValue(int component) {
		if ((component < 0) || (component > (getNumComponents() - 1))) {
			throw new IllegalArgumentException("Component index out of range: " + component);
		}
		return 0;
	}

	/**
	 * Same range check as getMinValue. The upper bound of 255 matches the scale that toHSV and
	 * fromHSV work in.
	 */
	@Override
	public float getMaxValue(int component) {
		if ((component < 0) || (component > (getNumComponents() - 1))) {
			throw new IllegalArgumentException("Component index out of range: " + component);
		}
		return 255;
	}

	/**
	 * Short component names are picked by type and then by index. Indices past a type's named
	 * channels, and types with no case (TYPE_SPOT, TYPE_GRAY and other generic java.awt types),
	 * break out to ColorSpace.getName's default naming. Example: a TYPE_CMYKOG space returns "O"
	 * at index 4 and "G" at index 5.
	 */
	@Override
	public String getName(int idx)
	{
		if ((idx < 0) || (idx > (getNumComponents() - 1))) {
			throw new IllegalArgumentException("Component index out of range: " + idx);
		}

		// The case labels below are the TYPE_* values, both the java.awt ones (0 to 11)
		// and the extended ones (2001 onward).
		final int t = getType();

		switch(t)
		{
		case TYPE_XYZ: //TYPE_XYZ
		{
			if (idx == 0)
			{
				return "X";
			}
			if (idx == 1)
			{
				return "Y";
			}
			if (idx==2)
			{
				return "Z";
			}
			break;
		}

		case TYPE_Lab: //TYPE_Lab,
		{
			if (idx == 0)
			{
				return "L*";
			}
			if (idx == 1)
			{
				return "a*";
			}
			if (idx==2)
			{
				return "b*";
			}
			break;
		}

		case TYPE_Luv: //TYPE_Luv
		{
			if (idx == 0)
			{
				return "L*";
			}
			if (idx == 1)
			{
				return "u*";
			}
			if (idx==2)
			{
				return "v*";
			}
			break;
		}

		case TYPE_YCbCr: //TYPE_YCbCr
		{
			if (idx == 0)
			{
				return "Y";
			}
			if (idx == 1)
			{
				return "Cb";
			}
			if (idx==2)
			{
				return "Cr";
			}
			break;
		}

		case TYPE_Yxy: //TYPE_Yxy
		{
			if (idx == 0)
			{
				return "Y";
			}
			if (idx == 1)
			{
				return "x";
			}
			if (idx==2)
			{
				return "y";
			}
			break;
		}

		// The RGB family shares R, G, B and W at indices 0 to 3. The letters at 4, 5 and 6 follow
		// the order of the extra colorants in the type name, so TYPE_RGBWACM gives A, then C, then
		// M.
		case TYPE_RGB: //TYPE_RGB
		case TYPE_RGBW: //TYPE_RGBW RGB+W
		case TYPE_RGBWMY: //TYPE_RGBWMY RGB+W+M+Y
		case TYPE_RGBWAY: //TYPE_RGBWAY RGB+W+A+Y
		case TYPE_RGBWAMY: //TYPE_RGBWAMY RGB+W+A+M+Y
		case TYPE_RGBWAM: //TYPE_RGBWAM RGB+W+A+M
		case TYPE_RGBWCY: //TYPE_RGBWCY RGB+W+C+Y
		case TYPE_RGBWCMY: //TYPE_RGBWCMY RGB+W+C+M+Y
		case TYPE_RGBWC: //TYPE_RGBWC RGB+W+C
		case TYPE_RGBWA: //TYPE_RGBWA RGB+W+A
		case TYPE_RGBWCM: //TYPE_RGBWCM RGB+W+C+M
		case TYPE_RGBWY: //TYPE_RGBWY RGB+W+Y
		case TYPE_RGBWM: //TYPE_RGBWM RGBW+M
		case TYPE_RGBWACY: //TYPE_RGBWACY
		case TYPE_RGBWAC: //TYPE_RGBWAC
		case TYPE_RGBWACM: //TYPE_RGBWACM
		{
			if (idx == 0)
			{
				return "R";
			}
			if (idx == 1)
			{
				return "G";
			}
			if (idx==2)
			{
				return "B";
			}
			if (idx == 3)
			{
				return "W";
			}
			if (idx == 4)
			{
				if ((t == TYPE_RGBWMY) || (t == TYPE_RGBWM))
				{
					return "M";
				}
                if ((t == TYPE_RGBWAM) || (t == TYPE_RGBWAMY) || (t == TYPE_RGBWAY) || (t == TYPE_RGBWA) ||
                    (t == TYPE_RGBWACY) || (t == TYPE_RGBWAC) || (t == TYPE_RGBWACM))
				{
					return "A";
				}
				if ((t == TYPE_RGBWCY) || (t == TYPE_RGBWCMY) || (t == TYPE_RGBWC) || (t == TYPE_RGBWCM))
				{
					return "C";
				}
				if (t == TYPE_RGBWY)
				{
					return "Y";
				}
			}
			if (idx == 5)
			{
				if ((t == TYPE_RGBWAM) || (t == TYPE_RGBWCM) || (t == TYPE_RGBWAMY) || (t==TYPE_RGBWCMY))
				{
					return "M";
				}
				if ((t == TYPE_RGBWAY) || (t == TYPE_RGBWCY) || (t == TYPE_RGBWMY))
				{
					return "Y";
				}
                if ((t == TYPE_RGBWACY) || (t == TYPE_RGBWAC) || (t == TYPE_RGBWACM))
                {
                    return "C";
                }
			}
            if (idx == 6)
            {
                if ((t == TYPE_RGBWACY) || (t == TYPE_RGBWAMY) || (t == TYPE_RGBWCMY))
                {
                    return "Y";
                }
                if (t == TYPE_RGBWACM)
                {
                    return "M";
                }
            }
			break;
		}

		case TYPE_HSV: //TYPE_HSV
		{
			if (idx == 0)
			{
				return "H";
			}
			if (idx == 1)
			{
				return "S";
			}
			if (idx==2)
			{
				return "V";
			}
			break;
		}

		case TYPE_HLS: //TYPE_HLS
		{
			if (idx == 0)
			{
				return "H";
			}
			if (idx == 1)
			{
				return "L";
			}
			if (idx==2)
			{
				return "S";
			}
			break;
		}

		// The CMYK family shares C, M, Y and K at indices 0 to 3, followed by the extra inks in
		// type-name order. Example: TYPE_CMYKORB gives O at 4, R at 5 and B at 6.
		case TYPE_CMYK: //TYPE_CMYK
		case TYPE_CMY: //TYPE_CMY CMY
		case TYPE_CMYKR: //TYPE_CMYKR CMYKR
		case TYPE_CMYKO: //TYPE_CMYKO CMYKO
		case TYPE_CMYKOG: //TYPE_CMYKOG CMYKOG
		case TYPE_CMYKORB: //TYPE_CMYKORB CMYKORB
		case TYPE_CMYKOGB: //TYPE_CMYKOGB CMYKOGB
		case TYPE_CMYKGB: //TYPE_CMYKGB CMYKGB
		case TYPE_CMYKB: //TYPE_CMYKB CMYKB
		case TYPE_CMYKRB: //TYPE_CMYKRB CMYKRB
		case TYPE_CMYKORG: //TYPE_CMYKORG
		case TYPE_CMYKOR: //TYPE_CMYKOR
		case TYPE_CMYKOB: //TYPE_CMYKOB
		case TYPE_CMYKRG: //TYPE_CMYKRG
		case TYPE_CMYKRGB: //TYPE_CMYKRGB
		case TYPE_CMYKG: //TYPE_CMYKG
		{
			if (idx == 0)
			{
				return "C";
			}
			if (idx == 1)
			{
				return "M";
			}
			if (idx==2)
			{
				return "Y";
			}
			if (idx == 3)
			{
				return "K";
			}
			if (idx == 4)
			{
				if ((t == TYPE_CMYKGB) || (t == TYPE_CMYKG))
				{
					return "G";
				}
				if ((t == TYPE_CMYKOB) || (t == TYPE_CMYKOG) || (t == TYPE_CMYKOGB) || (t == TYPE_CMYKO) ||
						(t == TYPE_CMYKORB) || (t == TYPE_CMYKOR) || (t == TYPE_CMYKORG))
				{
					return "O";
				}
				if ((t == TYPE_CMYKRB) || (t == TYPE_CMYKRGB) || (t == TYPE_CMYKR) || (t == TYPE_CMYKRG))
				{
					return "R";
				}
				if (t == TYPE_CMYKB)
				{
					return "B";
				}
			}
			if (idx == 5)
			{
				if ((t == TYPE_CMYKGB) || (t == TYPE_CMYKOB) || (t == TYPE_CMYKRB))
				{
					return "B";
				}
				if ((t == TYPE_CMYKOG) || (t == TYPE_CMYKRG) || (t == TYPE_CMYKOGB) || (t == TYPE_CMYKRGB))
				{
					return "G";
				}
				if ((t == TYPE_CMYKORB) || (t == TYPE_CMYKOR) || (t == TYPE_CMYKORG))
				{
					return "R";
				}
			}
			if (idx == 6)
			{
				if ((t == TYPE_CMYKORB) || (t == TYPE_CMYKOGB) || (t == TYPE_CMYKRGB))
				{
					return "B";
				}
				if (t == TYPE_CMYKORG)
				{
					return "G";
				}
			}
			break;
		}

		// Returns "K" for any in-range index, so getColors maps each component of a TYPE_K space
		// to black.
		case TYPE_K: //K
		{
			return "K";
		}

		default:
		{
			break;
		}
		}

		return super.getName(idx);
	}

	/**
	 * Uses the same dispatch as getName but returns full colour words for the RGB, CMYK and K
	 * families. XYZ, Lab, Luv, YCbCr, Yxy, HSV and HLS give the same strings as getName. Unmatched
	 * cases end at super.getName, so the fallback is the short default name, not a long one.
	 * getColors keys on getName, so these words never reach colorNameMap.
	 */
	public String getLongName(int idx)
	{
		if ((idx < 0) || (idx > (getNumComponents() - 1))) {
			throw new IllegalArgumentException("Component index out of range: " + idx);
		}

		final int t = getType();

		switch(t)
		{
		case TYPE_XYZ: //TYPE_XYZ
		{
			if (idx == 0)
			{
				return "X";
			}
			if (idx == 1)
			{
				return "Y";
			}
			if (idx==2)
			{
				return "Z";
			}
			break;
		}

		case TYPE_Lab: //TYPE_Lab,
		{
			if (idx == 0)
			{
				return "L*";
			}
			if (idx == 1)
			{
				return "a*";
			}
			if (idx==2)
			{
				return "b*";
			}
			break;
		}

		case TYPE_Luv: //TYPE_Luv
		{
			if (idx == 0)
			{
				return "L*";
			}
			if (idx == 1)
			{
				return "u*";
			}
			if (idx==2)
			{
				return "v*";
			}
			break;
		}

		case TYPE_YCbCr: //TYPE_YCbCr
		{
			if (idx == 0)
			{
				return "Y";
			}
			if (idx == 1)
			{
				return "Cb";
			}
			if (idx==2)
			{
				return "Cr";
			}
			break;
		}

		case TYPE_Yxy: //TYPE_Yxy
		{
			if (idx == 0)
			{
				return "Y";
			}
			if (idx == 1)
			{
				return "x";
			}
			if (idx==2)
			{
				return "y";
			}
			break;
		}

		case TYPE_RGB: //TYPE_RGB
		case TYPE_RGBW: //TYPE_RGBW RGB+W
		case TYPE_RGBWMY: //TYPE_RGBWMY RGB+W+M+Y
		case TYPE_RGBWAY: //TYPE_RGBWAY RGB+W+A+Y
		case TYPE_RGBWAMY: //TYPE_RGBWAMY RGB+W+A+M+Y
		case TYPE_RGBWAM: //TYPE_RGBWAM RGB+W+A+M
		case TYPE_RGBWCY: //TYPE_RGBWCY RGB+W+C+Y
		case TYPE_RGBWCMY: //TYPE_RGBWCMY RGB+W+C+M+Y
		case TYPE_RGBWC: //TYPE_RGBWC RGB+W+C
		case TYPE_RGBWA: //TYPE_RGBWA RGB+W+A
		case TYPE_RGBWCM: //TYPE_RGBWCM RGB+W+C+M
		case TYPE_RGBWY: //TYPE_RGBWY RGB+W+Y
		case TYPE_RGBWM: //TYPE_RGBWM RGBW+M
		case TYPE_RGBWACY: //TYPE_RGBWACY
		case TYPE_RGBWAC: //TYPE_RGBWAC
		case TYPE_RGBWACM: //TYPE_RGBWACM
		{
			if (idx == 0)
			{
				return "Red";
			}
			if (idx == 1)
			{
				return "Green";
			}
			if (idx==2)
			{
				return "Blue";
			}
			if (idx == 3)
			{
				return "White";
			}
			if (idx == 4)
			{
				if ((t == TYPE_RGBWMY) || (t == TYPE_RGBWM))
				{
					return "Magenta";
				}
				if ((t == TYPE_RGBWAM) || (t == TYPE_RGBWAMY) || (t == TYPE_RGBWAY) || (t == TYPE_RGBWA) ||
				    (t == TYPE_RGBWACY) || (t == TYPE_RGBWAC) || (t == TYPE_RGBWACM))
				{
					return "Aqua";
				}
				if ((t == TYPE_RGBWCY) || (t == TYPE_RGBWCMY) || (t == TYPE_RGBWC) || (t == TYPE_RGBWCM))
				{
					return "Cyan";
				}
				if (t == TYPE_RGBWY)
				{
					return "Yellow";
				}
			}
			if (idx == 5)
			{
				if ((t == TYPE_RGBWAM) || (t == TYPE_RGBWCM) || (t == TYPE_RGBWAMY) || (t==TYPE_RGBWCMY))
				{
					return "Magenta";
				}
				if ((t == TYPE_RGBWAY) || (t == TYPE_RGBWCY) || (t == TYPE_RGBWMY))
				{
					return "Yellow";
				}
                if ((t == TYPE_RGBWACY) || (t == TYPE_RGBWAC) || (t == TYPE_RGBWACM))
                {
                    return "Cyan";
                }
			}
            if (idx == 6)
            {
                if ((t == TYPE_RGBWACY) || (t == TYPE_RGBWAMY) || (t == TYPE_RGBWCMY))
                {
                    return "Yellow";
                }
                if (t == TYPE_RGBWACM)
                {
                    return "Magenta";
                }
            }
			break;
		}

		case TYPE_HSV: //TYPE_HSV
		{
			if (idx == 0)
			{
				return "H";
			}
			if (idx == 1)
			{
				return "S";
			}
			if (idx==2)
			{
				return "V";
			}
			break;
		}

		case TYPE_HLS: //TYPE_HLS
		{
			if (idx == 0)
			{
				return "H";
			}
			if (idx == 1)
			{
				return "L";
			}
			if (idx==2)
			{
				return "S";
			}
			break;
		}

		case TYPE_CMYK: //TYPE_CMYK
		case TYPE_CMY: //TYPE_CMY CMY
		case TYPE_CMYKR: //TYPE_CMYKR CMYKR
		case TYPE_CMYKO: //TYPE_CMYKO CMYKO
		case TYPE_CMYKOG: //TYPE_CMYKOG CMYKOG
		case TYPE_CMYKORB: //TYPE_CMYKORB CMYKORB
		case TYPE_CMYKOGB: //TYPE_CMYKOGB CMYKOGB
		case TYPE_CMYKGB: //TYPE_CMYKGB CMYKGB
		case TYPE_CMYKB: //TYPE_CMYKB CMYKB
		case TYPE_CMYKRB: //TYPE_CMYKRB CMYKRB
		case TYPE_CMYKG: //TYPE_CMYKG CMYKG
		case TYPE_CMYKORG: //TYPE_CMYKORG
		case TYPE_CMYKOR: //TYPE_CMYKOR
		case TYPE_CMYKOB: //TYPE_CMYKOB
		case TYPE_CMYKRG: //TYPE_CMYKRG
		case TYPE_CMYKRGB: //TYPE_CMYKRGB
		{
			if (idx == 0)
			{
				return "Cyan";
			}
			if (idx == 1)
			{
				return "Magenta";
			}
			if (idx==2)
			{
				return "Yellow";
			}
			if (idx == 3)
			{
				return "Black";
			}
			if (idx == 4)
			{
				if ((t == TYPE_CMYKGB) || (t == TYPE_CMYKG))
				{
					return "Green";
				}
				if ((t == TYPE_CMYKOB) || (t == TYPE_CMYKOG) || (t == TYPE_CMYKOGB) || (t == TYPE_CMYKO) ||
				    (t == TYPE_CMYKORB) || (t == TYPE_CMYKOR) || (t == TYPE_CMYKORG))
				{
					return "Orange";
				}
				if ((t == TYPE_CMYKRB) || (t == TYPE_CMYKRGB) || (t == TYPE_CMYKR) || (t == TYPE_CMYKRG))
				{
					return "Red";
				}
				if (t == TYPE_CMYKB)
				{
					return "Blue";
				}
			}
			if (idx == 5)
			{
				if ((t == TYPE_CMYKGB) || (t == TYPE_CMYKOB) || (t == TYPE_CMYKRB))
				{
					return "Blue";
				}
				if ((t == TYPE_CMYKOG) || (t == TYPE_CMYKRG) || (t == TYPE_CMYKOGB) || (t == TYPE_CMYKRGB))
				{
					return "Green";
				}
				if ((t == TYPE_CMYKORB) || (t == TYPE_CMYKOR) || (t == TYPE_CMYKORG))
				{
					return "Red";
				}
			}
			if (idx == 6)
			{
				if ((t == TYPE_CMYKORB) || (t == TYPE_CMYKOGB) || (t == TYPE_CMYKRGB))
				{
					return "Blue";
				}
				if (t == TYPE_CMYKORG)
				{
					return "Green";
				}
			}
			break;
		}

		case TYPE_K: //K
		{
			return "Black";
		}

		default:
		{
			break;
		}
		}

		return super.getName(idx);
	}

	
	
	/**
	 * Returns a five-element array filled by ColorUtils.RGBWtoHSV. fromHSV reads the same five
	 * slots back, casting the first three to long, short and short and using the last two as
	 * floats. TYPE_RGB passes a fixed white of 255, TYPE_RGBW passes its own W channel, and every
	 * other type goes through the subclass's toRGB.
	 */
	public float[] toHSV(float[] colorvalue) {
		float[] result = new float[5];

		switch (this.getType()) {
			case TYPE_RGB:
				ColorUtils.RGBWtoHSV(colorvalue[0], colorvalue[1], colorvalue[2], 255f, result);
				break;

			case TYPE_RGBW:
				ColorUtils.RGBWtoHSV(colorvalue[0], colorvalue[1], colorvalue[2], colorvalue[3], result);
				break;

			default:
				// toRGB returns values on a 0 to 1 scale, which the multiply by 255 brings to the
				// 0 to 255 scale of the direct cases. White is again fixed at 255. Example: a red
				// of 0.5 from toRGB is passed as 127.5.
				float[] rgbColor = toRGB(colorvalue);
				ColorUtils.RGBWtoHSV(255f * rgbColor[0], 255f * rgbColor[1], 255f * rgbColor[2], 255f, result);
				break;
		}

		return result;
	}
	
	/**
	 * The result has one slot per component. RGB-family types write straight into it through the
	 * matching ColorUtils.HSVto* routine. CMY-family types fill temp with the counterpart that
	 * invertColorSpace pairs them with and store 255 minus each value, so a full intensity of 255
	 * becomes ink 0. Types without a case, such as TYPE_SPOT, return the array still at its
	 * initial zeros.
	 */
	public float[] fromHSV(float[] colorvalue)
	{
		float[] result = new float[this.getNumComponents()];
		// Seven slots cover the widest counterpart (RGBW plus three extras), so temp fits every
		// inverted case whatever this space's own component count.
		float[] temp = new float[7];

		switch (this.getType()) {
			case TYPE_RGB:
			{
				ColorUtils.HSVtoRGB((long)colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
				break;
			}

			case TYPE_K:
			{
				// Worked example: pure red (255, 0, 0) weighs 0.2125 × 255 = 54.1875, so K = 255 −
				// 54.1875 = 200.8125.
				ColorUtils.HSVtoRGB((long)colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
				// The weights sum to 1, so the weighted sum stays between 0 and 255. Example: white
				// (255,255,255) gives 255, so K = 0.
				result[0] = 255f - (0.2125f * temp[0] + 0.7154f * temp[1] + 0.0721f * temp[2]); //K
				break;
			}

			case TYPE_CMY:
			{
				ColorUtils.HSVtoRGB((long)colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
				result[0] = 255f - temp[0]; //C
				result[1] = 255f - temp[1]; //M
				result[2] = 255f - temp[2]; //Y
				break;
			}

			case TYPE_CMYK:
			{
				// The RGBW conversion supplies the black channel: K is 255 minus W, so a fully
				// white result (W = 255) gives K = 0.
				ColorUtils.HSVtoRGBW((long)colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
				result[0] = 255f - temp[0]; //C
				result[1] = 255f - temp[1]; //M
				result[2] = 255f - temp[2]; //Y
				result[3] = 255f - temp[3]; //K
				break;
			}

			case TYPE_CMYKOG:
			{
				// The six RGBWAM values are inverted slot for slot, so orange is 255 minus aqua
				// and green is 255 minus magenta. The //R to //M labels name the source slots, not
				// the CMYKOG channels.
				ColorUtils.HSVtoRGBWAM((long)colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                result[0] = 255f - temp[0]; //R
                result[1] = 255f - temp[1]; //G
                result[2] = 255f - temp[2]; //B
                result[3] = 255f - temp[3]; //W
                result[4] = 255f - temp[4]; //A
                result[5] = 255f - temp[5]; //M
				break;
			}

			case TYPE_CMYKG:
			{
                ColorUtils.HSVtoRGBWM((long)colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                result[0] = 255f - temp[0]; //R
                result[1] = 255f - temp[1]; //G
                result[2] = 255f - temp[2]; //B
                result[3] = 255f - temp[3]; //W
                result[4] = 255f - temp[4]; //M
				break;
			}

			case TYPE_CMYKGB:
			{
                // Slot-for-slot inversion of RGBWMY: green comes from 255 minus magenta and blue
                // from 255 minus yellow.
                ColorUtils.HSVtoRGBWMY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                    result[0] = 255f - temp[0]; //R
                result[1] = 255f - temp[1]; //G
                result[2] = 255f - temp[2]; //B
                result[3] = 255f - temp[3]; //W
                result[4] = 255f - temp[4]; //M
                result[5] = 255f - temp[5]; //Y
                break;
			}

			case TYPE_CMYKOB:
			{
                ColorUtils.HSVtoRGBWAY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                    result[0] = 255f - temp[0]; //R
                    result[1] = 255f - temp[1]; //G
                    result[2] = 255f - temp[2]; //B
                    result[3] = 255f - temp[3]; //W
                    result[4] = 255f - temp[4]; //A
                    result[5] = 255f - temp[5]; //Y
                    break;
			}

			case TYPE_CMYKRB:
			{
                   ColorUtils.HSVtoRGBWCY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                    result[0] = 255f - temp[0]; //R
                   result[1] = 255f - temp[1]; //G
                   result[2] = 255f - temp[2]; //B
                   result[3] = 255f - temp[3]; //W
                   result[4] = 255f - temp[4]; //C
                   result[5] = 255f - temp[5]; //Y
                   break;
			}

			case TYPE_CMYKRGB:
			{
                   // Slot-for-slot inversion of RGBWCMY: the extra red, green and blue inks come
                   // from 255 minus cyan, magenta and yellow.
                   ColorUtils.HSVtoRGBWCMY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                    result[0] = 255f - temp[0]; //R
                   result[1] = 255f - temp[1]; //G
                   result[2] = 255f - temp[2]; //B
                   result[3] = 255f - temp[3]; //W
                   result[4] = 255f - temp[4]; //C
                   result[5] = 255f - temp[5]; //M
                   result[6] = 255f - temp[6]; //Y
                   break;
			}

			case TYPE_CMYKOGB:
			{
                   ColorUtils.HSVtoRGBWAMY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                    result[0] = 255f - temp[0]; //R
                   result[1] = 255f - temp[1]; //G
                   result[2] = 255f - temp[2]; //B
                   result[3] = 255f - temp[3]; //W
                   result[4] = 255f - temp[4]; //A
                   result[5] = 255f - temp[5]; //M
                   result[6] = 255f - temp[6]; //Y
                   break;
			}

			case TYPE_CMYKORB:
			{
                   // Slot-for-slot inversion of RGBWACY: orange comes from aqua, red from cyan and
                   // blue from yellow, each as 255 minus the source value.
                   ColorUtils.HSVtoRGBWACY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                    result[0] = 255f - temp[0]; //R
                   result[1] = 255f - temp[1]; //G
                   result[2] = 255f - temp[2]; //B
                   result[3] = 255f - temp[3]; //W
                   result[4] = 255f - temp[4]; //A
                   result[5] = 255f - temp[5]; //C
                   result[6] = 255f - temp[6]; //Y
                   break;
			}

			case TYPE_CMYKORG:
			{
                   ColorUtils.HSVtoRGBWACM((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                    result[0] = 255f - temp[0]; //R
                   result[1] = 255f - temp[1]; //G
                   result[2] = 255f - temp[2]; //B
                   result[3] = 255f - temp[3]; //W
                   result[4] = 255f - temp[4]; //A
                   result[5] = 255f - temp[5]; //C
                   result[6] = 255f - temp[6]; //M
                   break;
			}

			case TYPE_CMYKR:
			{
                   ColorUtils.HSVtoRGBWC((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                   result[0] = 255f - temp[0]; //R
                   result[1] = 255f - temp[1]; //G
                   result[2] = 255f - temp[2]; //B
                   result[3] = 255f - temp[3]; //W
                   result[4] = 255f - temp[4]; //C
                   break;
			}

			case TYPE_CMYKOR:
			{
                   ColorUtils.HSVtoRGBWAC((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                   result[0] = 255f - temp[0]; //R
                   result[1] = 255f - temp[1]; //G
                   result[2] = 255f - temp[2]; //B
                   result[3] = 255f - temp[3]; //W
                   result[4] = 255f - temp[4]; //A
                   result[5] = 255f - temp[5]; //C
                   break;
			}

			case TYPE_RGBW:
			{
                   // Additive cases like this one pass result itself, so the routine's output is
                   // the final component list with no inversion.
                   ColorUtils.HSVtoRGBW((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWMY:
			{
                   ColorUtils.HSVtoRGBWMY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWAY:
			{
                   ColorUtils.HSVtoRGBWAY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWAC:
			{
                   ColorUtils.HSVtoRGBWAC((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWAMY:
			{
                ColorUtils.HSVtoRGBWAMY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                break;
			}

			case TYPE_RGBWAM:
			{
                   ColorUtils.HSVtoRGBWAM((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWCY:
			{
                   ColorUtils.HSVtoRGBWCY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWACM:
			{
                   ColorUtils.HSVtoRGBWACM((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}
			case TYPE_RGBWCM:
			{
                   ColorUtils.HSVtoRGBWCM((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWACY:
			{
                ColorUtils.HSVtoRGBWACY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                break;
			}

			case TYPE_RGBWCMY:
			{
                   ColorUtils.HSVtoRGBWCMY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWY:
			{
                   ColorUtils.HSVtoRGBWY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWM:
			{
                   ColorUtils.HSVtoRGBWM((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_RGBWC:
			{
                   ColorUtils.HSVtoRGBWC((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_CMYKO:
			{
                // The single extra ink is orange, taken as 255 minus the aqua value from
                // HSVtoRGBWA.
                ColorUtils.HSVtoRGBWA((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                result[0] = 255f - temp[0]; //R
                result[1] = 255f - temp[1]; //G
                result[2] = 255f - temp[2]; //B
                result[3] = 255f - temp[3]; //W
                result[4] = 255f - temp[4]; //A
                break;
			}

			case TYPE_RGBWA:
			{
                   ColorUtils.HSVtoRGBWA((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], result);
                   break;
			}

			case TYPE_CMYKRG:
			{
                   ColorUtils.HSVtoRGBWCM((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                    result[0] = 255f - temp[0]; //R
                   result[1] = 255f - temp[1]; //G
                   result[2] = 255f - temp[2]; //B
                   result[3] = 255f - temp[3]; //W
                   result[4] = 255f - temp[4]; //C
                   result[5] = 255f - temp[5]; //M
                   break;
			}

			case TYPE_CMYKB:
			{
                   // The single extra ink is blue, taken as 255 minus the yellow value from
                   // HSVtoRGBWY.
                   ColorUtils.HSVtoRGBWY((long) colorvalue[0], (short)colorvalue[1], (short)colorvalue[2], colorvalue[3], colorvalue[4], temp);
                    result[0] = 255f - temp[0]; //R
                   result[1] = 255f - temp[1]; //G
                   result[2] = 255f - temp[2]; //B
                   result[3] = 255f - temp[3]; //W
                   result[4] = 255f - temp[4]; //Y
                   break;
			}

		}



		return result;
	}

	/**
	 * Widens java.awt's sRGB test. Besides whatever super accepts, the RGB-family subclasses
	 * listed below count as sRGB. Classes not listed, such as the CMY and CMYK families, get
	 * super's answer.
	 */
	@Override
	public boolean isCS_sRGB()
	{
		if (super.isCS_sRGB()) return true;

		if ((this instanceof RGBColorSpace) || (this instanceof RGBWAMColorSpace) || (this instanceof RGBWAMYColorSpace) ||
				(this instanceof RGBWACYColorSpace) || (this instanceof RGBWACMColorSpace) || (this instanceof RGBWAYColorSpace) ||
				(this instanceof RGBWACColorSpace) || (this instanceof RGBWCMYColorSpace) || (this instanceof RGBWColorSpace) || 
				(this instanceof RGBWCYColorSpace) || (this instanceof RGBWCMColorSpace) || (this instanceof RGBWMYColorSpace) ||
				(this instanceof RGBWCColorSpace) || (this instanceof RGBWAColorSpace) || (this instanceof RGBWMColorSpace) || (this instanceof RGBWYColorSpace)) return true;

		return false;
	}

	public boolean isRGB()
	{
		return isCS_sRGB();
	}
	
	/**
	 * Picks a space from a channel description. colors is the total channel count and spots is how
	 * many of those are spot channels. photo == 1 selects the RGB family and any other value
	 * selects the CMYK family. hifi chooses among spaces with the same process count. Example:
	 * colors 7, spots 2, photo 0 and hifi 1 leave 5 process channels, select CS_CMYKO, and wrap it
	 * in a SpotColorSpace with 2 spots.
	 */
	public static ColorSpace getCompatibleColorSpace(int colors, int spots, int photo, int hifi)
	{
		ColorSpace result = null;
		
		// hifi selects which extra colorants are used beyond the base process colours
		if (photo == 1)
		{	//RGB
			// RGB branch. With 5 process channels, hifi 1, 11 and 21 give aqua, 2, 12 and 22 give
			// magenta, 3, 13 and 23 give yellow, and anything else gives cyan. With 7, hifi 0
			// gives CMY extras, 2 gives ACY, 3 gives ACM, and others, including 1, give AMY.
			// Counts below 3 or above 7 leave result null.
			switch (colors-spots) {
				case 3:
					result = getInstance(CS_RGB); break;
				case 4:
					result = getInstance(CS_RGBW); break;
				case 5:
					switch (hifi)
					{
						case 1:
						case 11:
						case 21: result = getInstance(CS_RGBWA); break;
						case 2:
						case 12:
						case 22: result = getInstance(CS_RGBWM); break;
						case 3:
						case 13:
						case 23: result = getInstance(CS_RGBWY); break;
						default: result = getInstance(CS_RGBWC); break;
					}
					break;
				case 6:
					switch (hifi)
					{
						case 1:
						case 11: result = getInstance(CS_RGBWMY); break;
						case 2: result = getInstance(CS_RGBWAY); break;
						case 3: result = getInstance(CS_RGBWCY); break;
						case 4: result = getInstance(CS_RGBWCM); break;
						case 5: result = getInstance(CS_RGBWAC); break;
						default: result = getInstance(CS_RGBWAM); break;
					}
					break;
				case 7:
					switch (hifi)
					{
						case 0: result = getInstance(CS_RGBWCMY); break;
						case 2: result = getInstance(CS_RGBWACY); break;
						case 3: result = getInstance(CS_RGBWACM); break;
						default: result = getInstance(CS_RGBWAMY); break;
					}
					break;
			}
		}
		else
		{	//CMYK
			// CMYK branch. Zero process channels means spots only. Three channels normally give
			// CMY, but hifi 1 gives plain RGB. Counts of 2, of more than 7, or below 0 leave
			// result null. Example: colors 6, spots 0 and hifi 11 give CS_CMYKGB.
			switch (colors-spots) {
			case 0:
				result = getInstance(CS_SPOT); break;
			case 1:
				result = getInstance(CS_K); break;
			case 3:
				if (hifi == 1) {
					result = getInstance(OnxColorSpace.CS_RGB);
				} else {
					result = getInstance(OnxColorSpace.CS_CMY);
				}
				break;
			case 4:
				result = getInstance(CS_CMYK); break;
			case 5:
				switch (hifi)
				{
					case 1: result = getInstance(CS_CMYKO); break;
					case 2: result = getInstance(CS_CMYKG); break;
					case 3: result = getInstance(CS_CMYKB); break;
					default: result = getInstance(CS_CMYKR); break;
				}
				break;
			case 6:
				switch (hifi)
				{
					case 1:
					case 11: result = getInstance(CS_CMYKGB); break;
					case 2: result = getInstance(CS_CMYKOB); break;
					case 3: result = getInstance(CS_CMYKRB); break;
					case 4: result = getInstance(CS_CMYKRG); break;
					case 5: result = getInstance(CS_CMYKOR); break;
					default: result = getInstance(CS_CMYKOG); break;
				}
				break;
			case 7:
				switch (hifi)
				{
					case 0: result = getInstance(CS_CMYKRGB); break;
					case 2: result = getInstance(CS_CMYKORB); break;
					case 3: result = getInstance(CS_CMYKORG); break;
					default: result = getInstance(CS_CMYKOGB); break;
				}
				break;
			}
		}

		// When the process count had no case, the recursive call passes the same count with zero
		// spots. That call also finds nothing, logs the combination and returns CS_CMYK, which is
		// then wrapped with the spots, so the outer call does not log again. A CS_SPOT result is
		// wrapped as well when spots > 0.
		if (spots > 0)
        {
			ColorSpace parent = result;

			if (result == null) 
			{
				parent = getCompatibleColorSpace(colors-spots, 0, photo, hifi);
			}
		
			result = new SpotColorSpace(parent, spots);
        }
        
        // Reached only when spots is not positive and no case matched; the parameters are logged
        // and CMYK is used so callers always receive a space.
        if (result == null)
        {
        	ErrorLog.getInstance().logError("Unhandled colorspace: (colors = " + colors + ", spots = " + spots + ", hifi = " + hifi + ", photo = " + photo + ")");
        	result = getInstance(CS_CMYK);
        }

		return result;
	}


	/**
	 * Swaps an additive space for its subtractive partner and back while keeping spot channels. A
	 * SpotColorSpace is unwrapped, its backing space is mapped, and a new SpotColorSpace with the
	 * same spot count is built around the result. Spaces that are not framework spaces give null.
	 * A backing space that matches none of the tests comes back as the same object, rewrapped if
	 * it had spots. The pairs match those fromHSV uses, for example RGBWAM with CMYKOG.
	 */
	public static ColorSpace invertColorSpace(ColorSpace originalColorSpace) {
		
		if (!(originalColorSpace instanceof OnxColorSpace)) {
			return null;
		}
		
		ColorSpace backingColorSpace = originalColorSpace;
		int spotColorants = 0;

		if (backingColorSpace instanceof SpotColorSpace) {
			spotColorants = ((SpotColorSpace)backingColorSpace).getNumSpotColors();
			backingColorSpace = ((SpotColorSpace)backingColorSpace).getBackingColorSpace();
		}
		
		// Colour spaces without a counterpart are returned unchanged
		ColorSpace invertedCS = backingColorSpace;

		// The first matching instanceof decides, so a class tested further down is reached only
		// when no earlier test matched.
		if (backingColorSpace instanceof RGBColorSpace) {
			invertedCS = getInstance(CS_CMY);
		} else if (backingColorSpace instanceof RGBWColorSpace) {
			invertedCS = getInstance(CS_CMYK);
		} else if (backingColorSpace instanceof RGBWAMColorSpace) {
			invertedCS = getInstance(CS_CMYKOG);
		} else if (backingColorSpace instanceof RGBWAMYColorSpace) {
			invertedCS = getInstance(CS_CMYKOGB);
		} else if (backingColorSpace instanceof RGBWACYColorSpace) {
			invertedCS = getInstance(CS_CMYKORB);
		} else if (backingColorSpace instanceof RGBWACMColorSpace) {
			invertedCS = getInstance(CS_CMYKORG);
		} else if (backingColorSpace instanceof RGBWAYColorSpace) {
			invertedCS = getInstance(CS_CMYKOB);
		} else if (backingColorSpace instanceof RGBWACColorSpace) {
			invertedCS = getInstance(CS_CMYKOR);
		} else if (backingColorSpace instanceof RGBWCMYColorSpace) {
			invertedCS = getInstance(CS_CMYKRGB);
		} else if (backingColorSpace instanceof RGBWCYColorSpace) {
			invertedCS = getInstance(CS_CMYKRB);
		} else if (backingColorSpace instanceof RGBWMYColorSpace) {
			invertedCS = getInstance(CS_CMYKGB);
		} else if (backingColorSpace instanceof RGBWCMColorSpace) {
			invertedCS = getInstance(CS_CMYKRG);
		} else if (backingColorSpace instanceof RGBWCColorSpace) {
			invertedCS = getInstance(CS_CMYKR);
		} else if (backingColorSpace instanceof RGBWAColorSpace) {
			invertedCS = getInstance(CS_CMYKO);
		} else if (backingColorSpace instanceof RGBWMColorSpace) {
			invertedCS = getInstance(CS_CMYKG);
		} else if (backingColorSpace instanceof RGBWYColorSpace) {
			invertedCS = getInstance(CS_CMYKB);
		} else if (backingColorSpace instanceof CMYColorSpace) {
			invertedCS = getInstance(CS_RGB);
		} else if (backingColorSpace instanceof CMYKColorSpace) {
			invertedCS = getInstance(CS_RGBW);
		} else if (backingColorSpace instanceof CMYKOGColorSpace) {
			invertedCS = getInstance(CS_RGBWAM);
		} else if (backingColorSpace instanceof CMYKOGBColorSpace) {
			invertedCS = getInstance(CS_RGBWAMY);
		} else if (backingColorSpace instanceof CMYKORBColorSpace) {
			invertedCS = getInstance(CS_RGBWACY);
		} else if (backingColorSpace instanceof CMYKORGColorSpace) {
			invertedCS = getInstance(CS_RGBWACM);
		} else if (backingColorSpace instanceof CMYKOBColorSpace) {
			invertedCS = getInstance(CS_RGBWAY);
		} else if (backingColorSpace instanceof CMYKORColorSpace) {
			invertedCS = getInstance(CS_RGBWAC);
		} else if (backingColorSpace instanceof CMYKRGBColorSpace) {
			invertedCS = getInstance(CS_RGBWCMY);
		} else if (backingColorSpace instanceof CMYKRBColorSpace) {
			invertedCS = getInstance(CS_RGBWCY);
		} else if (backingColorSpace instanceof CMYKRGColorSpace) {
			invertedCS = getInstance(CS_RGBWCM);
		} else if (backingColorSpace instanceof CMYKGBColorSpace) {
			invertedCS = getInstance(CS_RGBWMY);
		} else if (backingColorSpace instanceof CMYKRColorSpace) {
			invertedCS = getInstance(CS_RGBWC);
		} else if (backingColorSpace instanceof CMYKOColorSpace) {
			invertedCS = getInstance(CS_RGBWA);
		} else if (backingColorSpace instanceof CMYKGColorSpace) {
			invertedCS = getInstance(CS_RGBWM);
		} else if (backingColorSpace instanceof CMYKBColorSpace) {
			invertedCS = getInstance(CS_RGBWY);
		}

		// Add back any spot colorants
		if (spotColorants > 0) {
			invertedCS = new SpotColorSpace(invertedCS, spotColorants);
		}

		return invertedCS;
		
	}

	

	/**
	 * Two framework spaces are equal when they report the same type and have exactly the same
	 * class. Component counts and any other instance data are not compared, which suits the shared
	 * singletons from getInstance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OnxColorSpace)) return false;
		OnxColorSpace other = (OnxColorSpace)obj;
		if (other.getType() != this.getType()) return false;
		if (!this.getClass().equals(other.getClass())) return false;
		return true;
	}

	/**
	 * Uses the same two inputs that equals compares, so equal objects hash alike. Example: type
	 * 2007 gives (629 + 2007) × 37 = 97532, plus the class hash code, with int overflow wrapping.
	 */
	@Override
	public int hashCode() {
		final int token1 = 629;
		final int token2 = 37;
		int hash = token1 + this.getType();
		hash = hash * token2 + this.getClass().hashCode();
		return hash;
	}

	/**
	 * Gives one colour per component, in index order, looked up from the upper-cased short name.
	 * Example: a TYPE_CMYKOG space gives cyan, magenta, yellow, black, orange (255, 140, 0) and
	 * green.
	 */
	public Collection<Color> getColors() {
		ArrayList<Color> result = new ArrayList<Color>();
		int numComps = getNumComponents();
		for (int i=0; i<numComps; i++) {
			String name = getName(i).toUpperCase();
			Color color = colorNameMap.get(name);
			result.add(color==null?defaultColor:color);
		}
		return result;
	}

	
	/**
	 * Handles java.awt spaces, which have no framework names. CMY, CMYK and RGB types get their
	 * process colours in channel order, and any other type gets one mid grey per component.
	 * Example: a TYPE_GRAY space with one component gives a single (128, 128, 128).
	 */
	private static Collection<Color> getDefaultColorSpaceColors(ColorSpace colorSpace)
	{
		if (colorSpace == null) {
			return null;
		}
		
		ArrayList<Color> result = new ArrayList<Color>();
		
		switch (colorSpace.getType())
		{
			case OnxColorSpace.TYPE_CMY:
			{
				result.add(Color.cyan);
				result.add(Color.magenta);
				result.add(Color.yellow);
				break;
			}
			case OnxColorSpace.TYPE_CMYK:
			{
				result.add(Color.cyan);
				result.add(Color.magenta);
				result.add(Color.yellow);
				result.add(Color.black);
				break;
			}
			case OnxColorSpace.TYPE_RGB:
			{
				result.add(Color.red);
				result.add(Color.green);
				result.add(Color.blue);
				break;
			}
			default:
			{
				int numComps = colorSpace.getNumComponents();
				for (int i=0; i<numComps; i++)
				{
					result.add(new Color(128, 128, 128));
				}
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Entry point for any ColorSpace. Framework spaces describe themselves through their component
	 * names, other spaces go through the fixed table above, and null in gives null out. Example:
	 * CS_sRGB reports TYPE_RGB and gets red, green and blue.
	 */
	public static Collection<Color> getColors(ColorSpace colorSpace) {

		if (colorSpace == null) {
			return null;
		}

		if (colorSpace instanceof OnxColorSpace) {
			return ((OnxColorSpace) colorSpace).getColors();
		}

		return getDefaultColorSpaceColors(colorSpace);		
	}

	
}
