/*
 * Supplies a help topic built from four heading and body pairs of localized strings marked up as
 * HTML; getName returns null.
 */
package onyx.mediamanager.helptopics;

public class FlexInkSetupTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		StringBuilder s = new StringBuilder();
		
		// Heading and body are split by <br>, and a <p> tag opens each of the three pairs after
		// the first.
		s.append(getString("flex_ink_config_name"));
		s.append("<br>");
		s.append(getString("flex_ink_config_name_topic"));

		s.append("<p>");
		s.append(getString("flex_process_colors"));
		s.append("<br>");
		s.append(getString("flex_process_colors_topic"));

		s.append("<p>");	
		s.append(getString("flex_spot_colors"));
		s.append("<br>");
		s.append(getString("flex_spot_colors_topic"));

		s.append("<p>");
		s.append(getString("flex_max_ink_levels"));
		s.append("<br>");
		s.append(getString("flex_max_ink_levels_topic"));

		return s.toString();
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return null;
	}

}
