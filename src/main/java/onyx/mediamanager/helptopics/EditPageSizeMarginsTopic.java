/*
 * Supplies a help topic whose text is the localized edit_page_margins_topic string and whose name
 * is edit_page_margins, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class EditPageSizeMarginsTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("edit_page_margins_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("edit_page_margins");
	}
}
