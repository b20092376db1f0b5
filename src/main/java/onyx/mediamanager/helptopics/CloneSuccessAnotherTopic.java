/*
 * Supplies a help topic whose text is the localized clone_success_another_topic string and whose
 * name is clone_success_another, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class CloneSuccessAnotherTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("clone_success_another_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("clone_success_another");
	}

}
