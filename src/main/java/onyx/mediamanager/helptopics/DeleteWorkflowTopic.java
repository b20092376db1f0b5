/*
 * Supplies a help topic whose text is the localized delete_workflow_topic string and whose name is
 * delete_workflow, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class DeleteWorkflowTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("delete_workflow_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("delete_workflow");
	}

}
