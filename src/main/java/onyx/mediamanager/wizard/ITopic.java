package onyx.mediamanager.wizard;

/**
 * A help topic shown beside a wizard step: a name and its text.
 */
public interface ITopic
{
	/**
	 * Returns the text of the topic.
	 */
	public String getTopic();

	/**
	 * Returns the name of the topic.
	 */
	public String getName();
}
