/*
 * Supplies a help topic whose text joins three localized strings and whose name is the
 * choose_restrictions_value string.
 */
package onyx.mediamanager.helptopics;

public class ChooseRestrictionsValueTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		String topic1 = getString("choose_restrictions_value_topic1");
		// The middle paragraph comes from the _basic key, where the advanced topic reads its own
		// second key.
		String topic2 = getString("choose_restrictions_value_topic2_basic");
		String topic3 = getString("choose_restrictions_value_topic3");

		// The three strings are joined by two <p> tags, with none at either end.
		return topic1 + "<p>" + topic2 + "<p>" + topic3 ;
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	// description: Returns name of help topic.
	public String getName()
	{
		return getString("choose_restrictions_value");
	}
	
}
