package onyx.mediamanager.helptopics;

public class ChooseTransitionsSwatchTopic extends AbstractTopic
{
	// description: Returns a string representing the key help information.

	public String getTopic()
	{
		String title = getString("choose_transitions_swatch_topic1");
		String body = getString("choose_transitions_swatch_topic2");

		// Joined with blank lines, not HTML tags as in the other topics.
		return title + "\n\n" + body;
	}

	// description: Returns name of help topic.

	public String getName()
	{
		return getString("choose_transitions_swatch");
	}
}
