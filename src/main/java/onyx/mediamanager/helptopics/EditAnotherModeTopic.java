/*
 * Supplies a help topic whose text is the localized edit_another_mode_topic string and whose name
 * is edit_another_mode, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class EditAnotherModeTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("edit_another_mode_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("edit_another_mode");
	}

}
