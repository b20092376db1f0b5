/*
 * Supplies a help topic whose text is the localized build_table_target_densities string and whose
 * name is the shared build_table string.
 */
package onyx.mediamanager.helptopics;

public class BuildTableTargetTensitiesTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("build_table_target_densities");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("build_table");
	}
}
