/*
 * Supplies the spot color setup help topic's localized name and body text.
 */
package onyx.mediamanager.helptopics;

public class SpotColorSetupTopic extends AbstractTopic
{
	@Override
	public String getTopic()
	{
		return getString("spot_color_setup_topic");
	}

	@Override
	public String getName()
	{
		return getString("spot_color_setup");
	}
}
