/*
 * Supplies the transition control help topic's localized name and body text, each read as one
 * resource string.
 */
package onyx.mediamanager.helptopics;

public class TransitionControlTopic extends AbstractTopic
{

	@Override
	public String getTopic()
	{
		return getString("transition_control_topic");
	}

	@Override
	public String getName()
	{
		return getString("transition_control");
	}

}
