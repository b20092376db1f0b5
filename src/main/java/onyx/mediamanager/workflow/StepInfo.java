package onyx.mediamanager.workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Names a step that a feature adds to a workflow; the workflow looks the step up by this name.
 */
public class StepInfo
{
	/** the name (ID) of the step */
	private String stepName;

	/** the steps this step depends on */
	private List<Dependency> dependencies = new ArrayList<Dependency>();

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

	/** @return the steps this step depends on */
	public List<Dependency> getDependencies()
	{
		return dependencies;
	}
}
