package onyx.framework.utils;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Converts colours to and from their text form in settings and resource files: "r;g;b;a" (the
 * alpha may be left out), or a hexadecimal "#rrggbb".
 */
public class ColorStrings
{
	/**
	 * Parses "r;g;b", "r;g;b;a" or "#rrggbb"; null when the text is none of these.
	 */
	public static Color getColor(String colorString)
	{
		if (colorString == null)
			return null;
		StringTokenizer st = new StringTokenizer(colorString.trim(), ";");
		try
		{
			int count = st.countTokens();
			if (count >= 3)
			{
				int red = Integer.parseInt(st.nextToken().trim());
				int green = Integer.parseInt(st.nextToken().trim());
				int blue = Integer.parseInt(st.nextToken().trim());
				if (count >= 4)
					return new Color(red, green, blue, Integer.parseInt(st.nextToken().trim()));
				return new Color(red, green, blue);
			}
			return Color.decode(colorString.trim());
		}
		catch (IllegalArgumentException e)
		{
			// NumberFormatException for text that is not a number, or a component out of 0..255
			ErrorLog.getInstance().logError("Invalid color: " + colorString);
			return null;
		}
	}

	/**
	 * Writes the colour as "r;g;b;a", which getColor reads back.
	 */
	public static String getColorString(Color color)
	{
		return color.getRed() + ";" + color.getGreen() + ";" + color.getBlue() + ";" + color.getAlpha();
	}
}
