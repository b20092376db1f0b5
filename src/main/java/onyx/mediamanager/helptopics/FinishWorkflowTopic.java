/*
 * Supplies a help topic whose text is the localized finish_workflow_topic string and whose name is
 * finish_workflow, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class FinishWorkflowTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("finish_workflow_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("finish_workflow");
	}

}
