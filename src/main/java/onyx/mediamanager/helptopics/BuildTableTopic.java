/*
 * Supplies a help topic whose text is the localized build_table_topic string and whose name is
 * build_table, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class BuildTableTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("build_table_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("build_table");
	}

}
