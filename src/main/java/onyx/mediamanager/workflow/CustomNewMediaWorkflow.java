/*
 * Runs a wizard that creates a new media. The constructor chains a new media step, a basic
 * settings step and a mode settings step, and links each later step back to the earlier ones. It
 * then adds the enabled features in a fixed order, choosing the ICC features or the grey balance
 * features, and appends a success step. Registration with ModeUpdateManager lets processModeChange
 * keep the latest mode, which stopClicked saves. finishClicked handles three kinds of success
 * step, each of which can end the session or jump back to an earlier step.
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
import onyx.mediamanager.steps.AddEditModeStep;
import onyx.mediamanager.steps.BasicSettingsStep;
import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.steps.DefineBasicModeSettingsStep;
import onyx.mediamanager.steps.EditMediaAddModeSuccessStep;
import onyx.mediamanager.steps.EditMediaEditModeSuccessStep;
import onyx.mediamanager.steps.ModeCreationSuccessStep;
import onyx.mediamanager.steps.NewMediaStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

/**
 * Workflow for creating a new media.
 * 
 */
public class CustomNewMediaWorkflow extends CustomWorkflow implements IModeUpdateListener
{
	/**
	 * Latest mode passed to processModeChange; it is null until such a call arrives.
	 */
	private IMode mode;
	
	public CustomNewMediaWorkflow(String workflowName, NodeList nodeList)
	{
		super(workflowName, WorkflowType.CREATE_MEDIA, nodeList);
		
		NewMediaStep newMediaAction = NewMediaStep.getInstance(this);
		steps.add(newMediaAction);
		
		BasicSettingsStep mediaAction = BasicSettingsStep.getInstance(this);
		// The mode settings step is linked from both the new media step and the basic settings
		// step, and each later feature step gets the same three links through addFeature.
		linkSteps(newMediaAction, mediaAction, true);
		steps.add(mediaAction);
		
		DefineBasicModeSettingsStep basicSettingsAction = DefineBasicModeSettingsStep.getInstance(this);
		linkSteps(newMediaAction, basicSettingsAction, true);
		linkSteps(mediaAction, basicSettingsAction, true);
		steps.add(basicSettingsAction);
				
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
		
		// Picks one enabled feature per kind, and a later feature of the same kind wins. Any
		// enabled grey balance or black generation feature turns off the ICC workflow.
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
		
		addFeature(varDotTransitionsAction, newMediaAction, mediaAction, basicSettingsAction);
		addFeature(inkRestrictionsAction, newMediaAction, mediaAction, basicSettingsAction);	
		addFeature(null, newMediaAction, mediaAction, basicSettingsAction);	
		addFeature(officialCalAction, newMediaAction, mediaAction, basicSettingsAction);		
		addFeature(inkLimitsAction, newMediaAction, mediaAction, basicSettingsAction);
		addFeature(g7CalibrationSwatchAction, newMediaAction, mediaAction, basicSettingsAction);
		// G7 validation requires the provider to support the G7 curve verification profiler
		// feature.
		if (OnyxSecurityManager.getProvider().
		        isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE))
		   addFeature(g7ValidationAction, newMediaAction, mediaAction, basicSettingsAction);		
		
		if (isICCWorkflow())
		{
            // In an ICC workflow, add the ICC features instead of the grey balance ones.
            addFeature(iccAction, newMediaAction, mediaAction, basicSettingsAction);            

		    // The ACCUBOOST workflow can be hidden via property.
            boolean accuboostWorkflowShow = Boolean.parseBoolean(OnyxApp.getProperty("accuboost_workflow_show", "true"));
            // Add the Revised ICC Action ONLY if the license is present.
            boolean accuboostLicenseExists = 
                OnyxSecurityManager.getProvider().isApplicationSupported(Application.APPLICATION_ACCUBOOST) &&
                OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Application.APPLICATION_ACCUBOOST, true) > 0 ? true: false;
            
            // The revised ICC feature needs both conditions. Either the property
            // accuboost_workflow_show set to anything but "true", or a license with 0 days left,
            // keeps it out.
            if (accuboostWorkflowShow && accuboostLicenseExists)
            {
                addFeature(accuboostIccAction, newMediaAction, mediaAction, basicSettingsAction);
            }
		}
		else
		{
            // Outside the ICC workflow, the grey balance and black generation steps take the place
            // of the ICC ones, in this order.
            addFeature(greyBalanceProfileAction, newMediaAction, mediaAction, basicSettingsAction);
            addFeature(greyBalanceTableAction, newMediaAction, mediaAction, basicSettingsAction);
            addFeature(blackGenAction, newMediaAction, mediaAction, basicSettingsAction);
		}

		// The success step is linked from the first two steps and added last, so it holds the
		// final index in steps.
		ModeCreationSuccessStep successStep = ModeCreationSuccessStep.getInstance(this);
		linkSteps(newMediaAction, successStep, true);
		linkSteps(mediaAction, successStep, true);
		steps.add(successStep);

        // Check for an official calibration feature
        for (Feature feature : features)
        {
            // Each CalibrationSwatchStep named by an enabled calibration feature is marked as not
            // a recalibration workflow. Names that resolve to no step are logged and skipped.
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

    /**
     * Passes the given mediaGroup to the new media steps.
     * @param mediaGroup the selected mediaGroup.
     */
    public void setMediaGroup(IMediaGroup mediaGroup)
    {
        // Every NewMediaStep in steps receives the group; if there is none, the call has no
        // effect.
        for (IStep step : steps)
        {
            if (step instanceof NewMediaStep)
            {
                ((NewMediaStep)step).setMediaGroup(mediaGroup);
            }
        }
    }

	@Override
	protected void setupStep(IStep step)
	{
        if (manager instanceof BasicWizardManager)
        {
        	BasicWizardManager ourManager = (BasicWizardManager)manager;
        	ourManager.updateManagerUI();
        	
			int index = steps.indexOf(step);
			boolean moreThanOneStep = steps.size() > 1;
	
			// Buttons follow the step's position. With four steps, index 0 gets (false, true,
			// true, false), index 3 gets (true, true, false, true) and indexes 1 and 2 get (true,
			// true, true, false).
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
		// Action 0 sets homeStep and then disposes. Action 2 jumps to the first NewMediaStep, and
		// action 1 jumps to the first DefineBasicModeSettingsStep. A jump returns without
		// disposing, even when no matching step is found.
		if (dlg.getCurrentStep() instanceof ModeCreationSuccessStep)
		{
			int option = ((ModeCreationSuccessStep)dlg.getCurrentStep()).getFinishAction();
			if (option == 0)
				homeStep = true;
			else if (option == 2)
			{
				// Open the new media step
				for (IStep step : steps)
				{
					if (step instanceof NewMediaStep)
					{
						dlg.setCurrentStep(step);
						return;
					}
				}
				return;
			}
			else if (option == 1)
			{
				// Open the mode definition step
				for (IStep step : steps)
				{
					if (step instanceof DefineBasicModeSettingsStep)
					{
						dlg.setCurrentStep(step);
						return;
					}
				}
				return;
			}
			dispose();

            // Since we're finished with this, be sure to remove ourselves as a listener of mode updated events
            clearListener();
		}
		else if (dlg.getCurrentStep() instanceof EditMediaAddModeSuccessStep)
		{
			// Action 1 returns to whichever AddEditModeStep or DefineBasicModeSettingsStep comes
			// first in steps, without disposing.
			int option = ((EditMediaAddModeSuccessStep)dlg.getCurrentStep()).getFinishAction();
			if (option == 0)
				homeStep = true;
			else if (option == 1)
			{
				// Go back to the define mode screen 
				for (IStep step : steps)
				{
					if (step instanceof AddEditModeStep || step instanceof DefineBasicModeSettingsStep)
					{
						dlg.setCurrentStep(step);
						return;
					}
				}
				return;
			}
			dispose();

            // Since we're finished with this, be sure to remove ourselves as a listener of mode updated events
            clearListener();
		}
		else if (dlg.getCurrentStep() instanceof EditMediaEditModeSuccessStep)
		{
			// This branch follows the same rules as the add-mode success step: 0 sets homeStep and
			// disposes, 1 jumps back to the mode step, and other values dispose.
			int option = ((EditMediaEditModeSuccessStep)dlg.getCurrentStep()).getFinishAction();
			if (option == 0)
				homeStep = true;
			else if (option == 1)
			{
				// Go back to the define mode screen 
				for (IStep step : steps)
				{
					if (step instanceof AddEditModeStep || step instanceof DefineBasicModeSettingsStep)
					{
						dlg.setCurrentStep(step);
						return;
					}
				}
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
		
		// Any value other than "true", in any case, skips the dialog and saves straight away.
		boolean showMessage = Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true"));
		if (showMessage)
		{
			StopSessionDialog ssd = new StopSessionDialog(dlg.getDialog(), getString("stop_session"), getString("save_before_stop"), getString("yes"), getString("no"), getString("cancel"));
			ssd.setVisible(true);
			
			StopSessionDialog.Selection s = ssd.getSelection();
			if (s == StopSessionDialog.Selection.SAVE)
			{
				// Any non-null mode is cast to WorkflowMode before it is saved.
				if (mode != null)
				{
					// Save the mode.
					((WorkflowMode)mode).saveModeWorkflow(this);
				}
				
				retVal = super.stopClicked(true);
				// Clearing happens only when super.stopClicked(true) returns nonzero; otherwise
				// its result is returned with the listener still registered.
				if (retVal != 0) 
				{
					clearWorkingSet();
					clearListener();
				}
			}
			else if (s == StopSessionDialog.Selection.DISCARD)
			{
				// On discard, the workflow is disposed and -1 is returned without calling the
				// superclass. A cancel choice falls through with 0 and clears nothing.
				dispose();
				retVal = -1;
				clearWorkingSet();
				clearListener();
			}
		}
		else
		{
			if (mode != null)
			{
				// Save the mode.
				((WorkflowMode)mode).saveModeWorkflow(this);
			}
			
            // Without the dialog, the working set and the listener are cleared whatever
            // super.stopClicked returns, and its result is still returned.
            retVal = super.stopClicked(true);
            clearWorkingSet();
            clearListener();
		}

		return retVal;
	}
	
	/**
	 * Strings come from WorkflowUtils, keyed by name.
	 */
	private String getString(String key)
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
