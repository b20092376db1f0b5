/*
 * Returns the localized dot_pattern_topic text and dot_pattern name for this help topic.
 */
package onyx.mediamanager.helptopics;

public class DotPatternTopic extends AbstractTopic
{

	public String getTopic()
	{
		return getString("dot_pattern_topic");
	}

	public String getName()
	{
		return getString("dot_pattern");
	}
}
