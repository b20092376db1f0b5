/*
 * Returns the localized finish_topic text and finish name for help.
 */
package onyx.mediamanager.helptopics;

public class FinishTopic extends AbstractTopic
{
	public String getTopic()
	{
		return getString("finish_topic");
	}
	
	public String getName()
	{
		return getString("finish");
	}

}
