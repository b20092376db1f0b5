/*
 * Supplies a help topic whose text is the localized build_icc_note_topic string and whose name is
 * build_icc_note, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class BuildIccNoteTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("build_icc_note_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("build_icc_note");
	}
}
