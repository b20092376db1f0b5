/*
 * Supplies help text from clone_selection_all_topic and the name from clone_all_modes.
 */
package onyx.mediamanager.helptopics;

public class CloneSelectionAllModesTopic extends AbstractTopic
{
	public String getTopic()
	{
		return getString("clone_selection_all_topic");
	}
	
	public String getName()
	{
		return getString("clone_all_modes");
	}
}
