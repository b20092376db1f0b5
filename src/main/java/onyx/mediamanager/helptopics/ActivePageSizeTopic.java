/*
 * Supplies a help topic whose text is the localized active_page_size_topic string and whose name
 * is the active_page_size string, both looked up through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class ActivePageSizeTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	@Override
	public String getTopic()
	{
		return getString("active_page_size_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	@Override
	public String getName()
	{
		return getString("active_page_size");
	}
}
