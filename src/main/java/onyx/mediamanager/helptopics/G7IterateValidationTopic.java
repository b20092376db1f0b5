/*
 * Supplies a help topic whose text is the localized g7_iterate_validation_topic string and whose
 * name is g7_iterate_validation, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class G7IterateValidationTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("g7_iterate_validation_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("g7_iterate_validation");
	}

}
