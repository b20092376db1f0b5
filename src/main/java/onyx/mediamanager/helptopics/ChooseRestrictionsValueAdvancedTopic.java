/*
 * Supplies a help topic whose text joins four localized strings and whose name is the
 * choose_restrictions_value string.
 */
package onyx.mediamanager.helptopics;

public class ChooseRestrictionsValueAdvancedTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		String topic1 = getString("choose_restrictions_value_advanced_topic1");
		String topic2 = getString("choose_restrictions_value_advanced_topic2");
		String topic3 = getString("choose_restrictions_value_advanced_topic3");
		String topic4 = getString("choose_restrictions_value_advanced_topic4");

		// The four strings are joined by three <p> tags, with no tag before the first or after the
		// last.
		return topic1 + "<p>" + topic2 + "<p>" + topic3 + "<p>" + topic4;
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("choose_restrictions_value");
	}
	
}
