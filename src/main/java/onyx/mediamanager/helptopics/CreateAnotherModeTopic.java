/*
 * Supplies a help topic whose text is the localized create_another_mode_topic string and whose
 * name is create_another_mode, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class CreateAnotherModeTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("create_another_mode_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("create_another_mode");
	}
}
