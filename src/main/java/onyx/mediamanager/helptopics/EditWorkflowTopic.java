/*
 * Supplies a help topic whose text is the localized edit_workflow_topic string and whose name is
 * edit_workflow, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class EditWorkflowTopic extends AbstractTopic
{

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("edit_workflow_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("edit_workflow");
	}

}
