/*
 * Supplies a help topic whose text is the localized build_black_generation_table_topic string; its
 * name, build_table, is the same key other table topics use.
 */
package onyx.mediamanager.helptopics;

public class BuildTableBlackGenerationTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("build_black_generation_table_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("build_table");
	}

}
