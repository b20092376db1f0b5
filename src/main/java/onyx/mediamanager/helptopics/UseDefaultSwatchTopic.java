/*
 * Supplies the localized name and body text for the use-default-swatch help topic.
 */
package onyx.mediamanager.helptopics;

public class UseDefaultSwatchTopic extends AbstractTopic
{
	@Override
	public String getTopic()
	{
		return getString("use_default_swatch_topic");
	}

	@Override
	public String getName()
	{
		return getString("use_default_swatch");
	}
}
