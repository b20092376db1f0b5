package onyx.mediamanager.workflow;

import java.util.Vector;

import onyx.mediamanager.steps.HomeStep;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizardManager;

/**
 * Wrapper workflow for the main application; it holds the home step and passes
 * clicked steps on to the wizard manager
 */
public class MainAppWorkflow extends AbstractWizard
{
	/**
	 * Constructor
	 */
	public MainAppWorkflow()
	{
		// The home step is always at index 0; setWizardManager relies on that.
		steps = new Vector<IStep>();
		steps.add(HomeStep.getInstance(this));
	}
	
	public String getName()
	{
		return "main app workflow";
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.AbstractWizard#setWizardManager(onyx.mediamanager.wizard.IWizardManager)
	 */
	@Override
	public void setWizardManager(IWizardManager mgr)
	{
		manager = mgr;
		// Attaching a manager always resets it to the home step; mgr must not be null.
		manager.setCurrentStep(steps.get(0));
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.AbstractWizard#stepClicked(onyx.mediamanager.wizard.IStep)
	 */
	@Override
	public void stepClicked(IStep step)
	{
		// Any clicked step is passed straight to the manager.
		manager.setCurrentStep(step);
	}
}
