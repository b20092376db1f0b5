package onyx.printer;

import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;

import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;

/**
 * ColorInfo class. This class contains the following information: Name: Optional name for the color space (ie. "CMYK").
 * If the name is omitted, a string will be generated on the fly. Number
 * of Color Seps (including spots) Number of Spots Printing mode (monochrome/halftone/error diffusion) Photometric
 * interpretation (WHITE_IS_ZERO / BLACK_IS_ZERO / ONX_COLOR_RGB) A list of SpotDefinitions used when spots are selected
 * A flag to track whether the color is enabled or not.
 */

public class ColorInfo implements Cloneable
{
	// instance variables ----
	private String name;
	/**
	 * Total separations, spots included, so numColors - numSpotColors is the process color count.
	 */
	private int numColors;
	private int numSpotColors;
	private int hifiMode;
	private int photometric;
	private boolean enabled;
	/**
	 * Kept apart from the counters. Only setSpotDefinitions and updateTotals keep them in step.
	 */
	private ArrayList<SpotDefinition> spots;

	// defined types ----

	public enum Compatibility
	{
		COLOR_SEPS_ONLY, COLOR_INCOMPATIBLE, COLOR_COMPATIBLE
	};

	/**
	 * Color Info Constructor, given the number of colors and spots.
	 * 
	 * @param name
	 *            = optional name for the color info (if null or "", then toString() will create a generic name "colors:
	 *            <numColors>, spots: <numSpotColors>, hifi: <hiFiMode>, photo: <photometric>"
	 * @param numColors
	 *            = total number of separations (including spots)
	 * @param numSpotColors
	 *            = number of spot color separations
	 * @param hifiMode
	 *            = screening mode
	 * @param photometric
	 *            = color interpretation/
	 */
	public ColorInfo(String name, int numColors, int numSpotColors, int hifiMode, int photometric)
	{
		// Starts disabled with an empty spot list, whatever the counts say.
		this.name = name;
		this.numColors = numColors;
		this.numSpotColors = numSpotColors;
		this.hifiMode = hifiMode;
		this.photometric = photometric;
		this.enabled = false;

		// - instantiate the Spot ArrayList
		this.spots = new ArrayList<SpotDefinition>();
	}

	/**
	 * ColorInfo constructor
	 * @param numColors
	 *            = total number of color separations (including spots)
	 * @param numSpotColors
	 *            = number of spot color separations.
	 * @param hiFiMode
	 *            = screening mode
	 * @param photometric
	 *            = color interpretation
	 */
	public ColorInfo(int numColors, int numSpotColors, int hiFiMode, int photometric)
	{
		this("Unnamed", numColors, numSpotColors, hiFiMode, photometric);
	}

	/**
	 * Copy constructor.
	 * @param source the CI to copy
	 */
	protected ColorInfo(ColorInfo source)
	{
		this(source.name, source.numColors, source.numSpotColors, source.hifiMode, source.photometric);
		// Repeats the field copies, and also copies enabled and deep-clones the spots.
		copyFrom(source);
	}

	// public methods ----

	/**
	 * Method setName.
	 * @param name String
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Method getName.
	 * @return String
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Method setNumColors.
	 * @param numColors int
	 */
	public void setNumColors(int numColors)
	{
		this.numColors = numColors;
	}

	/**
	 * Method getNumColors.
	 * @return int
	 */
	public int getNumColors()
	{
		return this.numColors;
	}

	/**
	 * Method setNumSpotColors.
	 * @param numSpotColors int
	 */
	public void setNumSpotColors(int numSpotColors)
	{
		this.numSpotColors = numSpotColors;
	}

	/**
	 * Method getNumSpotColors.
	 * @return int
	 */
	public int getNumSpotColors()
	{
		return this.numSpotColors;
	}

	/**
	 * Method setSpotDefinitions. Set the list of spot definitions. This also sets the number of spots to be consistent
	 * with the list.
	 * @param spotData
	 *            Collection<SpotDefinition>
	 */
	public void setSpotDefinitions(Collection<SpotDefinition> spotData)
	{
		// Null is ignored. numSpotColors follows the list size, but numColors is left alone.
		if (spotData != null)
		{
			this.spots = new ArrayList<SpotDefinition>(spotData);
			this.numSpotColors = this.spots.size();
		}
	}

	/**
	 * Method getSpotDefinitions. Get a copy of the Spot list.
	 * @return ArrayList<SpotDefinition>
	 */
	public ArrayList<SpotDefinition> getSpotDefinitions()
	{
		// The returned list is a copy, so changing it does not affect this object.
		return new ArrayList<SpotDefinition>(this.spots);
	}

	/**
	 * Add a spot to the list.
	 * @param spotData SpotDefinition
	 * @param updateTotals
	 *            boolean = true if this addition should update the numColors and numSpots fields accordingly.
	 */
	public void addSpotDefinition(SpotDefinition spotData, boolean updateTotals)
	{
		// Null and duplicates by equals are ignored, and then the counters do not change either.
		if ((spotData != null) && (!spots.contains(spotData)))
		{
			spots.add(spotData);
			if (updateTotals)
			{
				numSpotColors++;
				numColors++;
			}
		}
	}

	/**
	 * Remove a spot from the list.
	 * @param spotData
	 *            SpotDefinition = the spot to remove
	 * @param updateTotals
	 *            boolean = true if this removal should update the numColors and numSpots fields accordingly. NOTE: If the
	 *            specified spot is not found, nothing happens.
	 */
	public void removeSpotDefinition(SpotDefinition spotData, boolean updateTotals)
	{
		SpotDefinition spotToRemove = null;

		for (SpotDefinition definition : spots)
		{
			// A null spotData never matches, so nothing is removed.
			if (definition.equals(spotData))
			{
				spotToRemove = definition;
				break;
			}
		}

		if (spotToRemove != null)
		{
			spots.remove(spotToRemove);
			if (updateTotals)
			{
				numSpotColors--;
				numColors--;
			}
		}
	}

	/**
	 * Method setHiFiMode.
	 * @param hiFiMode int
	 */
	public void setHiFiMode(int hiFiMode)
	{
		this.hifiMode = hiFiMode;
	}

	/**
	 * Method getHiFiMode.
	 * @return int
	 */
	public int getHiFiMode()
	{
		return this.hifiMode;
	}

	/**
	 * Method setPhotometric.
	 * @param photometric int
	 */
	public void setPhotometric(int photometric)
	{
		this.photometric = photometric;
	}

	/**
	 * Method getPhotometric.
	 * @return int
	 */
	public int getPhotometric()
	{
		return this.photometric;
	}

	/**
	 * Method isEnabled.
	 * @return boolean
	 */
	public boolean isEnabled()
	{
		return this.enabled;
	}

	/**
	 * Method enable.
	 * @param enabled
	 *            boolean
	 */
	public void enable(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Generate a label for the ColorInfo, if a name was not given.
	 * @return String representing the color configuration
	 */
	public String toString()
	{
		if ((this.name == null) || (this.name.length() <= 0))
		{
			return "colors: " + numColors + ", spots: " + numSpotColors + ", hifi: " + hifiMode + ", photo: " + photometric;
		}
		else
		{
			return this.name;
		}
	}

	/**
	 * equals method
	 * @param obj
	 *            Object
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		// Equality uses only the four counts and modes. Name, enabled and spots are ignored, and
		// hashCode uses the same four fields.
		if (obj == this)
		{
			return true;
		}

		if (obj instanceof ColorInfo)
		{
			ColorInfo o = (ColorInfo) obj;
			if ((numColors == o.numColors) && (numSpotColors == o.numSpotColors) && (hifiMode == o.hifiMode) && (photometric == o.photometric))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * hashCode method.
	 * @return int
	 */
	public int hashCode()
	{
		int result = 17;

		result = 37 * result + numColors;
		result = 37 * result + numSpotColors;
		result = 37 * result + hifiMode;
		result = 37 * result + photometric;

		return result;
	}

	/**
	 * Copies all values from the source ColorInfo into this ColorInfo. This is particularly useful when overriding
	 * 'clone()'.
	 * @param source
	 *            ColorInfo to copy from.
	 */
	protected void copyFrom(ColorInfo source)
	{
		if (source == null)
			return;

		name = source.name;
		numColors = source.numColors;
		numSpotColors = source.numSpotColors;
		hifiMode = source.hifiMode;
		photometric = source.photometric;
		enabled = source.enabled;

		// Spots are cloned, so the copies do not share mutable spot definitions.
		spots = new ArrayList<SpotDefinition>();
		for (SpotDefinition definition : source.spots)
		{
			spots.add(definition.clone());
		}
	}

	// ////////////////////
	// Cloneable methods
	// ////////////////////

	/**
	 * Override Object.clone().
	 * @return cloned object
	 */
	public ColorInfo clone()
	{
		ColorInfo colorInfo;

		try
		{
			// super.clone shares the spots list with the source. copyFrom replaces it with cloned
			// entries.
			colorInfo = (ColorInfo) super.clone();
			colorInfo.copyFrom(this);
		}
		catch (CloneNotSupportedException e)
		{
			// can't happen, but if it ever did, this would throw an Internalerror
			throw new InternalError();
		}

		return colorInfo;
	}

	/**
	 * Method checkCompatibility.
	 * @param currentInkConfig
	 *            InkConfig
	 * @return Compatibility
	 */
	public Compatibility checkCompatibility(InkConfig currentInkConfig)
	{
		// A null ink config is always incompatible.
		if (currentInkConfig == null)
		{
			return Compatibility.COLOR_INCOMPATIBLE;
		}

		int currentPhoto = currentInkConfig.getPhotometric();
		int currentNumColors = currentInkConfig.getNumColors();
		int currentNumSpots = currentInkConfig.getNumSpotColors();
		int currentDither = currentInkConfig.getHiFiMode();

		if (ColorUtils.isColorSubset(this.numColors, this.numSpotColors, this.hifiMode, this.photometric, currentNumColors,
				currentNumSpots, currentDither, currentPhoto))
		{
			// color is a subset of current configuration
			if (this.numColors != 3)
				return Compatibility.COLOR_COMPATIBLE; // not a 3 color input, is compatible.
			else if (this.photometric == currentPhoto)
				return Compatibility.COLOR_COMPATIBLE; // 3 color input, but has same photometric, is compatible.
		}
		else
		{
			// check for single color job
			if ((currentNumColors - currentNumSpots) == 1)
				return Compatibility.COLOR_SEPS_ONLY;

			// check for swatch job
			if ((currentNumColors - currentNumSpots) >= 4)
				return Compatibility.COLOR_SEPS_ONLY;
		}

		return Compatibility.COLOR_INCOMPATIBLE;
	}

	/**
	 * Method getCompatibleColorSpace.
	 * @return ColorSpace
	 */
	public ColorSpace getCompatibleColorSpace()
	{
		ColorSpace cs = OnxColorSpace.getCompatibleColorSpace(numColors, numSpotColors, photometric, hifiMode);

		if (cs instanceof SpotColorSpace)
		{
			int spotIndex = 0;

			// Spot indices follow list order, starting at 0.
			for (SpotDefinition spot : spots)
			{
				((SpotColorSpace) cs).setSpot(spotIndex++, spot);
			}

		}

		return cs;
	}

	/**
	 * Get a spot name that doesn't overlap any of the current spot names. This name will be of the form "Spotxx" where xx
	 * is a number.
	 * @return the next spot name available in this color config.
	 */
	public String getNextSpotName()
	{
		ArrayList<String> nameList = new ArrayList<String>();
		// Numbering starts after the spot count. With spots "Spot2" and "Red", count is 2, so
		// "Spot3" is tried first and returned.
		int count = 0;

		for (SpotDefinition spot : spots)
		{
			nameList.add(spot.getName());
			count++;
		}

		StringBuilder strBuf = new StringBuilder();
		Formatter formatter = new Formatter(strBuf);
		String newSpotName;

		do
		{
			// The buffer is cleared so each candidate holds only one formatted name.
			strBuf.setLength(0);
			formatter.format("Spot%d", ++count);
			newSpotName = strBuf.toString();
		}
		while (nameList.contains(newSpotName));

		formatter.close();

		return newSpotName;
	}

	/**
	 * Checks for "significant" color incompatibility among this color config and the proposed testColor (whose spots
	 * will be ignored). Significant colorSpace means incompatible colorSpaces that would prevent using this color config
	 * with a job of type testColor.
	 * @param testColor
	 *            = the color config to check.
	 * @return boolean: true if this current config and the test colorConfig are compatible w/o regard to any spot colors
	 *         in either.
	 */
	public boolean isCompatibleWithoutSpots(ColorInfo testColor)
	{
		// check if there are no spots in the "this" color config.
		if ((this.numSpotColors == 0))
			// there are no spots, so rely on the equals() test.
			return this.equals(testColor);
		else
		{
			// check for compatibility as if 0 spots.
			int currentPhoto = testColor.getPhotometric();
			int currentNumColors = testColor.getNumColors();
			int currentNumSpots = testColor.getNumSpotColors();
			int currentDither = testColor.getHiFiMode();

			// This config is tested as if it had only its process colors, while testColor keeps
			// its spots.
			if (ColorUtils.isColorSubset((this.numColors - this.numSpotColors), 0, this.hifiMode, this.photometric, currentNumColors,
					currentNumSpots, currentDither, currentPhoto))
			{
				// color is a subset of current configuration
				if ((this.numColors - this.numSpotColors) != 3)
					return true; // not a 3 color input, is compatible.
				else if (this.photometric == currentPhoto)
					return true; // 3 color input, but has same photometric, is compatible.
			}
			else
			{
				// check for single color job
				if ((currentNumColors - currentNumSpots) == 1)
					return true;

				// check for swatch job
				if ((currentNumColors - currentNumSpots) >= 4)
					return true;
			}
		}

		return false;
	}
}
