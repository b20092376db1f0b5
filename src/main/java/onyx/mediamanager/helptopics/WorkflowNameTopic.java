/*
 * Supplies the localized name and body text for the workflow name help topic.
 */
package onyx.mediamanager.helptopics;

public class WorkflowNameTopic extends AbstractTopic
{
	@Override
	public String getTopic()
	{
		return getString("workflow_name_topic");
	}

	@Override
	public String getName()
	{
		return getString("workflow_name");
	}
}
