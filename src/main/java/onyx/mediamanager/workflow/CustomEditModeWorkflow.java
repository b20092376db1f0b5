/*
 * Runs a wizard that edits an existing media mode. The constructor chains a mode selection step
 * and a basic settings step. It then adds the steps of the enabled features in a fixed order,
 * using either the ICC features or the grey balance features, and appends a success step. The
 * instance registers with ModeUpdateManager, so processModeChange keeps the latest mode, and
 * stopClicked saves that mode before ending the session. Finishing or stopping removes the
 * listener, and setupStep sets the navigation buttons from the step's position in steps.
 */
package onyx.mediamanager.workflow;

import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.editor.features.BlackGenerationFeature;
import onyx.mediamanager.editor.features.CalibrationFeature;
import onyx.mediamanager.editor.features.G7CalibrationSwatchFeature;
import onyx.mediamanager.editor.features.G7ValidationFeature;
import onyx.mediamanager.editor.features.GreyBalanceProfileFeature;
import onyx.mediamanager.editor.features.GreyBalanceTableFeature;
import onyx.mediamanager.editor.features.ICCFeature;
import onyx.mediamanager.editor.features.ICCRevisedFeature;
import onyx.mediamanager.editor.features.InkLimitsFeature;
import onyx.mediamanager.editor.features.InkRestrictionsFeature;
import onyx.mediamanager.editor.features.VarDotTransitionsFeature;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.steps.DefineBasicModeSettingsStep;
import onyx.mediamanager.steps.ModeEditedSuccessStep;
import onyx.mediamanager.steps.SelectMediaModeStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

/**
 * Custom workflw to edit a mode.
 * 
 */
public class CustomEditModeWorkflow extends CustomWorkflow implements IModeUpdateListener
{
	/**
	 * Latest mode passed to processModeChange. It stays null until such a call arrives, and while
	 * it is null a stop saves nothing.
	 */
	private IMode mode;
	
	public CustomEditModeWorkflow(String workflowName, NodeList nodeList)
	{
		super(workflowName, WorkflowType.EDIT_MODE, nodeList);
		
		// The selection step is the first entry in steps, so setupStep treats it as index 0 and a
		// restart from the success step returns to it.
		SelectMediaModeStep mediaAction = SelectMediaModeStep.getInstance(this, false);
		steps.add(mediaAction);
		
		DefineBasicModeSettingsStep basicSettingsStep = DefineBasicModeSettingsStep.getInstance(this);
		linkSteps(mediaAction, basicSettingsStep, true);
		steps.add(basicSettingsStep);

		Feature varDotTransitionsAction = null;
		Feature inkRestrictionsAction = null;
		Feature officialCalAction = null;
		Feature inkLimitsAction = null;
		Feature g7CalibrationSwatchAction = null;
		Feature g7ValidationAction = null;
	    Feature iccAction = null;
        Feature accuboostIccAction = null;
		Feature greyBalanceProfileAction = null;
		Feature greyBalanceTableAction = null;
		Feature blackGenAction = null;
		
		// Keeps one enabled feature per kind, and a later enabled feature of the same kind
		// replaces an earlier one. A feature is taken by the first instanceof check it passes. Any
		// enabled grey balance profile, grey balance table or black generation feature calls
		// setICCWorkflow(false), which decides the branch taken below.
		for (Feature f : features)
		{
			if (f.isEnabled())
			{
				if (f instanceof VarDotTransitionsFeature) varDotTransitionsAction = f;
				else if (f instanceof InkRestrictionsFeature) inkRestrictionsAction = f;
				else if (f instanceof CalibrationFeature) officialCalAction = f;
				else if (f instanceof InkLimitsFeature) inkLimitsAction = f;
                else if (f instanceof G7CalibrationSwatchFeature) g7CalibrationSwatchAction = f;
                else if (f instanceof G7ValidationFeature) g7ValidationAction = f;
		        else if (f instanceof ICCFeature) iccAction = f; 
                else if (f instanceof ICCRevisedFeature) accuboostIccAction = f; 
				else if (f instanceof GreyBalanceProfileFeature) { setICCWorkflow(false); greyBalanceProfileAction = f; }
				else if (f instanceof GreyBalanceTableFeature) { setICCWorkflow(false); greyBalanceTableAction = f; }
				else if (f instanceof BlackGenerationFeature) { setICCWorkflow(false); blackGenAction = f; }
			}
		}

		// The order of these addFeature calls sets the order of the feature steps after the basic
		// settings step. Kinds that had no enabled feature are passed as null.
		addFeature(varDotTransitionsAction, mediaAction, basicSettingsStep);
		addFeature(inkRestrictionsAction, mediaAction, basicSettingsStep);	
		addFeature(null, mediaAction, basicSettingsStep);	
		addFeature(officialCalAction, mediaAction, basicSettingsStep);		
		addFeature(inkLimitsAction, mediaAction, basicSettingsStep);
		addFeature(g7CalibrationSwatchAction, mediaAction, basicSettingsStep);
		// G7 validation is added only when the security provider supports the G7 curve
		// verification profiler feature.
		if (OnyxSecurityManager.getProvider().
		        isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE))
		   addFeature(g7ValidationAction, mediaAction, basicSettingsStep);		
		
		// This is false whenever the loop above met an enabled grey balance or black generation
		// feature.
		if (isICCWorkflow())
		{
		    // In an ICC workflow, add the ICC features instead of the grey balance ones.
	        addFeature(iccAction, mediaAction, basicSettingsStep);	            
            // Add the Revised ICC Action ONLY if the license is present and valid.
            boolean accuboostLicenseExists = 
                OnyxSecurityManager.getProvider().isApplicationSupported(Application.APPLICATION_ACCUBOOST) && 
                OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Application.APPLICATION_ACCUBOOST, 
                                                                                        true) > 0 ? true: false;
            // The ternary binds more loosely than &&, so the flag is true only when the
            // application is supported and more than zero days remain. For example, 0 remaining
            // days leaves the revised ICC feature out.
            if (accuboostLicenseExists)
            {
                addFeature(accuboostIccAction, mediaAction, basicSettingsStep);
            }
		}
		else
		{
            addFeature(greyBalanceProfileAction, mediaAction, basicSettingsStep);
            addFeature(greyBalanceTableAction, mediaAction, basicSettingsStep);
            addFeature(blackGenAction, mediaAction, basicSettingsStep);
		}
		
		// The success step is added after all the feature steps, so it holds the last index in
		// steps and setupStep gives it the final-step buttons.
		ModeEditedSuccessStep successStep = ModeEditedSuccessStep.getInstance(this);
		linkSteps(mediaAction, successStep, true);
		steps.add(successStep);
        
        // Check for an official calibration feature
        for (Feature feature : features)
        {
            // For each enabled calibration feature, every named step that resolves to a
            // CalibrationSwatchStep is marked as not a recalibration workflow. A name that
            // resolves to no step is logged and then skipped.
            if (feature.isEnabled() && feature instanceof CalibrationFeature)
            {
                for (StepInfo stepInfo : feature.getSteps())
                {
                    // Calibration swatch steps are not part of a recalibration workflow here
                    IStep linkedStep = getStepFromName(stepInfo.getStepName(), this);
                    if (linkedStep == null)
                        ErrorLog.getInstance().logError("Couldn't load step '" + stepInfo.getStepName() + "'");
                    else
                    {
                        if (linkedStep instanceof CalibrationSwatchStep)
                            ((CalibrationSwatchStep)linkedStep).setRecalibrationWorkflow(false);
                    }
                }
            }
        }

		// Add this workflow to our mode update listener.
		ModeUpdateManager.addListener(this);
	}
	
	@Override
	protected void setupStep(IStep step)
	{
        // Buttons are changed only under a BasicWizardManager; any other manager is left as it is.
        if (manager instanceof BasicWizardManager)
        {
        	BasicWizardManager ourManager = (BasicWizardManager)manager;
        	ourManager.updateManagerUI();
        	
			int index = steps.indexOf(step);
			boolean moreThanOneStep = steps.size() > 1;
	
			// The buttons depend on position. With three steps, index 0 gets (false, true, true,
			// false), index 2 gets (true, true, false, true) and index 1 gets (true, true, true,
			// false). With a single step, index 0 gets (false, true, false, true). A step not
			// found in steps has index -1 and takes the middle branch.
			if (index == 0)
				ourManager.setNavigationButtons(false, true, moreThanOneStep, !moreThanOneStep);
			else if (index == steps.size()-1)
				ourManager.setNavigationButtons(moreThanOneStep, true, false, true);
			else
				ourManager.setNavigationButtons(moreThanOneStep, true, moreThanOneStep, false); 
			ourManager.enableNavigationButtons(true, true, true, true);
        }
	}

	@Override
	public void finishClicked()
	{
		// Finish does nothing unless the current step is the success step.
		if (dlg.getCurrentStep() instanceof ModeEditedSuccessStep)
		{
			int option = ((ModeEditedSuccessStep)dlg.getCurrentStep()).getFinishAction();
			// Action 0 sets homeStep and then disposes. Action 1 jumps back to the first step
			// without disposing, so the listener stays registered. Any other value just disposes.
			if (option == 0)
				homeStep = true;
			else if (option == 1)
			{
				dlg.setCurrentStep(steps.get(0));
				return;
			}
			dispose();

            // Since we're finished with this, be sure to remove ourselves as a listener of mode updated events
            clearListener();
		}
	}

	@Override
	public int stopClicked()
	{
		int retVal = 0;
		
		// Boolean.parseBoolean is true only for "true" in any case, so any other value of the
		// property skips the dialog.
		boolean showMessage = Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true"));
		if (showMessage)
		{
			StopSessionDialog ssd = new StopSessionDialog(dlg.getDialog(), getString("stop_session"), getString("save_before_stop"), getString("yes"), getString("no"), getString("cancel"));
			ssd.setVisible(true);
			
			StopSessionDialog.Selection s = ssd.getSelection();
			// On save, the working set and the listener are cleared only when
			// super.stopClicked(true) returns nonzero. A zero is returned as it is, with the
			// listener still registered.
			if (s == StopSessionDialog.Selection.SAVE)
			{
				// Only a WorkflowMode can be saved; a null mode or another IMode type skips the
				// save.
				if (mode != null && mode instanceof WorkflowMode)
				{
					// Save the mode.
					((WorkflowMode)mode).saveModeWorkflow(this);
				}
				
				retVal = super.stopClicked(true);
				if (retVal != 0) 
				{
					clearWorkingSet();
					clearListener();
				}
			}
			else if (s == StopSessionDialog.Selection.DISCARD)
			{
				// On discard, the superclass cancel runs before dispose, and -1 is returned.
				super.cancelClicked();
				dispose();
				retVal = -1;
				clearWorkingSet();
				clearListener();
			}
			else
			{
				// Cancel keeps the session and the current step as they are.
				return retVal;
			}
		}
		else
		{
            // Without the dialog, the session is saved, stopped and cleared whatever
            // super.stopClicked returns, and retVal stays 0.
            if (mode != null && mode instanceof WorkflowMode)
            {
                // Save the mode.
                ((WorkflowMode)mode).saveModeWorkflow(this);
             }

            super.stopClicked(true);
            clearWorkingSet();
            clearListener();
		}
        
        // We're not sure which step is current here, but a step should handle this
        // message just in case and clean up
        IStep currentStep = manager.getCurrentStep();
        // Cleanup is reached on the save, discard and no-dialog paths; only the cancel choice
        // returns before it.
        if (currentStep != null)
            currentStep.cleanup();

		return retVal;
	}
	
	/**
	 * The field is not assigned here; it changes only when processModeChange is called.
	 */
	public void setMode(IMode mode)
	{
		ModeUpdateManager.setMode(this, mode);
	}

	public String getString(String key)
	{
		return WorkflowUtils.getString(key);
	}

    @Override
    public void processModeChange(Object sender, IMode mode)
    {
        // any mode change event that arrives is processed by setting our local
        // mode, as the last mode set is used to save the current mode if stop
        // is pressed
        this.mode = mode;
    }

    /**
     * Remove ourselves as a listener of mode updated events
     */
    private void clearListener()
    {
        ModeUpdateManager.removeListener(this);
    }

}
