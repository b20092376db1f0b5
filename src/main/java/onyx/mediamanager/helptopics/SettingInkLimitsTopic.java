/*
 * Supplies the ink-limits help page: a localized name and a body built from four localized strings
 * in a fixed order, joined by "<p>" tags.
 */
package onyx.mediamanager.helptopics;

public class SettingInkLimitsTopic extends AbstractTopic
{

	@Override
	public String getTopic()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getString("setting_ink_limits_topic1"));
		sb.append("<p>");
		sb.append(getString("setting_ink_limits_topic3"));		
		sb.append("<p>");
		sb.append(getString("setting_ink_limits_topic4"));
		sb.append("<p>");
		sb.append(getString("setting_ink_limits_topic5"));
		return sb.toString();
	}

	@Override
	public String getName()
	{
		return getString("setting_ink_limits");
	}

}
