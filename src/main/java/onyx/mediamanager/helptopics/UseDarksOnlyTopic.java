/*
 * Supplies the localized name and body text for the use-darks-only help topic.
 */
package onyx.mediamanager.helptopics;

public class UseDarksOnlyTopic extends AbstractTopic
{

	@Override
	public String getTopic()
	{
		return getString("use_darks_only_topic");
	}

	@Override
	public String getName()
	{
		return getString("use_darks_only");
	}

}
