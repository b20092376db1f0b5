/*
 * Supplies a help topic whose text is the localized enable_options_topic string and whose name is
 * enable_options, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class EnableWorkflowOptionsTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.wizard.ITopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("enable_options_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.wizard.ITopic#getName()
	 */
	public String getName()
	{
		return getString("enable_options");
	}

}
