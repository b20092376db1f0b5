/*
 * Supplies a help topic whose text is the localized build_icc_build_topic string and whose name is
 * build_icc_build, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class BuildIccBuildTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("build_icc_build_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("build_icc_build");
	}
}
