package onyx.repository;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.ColorMatch;

/**
 * Class for loading <code>ColorMatch</code> objects from DOM trees.
 */
public class ColorMatchParser
{
    /**
     * Matches four space-separated groups of 1 to 2 word characters. The first group is read but
     * never used.
     */
    private static final Pattern pattern = Pattern.compile("(\\w{1,2}) (\\w{1,2}) (\\w{1,2}) (\\w{1,2})");

    /**
     * Analyzes the submitted XML DOM tree and tries to retrieve a
     * <code>ColorMatch</code> object from it. If the DOM tree doesn't have
     * anything relevant, <i>null</i> is returned.
     * 
     * @param node
     *            DOM root node
     * @return loaded <code>ColorMatch</code> or <i>null</i>
     */
    public static ColorMatch load(NamedNode node)
    {
		if (node == null)
			return null;
		
		// initialization code
		String value;
		ColorMatch color_match = null;
		Color c_orig, c_match;		
		c_orig = null;
		c_match = null;
		
		// get original color
		if ((value = node.getAttribute("x")) != null && value.length() != 0)
		{
			Matcher matcher = pattern.matcher( value );
			if ( ! matcher.matches() || matcher.groupCount() != 4 )
				return null;

			// Each channel is parsed as hex and XORed with a fixed character of the same literal.
			// save must apply the same transform to make values that load reads back.
			int red = DefaultParser.parseInt(matcher.group(2), 16) ^ "CPIG".charAt(1);
			int green = DefaultParser.parseInt(matcher.group(3), 16) ^ "CPIG".charAt(2);
			int blue = DefaultParser.parseInt(matcher.group(4), 16) ^ "CPIG".charAt(3);
			
			c_orig = new Color(red, green, blue);
		}
		else
			return null;
		
		// get match color
		if ((value = node.getAttribute("y")) != null && value.length() != 0)
		{
			Matcher matcher = pattern.matcher( value );
			if ( ! matcher.matches() || matcher.groupCount() != 4 ) {
				return null;
			}
			int red = DefaultParser.parseInt(matcher.group(2), 16) ^ "CPIG".charAt(1);
			int green = DefaultParser.parseInt(matcher.group(3), 16) ^ "CPIG".charAt(2);
			int blue = DefaultParser.parseInt(matcher.group(4), 16) ^ "CPIG".charAt(3);
			
			c_match = new Color(red, green, blue);			
		}
		else
			return null;

		// get match value
		double tdp;
		if((value = node.getAttribute("value")) != null && value.length() > 0)
			tdp = DefaultParser.parseDouble(value);
		else
			return null;

		// The node's own name becomes the ColorMatch name.
		color_match = new ColorMatch(node.getName(), c_orig, c_match, tdp);
		
		return color_match;
    }
}
