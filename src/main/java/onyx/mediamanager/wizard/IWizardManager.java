package onyx.mediamanager.wizard;

/**
 * Shows the steps of a wizard, one at a time.
 */
public interface IWizardManager
{
	/**
	 * Makes the given step the current one and shows its UI.
	 */
	public void setCurrentStep(IStep step);

	/**
	 * Makes the given step the current one; with force the step is shown again even when it is
	 * already current.
	 */
	public void setCurrentStep(IStep step, boolean force);

	public IStep getCurrentStep();

	/**
	 * Refreshes what the manager shows about the steps (states, navigation, status).
	 */
	public void updateManagerUI();

	/**
	 * Rebuilds the view of the wizard's steps after the list of steps changed.
	 */
	public void updateWorkflow();
}
