/*
 * Supplies a help topic whose text is the localized add_workflow_topic string and whose name is
 * add_workflow, both fetched through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class AddWorkflowTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("add_workflow_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("add_workflow");
	}

}
