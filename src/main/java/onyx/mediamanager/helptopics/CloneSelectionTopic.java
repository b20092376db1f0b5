package onyx.mediamanager.helptopics;

/**
 * Help topic for choosing the media to clone.
 */
public class CloneSelectionTopic extends AbstractTopic
{
	// description: Returns the topic text
	public String getTopic()
	{
		return getString("clone_selection_topic");
	}

	// description: Returns name of help topic.
	public String getName()
	{
		return getString("media_to_clone");
	}

}
