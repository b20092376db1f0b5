package onyx.mediamanager.workflow;

import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.wizard.IStep;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

/**
 * Generic workflow class does special handling for the workflows that are not part of the linear workflow
 * paradigm
 */
public class GenericWorkflow extends CustomWorkflow implements IModeUpdateListener
{
	/**
	 * @param workflowName workflow name
	 * @param featureList list of workflow features
	 */
	public GenericWorkflow(String workflowName, NodeList featureList)
	{
		super(workflowName, WorkflowType.GENERIC, featureList);
	}
	
	@Override
	public void stepActivated(IStep step)
	{
		super.stepActivated(step);
	}
	
	/**
	 * Empty override: this workflow leaves the navigation buttons as they are.
	 */
	@Override
	protected void setupStep(IStep step)
	{
		// leaves the navigation buttons as they are
	}
	
	/**
	 * Called when the workflow has been finished; disposes the workflow without the default finish handling
	 */
	public void finishClicked()
	{
		// Skips the base finish handling and only disposes.
		dispose();
	}
	
	/*
     * (non-Javadoc)
     * @see onyx.mediamanager.wizard.AbstractWizard#stopClicked()
     */
    @Override
    public int stopClicked()
    {
        // Always uses the base stop handling, so the save prompt is never shown.
        return super.stopClicked(true);
    }

	@Override
	public void processModeChange(Object sender, IMode mode)
	{
		//-- mode changes are ignored in the generic workflow
	}
}
