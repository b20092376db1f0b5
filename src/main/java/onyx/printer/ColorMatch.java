package onyx.printer;

import java.awt.Color;

/**
 * Defines a color and a matching color.
 */
public class ColorMatch implements Cloneable
{
	/**
	 * Colors are held by reference. java.awt.Color is immutable, so sharing is harmless.
	 */
	private String colorName;
	private Color processColor;
	private Color matchColor;
	/**
	 * Stores the CIEDE2000 difference between the process and match colors.
	 */
	private double ciede2000;
	

	public ColorMatch(String colorName, Color processColor, Color matchColor, double ciede2000)
	{
		this.colorName = colorName;
		this.processColor = processColor;
		this.matchColor = matchColor;
		this.ciede2000 = ciede2000;
	}

	/**
	 * Copy constructor
	 * @param source the ColorMatch to copy
	 */
	protected ColorMatch(ColorMatch source)
	{
		this.colorName = source.colorName;
		this.processColor = source.processColor;
		this.matchColor = source.matchColor;
		this.ciede2000 = source.ciede2000;
	}

	/**
	 * getName Method.
	 * 
	 * @return String
	 */
	public String getName()
	{
		return this.colorName;
	}

	/**
	 * getProcessColor Method.
	 * 
	 * @return Color
	 */
	public Color getProcessColor()
	{
		return this.processColor;
	}

	/**
	 * getMatchColor Method.
	 * 
	 * @return Color
	 */
	public Color getMatchColor()
	{
		return this.matchColor;
	}

	/**
	 * getCIEDE2000 Method.
	 * 
	 * @return double
	 */
	public double getCIEDE2000()
	{
		return this.ciede2000;
	}

	/**
	 * toString Method.
	 * 
	 * @return String
	 */
	public String toString()
	{
		return this.colorName;
	}

	/**
	 * equals Method.
	 * 
	 * @param obj
	 *            Object
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (obj instanceof ColorMatch)
		{
			ColorMatch o = (ColorMatch) obj;
			// Compares the difference exactly, with no tolerance, so values from separate
			// calculations may not be equal. All three object fields must be non-null here.
			if ((this.ciede2000 == o.ciede2000) && (this.colorName.equals(o.colorName)) && (this.processColor.equals(o.processColor))
				&& (this.matchColor.equals(o.matchColor)))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * hashCode Method.
	 * 
	 * @return int
	 */
	public int hashCode()
	{
		int result = 17;

		// Combines both halves of the double's bits, which keeps hashCode in step with the exact
		// comparison in equals.
		long longbits = Double.doubleToLongBits(ciede2000);
		result = 37 * result + (int) (longbits ^ (longbits >>> 32));
		result = 37 * result + ((colorName == null) ? 0 : colorName.hashCode());
		result = 37 * result + ((processColor == null) ? 0 : processColor.hashCode());
		result = 37 * result + ((matchColor == null) ? 0 : matchColor.hashCode());

		return result;
	}

	// //////////////////
	// Cloneable methods
	// //////////////////

	/**
	 * clone Method.
	 * 
	 * @return ColorMatch
	 */
	public ColorMatch clone()
	{
		ColorMatch clonedObj;

		try
		{
			// super.clone already copies every field. The assignments repeat it, and the clone
			// shares the immutable colors and name.
			clonedObj = (ColorMatch) super.clone();
			clonedObj.colorName = colorName;
			clonedObj.processColor = processColor;
			clonedObj.matchColor = matchColor;
			clonedObj.ciede2000 = ciede2000;
		}
		catch (CloneNotSupportedException e)
		{
			// can't happen, but if it ever did, this would throw an Internalerror
			throw new InternalError();
		}

		return clonedObj;
	}
}
