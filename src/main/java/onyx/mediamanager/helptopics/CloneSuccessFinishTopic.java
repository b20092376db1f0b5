/*
 * Supplies a help topic whose text is the localized clone_success_finish_topic string and whose
 * name is clone_success_finish, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class CloneSuccessFinishTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.wizard.ITopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("clone_success_finish_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.wizard.ITopic#getName()
	 */
	public String getName()
	{
		return getString("clone_success_finish");
	}

}
