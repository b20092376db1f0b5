/*
 * Supplies a help topic built from five heading and body pairs of localized strings marked up as
 * HTML; getName returns null.
 */
package onyx.mediamanager.helptopics;

public class FlexInkChannelsTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		StringBuilder s = new StringBuilder();
		
		// Within each pair, a <br> separates heading and body, and a <p> tag starts every pair
		// after the first, so the five pairs have four paragraph breaks and nothing trails the
		// last body.
		s.append(getString("flex_print_swatch"));
		s.append("<br>");
		s.append(getString("flex_print_swatch_topic"));

		s.append("<p>");
		s.append(getString("flex_assign_output_channels"));
		s.append("<br>");
		s.append(getString("flex_assign_output_channels_topic"));

		s.append("<p>");
		s.append(getString("flex_spot_configuration"));
		s.append("<br>");
		s.append(getString("flex_spot_configuration_topic"));

		s.append("<p>");
		s.append(getString("flex_assign_process_channels"));
		s.append("<br>");
		s.append(getString("flex_assign_process_channels_topic"));

		s.append("<p>");
		s.append(getString("flex_variable_dot"));
		s.append("<br>");
		s.append(getString("flex_variable_dot_topic"));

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
