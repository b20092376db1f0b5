/*
 * Supplies a help topic whose text is the localized add_edit_mode_topic string, looked up through
 * AbstractTopic; getName returns null.
 */
package onyx.mediamanager.helptopics;

public class AddEditModeTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("add_edit_mode_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return null;
	}

}
