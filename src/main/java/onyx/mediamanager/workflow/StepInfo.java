package onyx.mediamanager.workflow;

/**
 * Names a step that a feature adds to a workflow; the workflow looks the step up by this name.
 */
public class StepInfo
{
	/** the name (ID) of the step */
	private String stepName;

	/**
	 * @param stepName the ID of the step
	 */
	public StepInfo(String stepName)
	{
		this.stepName = stepName;
	}

	/** @return the ID of the step */
	public String getStepName()
	{
		return stepName;
	}
}
