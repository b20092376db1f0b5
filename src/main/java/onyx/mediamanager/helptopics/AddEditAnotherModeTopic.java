/*
 * Supplies a help topic whose text is the localized add_edit_another_mode_topic string and whose
 * name is add_edit_another_mode, both looked up through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class AddEditAnotherModeTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("add_edit_another_mode_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("add_edit_another_mode");
	}
}
