package onyx.mediamanager.workflow;

/**
 * Dependency descriptor for steps in a workflow
 */
public class Dependency
{
	/** step name */
	private String stepName;
	
	/** indicates whether step is required */
	private boolean required;
	
	/**
	 * @param stepName step name
	 * @param required indicates whether step is required
	 */
	public Dependency(String stepName, boolean required)
	{
		this.stepName = stepName;
		this.required = required;
	}
	
	/**
	 * @return returns the step name
	 */
	public String getStepName()
	{
		return stepName;
	}
	
	/**
	 * Sets the step name
	 */
	public void setStepName(String stepName)
	{
		this.stepName = stepName;
	}

	/**
	 * @param required true to indicate that the step is required - false otherwise
	 */
	public void setRequired(boolean required)
	{
		this.required = required;
	}
	
	/**
	 * @return true if this step is required to access the dependent step - false otherwise
	 */
	public boolean isRequired()
	{
		return required;
	}
	
	@Override
	public String toString()
	{
		// Gives e.g. "Calibrate (not required)" or "Calibrate (required)".
		return stepName + " (" + (required ? "" : "not ") + "required)";
	}
}
