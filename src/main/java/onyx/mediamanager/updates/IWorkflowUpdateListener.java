package onyx.mediamanager.updates;

import onyx.mediamanager.workflow.CustomWorkflow;

/**
 * Told by WorkflowUpdateManager when the selected workflow changes.
 */
public interface IWorkflowUpdateListener
{
	/**
	 * @param source the object that made the change
	 */
	public void processWorkflowChange(Object source, CustomWorkflow workflow);
}
