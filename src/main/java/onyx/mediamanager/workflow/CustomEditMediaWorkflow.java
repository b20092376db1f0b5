package onyx.mediamanager.workflow;

import java.util.List;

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
import onyx.mediamanager.steps.EditExistingMediaStep;
import onyx.mediamanager.steps.EditMediaAddModeSuccessStep;
import onyx.mediamanager.steps.EditMediaEditModeSuccessStep;
import onyx.mediamanager.steps.ModeCreationSuccessStep;
import onyx.mediamanager.steps.NewMediaStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

/**
 * The Edit Media workflow.
 * 
 */
public class CustomEditMediaWorkflow extends CustomWorkflow implements IModeUpdateListener
{
    // media workflow mode
    private IMode mode = null;


    /**
     * Creates a new CustomEditMediaWorkflow instance.
     */
    public CustomEditMediaWorkflow(String workflowConfig, NodeList stepList)
    {
        super(workflowConfig, WorkflowType.EDIT_MEDIA, stepList);
    
        // Edit Media overview page: EditExistingMediaStep
        EditExistingMediaStep step1 = EditExistingMediaStep.getInstance(this);
        steps.add(step1);
        
        // Basic Settings page: BasicSettingsStep
        BasicSettingsStep step2 = BasicSettingsStep.getInstance(this);
        // linkSteps ties each later page to the overview and basic settings pages; the order of
        // steps.add defines navigation order and the first/last button rules.
        linkSteps(step1, step2, true);
        steps.add(step2);
    
        // Edit Mode overview page: AddEditModeStep
        AddEditModeStep step3 = AddEditModeStep.getInstance(this);
        linkSteps(step1, step3, true);
        linkSteps(step2, step3, true);
        steps.add(step3);
        
        // Basic Mode Settings page: DefineBasicModeSettings
        DefineBasicModeSettingsStep step4 = DefineBasicModeSettingsStep.getInstance(this);
        linkSteps(step1, step4, true);
        linkSteps(step2, step4, true);
        steps.add(step4);
    
        VarDotTransitionsFeature varDotTransitions = null;
        InkRestrictionsFeature inkRestrictions = null;
        CalibrationFeature calibration = null;
        G7CalibrationSwatchFeature calibrationSwatch = null;
        G7ValidationFeature g7Validation = null;
        InkLimitsFeature inkLimits = null;
        ICCFeature icc = null;
        ICCRevisedFeature iccRevised = null;
        GreyBalanceProfileFeature greyBalProfile = null;
        GreyBalanceTableFeature greyBalTable = null;
        BlackGenerationFeature blackGen = null;
        
        // find the enabled features in the configuration
        for (Feature feature : features)
        {
            if (feature.isEnabled())
            {
                if (feature instanceof VarDotTransitionsFeature)
                {
                    varDotTransitions = (VarDotTransitionsFeature) feature;
                }
                else if (feature instanceof InkRestrictionsFeature)
                {
                    inkRestrictions = (InkRestrictionsFeature) feature;
                }
                else if (feature instanceof CalibrationFeature)
                {
                    calibration = (CalibrationFeature) feature;
                }
                else if (feature instanceof InkLimitsFeature)
                {
                    inkLimits = (InkLimitsFeature) feature;
                }
                else if (feature instanceof G7CalibrationSwatchFeature)
                {
                    calibrationSwatch = (G7CalibrationSwatchFeature) feature;
                }
                else if (feature instanceof G7ValidationFeature)
                {
                    g7Validation = (G7ValidationFeature) feature;
                }
                else if (feature instanceof ICCFeature)
                {
                    icc = (ICCFeature) feature;
                }
                else if (feature instanceof ICCRevisedFeature)
                {
                    iccRevised = (ICCRevisedFeature) feature;
                }
                else if (feature instanceof GreyBalanceProfileFeature)
                {
                    // Any enabled grey balance or black generation feature switches the workflow
                    // away from ICC, which decides later which feature group is wired in.
                    setICCWorkflow(false);
                    greyBalProfile = (GreyBalanceProfileFeature) feature;
                }
                else if (feature instanceof GreyBalanceTableFeature)
                {
                    setICCWorkflow(false);
                    greyBalTable = (GreyBalanceTableFeature) feature;
                }
                else if (feature instanceof BlackGenerationFeature)
                {
                    setICCWorkflow(false);
                    blackGen = (BlackGenerationFeature) feature;
                }
            }
        }
    
        // now wire the features into the workflow
        addFeature(varDotTransitions, step1, step2, step4);
        addFeature(inkRestrictions, step1, step2, step4);
        // The null feature keeps a fixed position in the feature order.
        addFeature(null, step1, step2, step4); // empty slot kept in the feature order
        addFeature(calibration, step1, step2, step4);
        addFeature(inkLimits, step1, step2, step4);
        addFeature(calibrationSwatch, step1, step2, step4);
        // G7 validation is added only when the profiler reports support for the G7 curve check,
        // even if the feature is enabled in the configuration.
        if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(
                                                                                ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE))
        {
            addFeature(g7Validation, step1, step2, step4);
        }
    
        // ICC and the ICC GreyBalance Table/Profile/Black Generation features are entirely mutually exclusive. if one
        // is enabled, then the others must be disabled. we can only have one or the other.
        if (isICCWorkflow())
        {
            // wire in the ICC step if it's enabled
            addFeature(icc, step1, step2, step4);
    
            // an addendum to wiring in the ICC Revised step is that it will only be done if the app property for
            // showing the revised ICC step is true AND if we have revised ICC support (that is, accuboost) and
            // if we have greater than 0 days left
            String propShowRevised = OnyxApp.getProperty("accuboost_workflow_show", "true");
            boolean showRevised = Boolean.parseBoolean(propShowRevised);
            // The revised ICC step needs the app property left true, AccuBoost support, and more
            // than zero remaining days; with 0 days it is left out.
            boolean hasAccuBoost = OnyxSecurityManager.getProvider().isApplicationSupported(
                                                                                                   Application.APPLICATION_ACCUBOOST)
                                && OnyxSecurityManager.getProvider().getRemainingDaysForFeature(
                                                                                                        Application.APPLICATION_ACCUBOOST, true) > 0;
    
            if (showRevised && hasAccuBoost)
            {
                addFeature(iccRevised, step1, step2, step4);
            }
        }
        else
        {
            addFeature(greyBalProfile, step1, step2, step4);
            addFeature(greyBalTable, step1, step2, step4);
            addFeature(blackGen, step1, step2, step4);
        }
    
        // success page for EditMedia (edit mode)
        EditMediaEditModeSuccessStep step5 = EditMediaEditModeSuccessStep.getInstance(this);
        linkSteps(step1, step5, true);
        linkSteps(step2, step5, true);
        steps.add(step5);
    
        // go through all of the calibration steps and set them as not being a recalibration workflow
        for (Feature feature : features)
        {
            if (feature.isEnabled() && (feature instanceof CalibrationFeature))
            {
                List<StepInfo> stepInfos = feature.getSteps();
                for (StepInfo info : stepInfos)
                {
                    IStep step = getStepFromName(info.getStepName(), this);
                    if (step == null)
                    {
                        ErrorLog.getInstance().logError("Couldn't load step '" + info.getStepName() + "'");
                    }
                    else
                    {
                        if (step instanceof CalibrationSwatchStep)
                        {
                            ((CalibrationSwatchStep) step).setRecalibrationWorkflow(false);
                        }
                    }
                }
            }
        }
    
        // add ourselves as a mode update listener
        ModeUpdateManager.addListener(this);

    }


    /**
     * Enables the navigation buttons for the media overview step according to its state and refreshes the UI.
     * 
     * @see onyx.mediamanager.wizard.AbstractWizard#setStepState(onyx.mediamanager.wizard.IStep,
     *      onyx.mediamanager.wizard.StepState)
     */
    public void setStepState(IStep step, StepState state)
    {
        // Only the media overview step changes buttons here: Back and Finish are always off, and
        // Next follows completion. The state itself is not passed to the parent.
        if ((step instanceof EditExistingMediaStep) && (manager != null) && (manager instanceof BasicWizardManager))
        {
            BasicWizardManager bMgr = (BasicWizardManager) manager;
            bMgr.enableNavigationButtons(false, // enabling the Back button
                true, // enabling the Stop button
                (state == StepState.COMPLETED), // enabling the Next button
                false); // enabling the Finish button
        }

        // refresh the UI with any changes
        if (manager != null)
            manager.updateManagerUI();
    }
    
    
    /**
     * Sets up the specified step.
     * 
     * @param step
     */
    protected void setupStep(IStep step)
    {
        if (manager instanceof BasicWizardManager)
        {
            BasicWizardManager bMgr = ((BasicWizardManager) manager);
            bMgr.updateManagerUI();

            if (step instanceof AddEditModeStep)
            {
                boolean addClicked = ((AddEditModeStep) step).addClicked();
                boolean editClicked = ((AddEditModeStep) step).editClicked();

                // adding or editing a mode continues with the basic mode settings
                if (addClicked || editClicked)
                {
                    ((AddEditModeStep) step).reset();
                    if (addClicked)
                    {
                        // set the current mode into the mode manager as null
                        ModeUpdateManager.setMode(this, null);
                    }

                    // updateWorkflow runs before the step search so the list reflects the rebuilt
                    // workflow.
                    bMgr.updateWorkflow();
                    for (IStep newStep : steps)
                    {
                        if (newStep instanceof DefineBasicModeSettingsStep)
                        {
                            dlg.setCurrentStep(newStep, true);
                            break;
                        }
                    }
                }
                else
                {
                    bMgr.updateWorkflow();
                }
            }

            int stepIdx = steps.indexOf(step);
            boolean multipleSteps = (steps.size() > 1);

            if (stepIdx == 0)
            {
                // Back is never shown on the first page here, unlike the clone workflow.
                bMgr.setNavigationButtons(false, // Back
                                          true, // Stop
                                          multipleSteps, // Next
                                          !multipleSteps); // Finish
            }
            else if (stepIdx == (steps.size() - 1))
            {
                bMgr.setNavigationButtons(multipleSteps, // Back
                                          true, // Stop
                                          false, // Next
                                          true); // Finish
            }
            else
            {
                bMgr.setNavigationButtons(multipleSteps, // Back
                                          true, // Stop
                                          multipleSteps, // Next
                                          false); // Finish
            }

            // After the layout is chosen, all four buttons are enabled regardless of step state.
            bMgr.enableNavigationButtons(true, // enabling the Back button
                                         true, // enabling the Stop button
                                         true, // enabling the Next button
                                         true); // enabling the Finish button
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see onyx.mediamanager.wizard.AbstractWizard#finishClicked()
     */
    public void finishClicked()
    {
        // NewMode creation success view IStep
        if (dlg.getCurrentStep() instanceof ModeCreationSuccessStep)
        {
            int action = ((ModeCreationSuccessStep) dlg.getCurrentStep()).getFinishAction();
            // Finish actions: 0 goes home and closes, 1 or 2 stay open and jump to another step,
            // and any other value just closes. Jumps return early so the dialog and listener stay
            // alive.
            if (action == 0)
            { // home page clicked
                homeStep = true;
            }
            else if (action == 2)
            {
                for (IStep step : steps)
                {
                    if (step instanceof NewMediaStep)
                    {
                        dlg.setCurrentStep(step);
                        break;
                    }
                }
                return;
            }
            else if (action == 1)
            {
                for (IStep step : steps)
                {
                    if (step instanceof DefineBasicModeSettingsStep)
                    {
                        dlg.setCurrentStep(step);
                        break;
                    }
                }
                return;
            }

            dispose();
            clearListener();
        }

        // NewMode added success view IStep
        else if (dlg.getCurrentStep() instanceof EditMediaAddModeSuccessStep)
        {
            int action = ((EditMediaAddModeSuccessStep) dlg.getCurrentStep()).getFinishAction();
            if (action == 0)
            { // home page clicked
                homeStep = true;
            }
            else if (action == 1)
            {
                for (IStep step : steps)
                {
                    // The first matching step in list order is chosen; AddEditModeStep comes
                    // before DefineBasicModeSettingsStep in the list, so it is the one found.
                    if ((step instanceof AddEditModeStep) || (step instanceof DefineBasicModeSettingsStep))
                    {
                        dlg.setCurrentStep(step);
                        break;
                    }
                }
                return;
            }

            dispose();
            clearListener();
        }

        // UseExistingMode success view IStep
        else if (dlg.getCurrentStep() instanceof EditMediaEditModeSuccessStep)
        {
            int action = ((EditMediaEditModeSuccessStep) dlg.getCurrentStep()).getFinishAction();
            if (action == 0)
            { // home page clicked
                homeStep = true;
            }
            else if (action == 1)
            {
                for (IStep step : steps)
                {
                    if ((step instanceof AddEditModeStep) || (step instanceof DefineBasicModeSettingsStep))
                    {
                        dlg.setCurrentStep(step);
                        break;
                    }
                }
                return;
            }

            dispose();
            clearListener();
        }

    }


    /*
     * Sets the current media to be "edited."
     */
    public void setMedia(IMedia chosenMedia)
    {
        // iterate the steps and find the EditExistingMedia
        EditExistingMediaStep editMedia = null;
        for (IStep step : steps)
        {
            if (step instanceof EditExistingMediaStep)
            {
                editMedia = (EditExistingMediaStep) step;
                break;
            }
        }

        if (null != editMedia)
        {
            editMedia.setMedia(chosenMedia);
        }
    }


    /**
     * @see onyx.mediamanager.wizard.AbstractWizard#stopClicked()
     */
    public int stopClicked()
    {
        int ret = 0;
        String propSessionMsg = OnyxApp.getProperty("ShowSessionClosingMessage", "true");
        boolean showSessionMsg = Boolean.parseBoolean(propSessionMsg);
        if (showSessionMsg)
        {
            StopSessionDialog dialog = new StopSessionDialog(dlg.getDialog(), getString("stop_session"),
                getString("save_before_stop"), getString("yes"), getString("no"), getString("cancel"));
            dialog.setVisible(true);
            StopSessionDialog.Selection sel = dialog.getSelection();
            if (sel == StopSessionDialog.Selection.SAVE)
            {
                // The mode is saved only if it is a WorkflowMode. The listener and working set are
                // cleared only when the parent returns nonzero.
                if (null != mode && mode instanceof WorkflowMode)
                {
                    ((WorkflowMode) mode).saveModeWorkflow(this);
                }
                ret = super.stopClicked(true);
                if (ret != 0)
                {
                    clearWorkingSet();
                    clearListener();
                }
            }
            else if (sel == StopSessionDialog.Selection.DISCARD)
            {
                // Discard cancels through the parent before disposing and returns -1.
                super.cancelClicked();
                dispose();
                ret = -1;
                clearWorkingSet();
                clearListener();
            }
            else
            {
                // Cancel keeps the session and the current step as they are.
                return ret;
            }
        }
        else
        {
            // Without the prompt the mode is always saved when it is a WorkflowMode.
            if (null != mode && mode instanceof WorkflowMode)
            {
                ((WorkflowMode) mode).saveModeWorkflow(this);
            }
            ret = super.stopClicked(true);
            clearWorkingSet();
            clearListener();
        }

        // The current step is cleaned up on every path except Cancel in the prompt.
        IStep step = manager.getCurrentStep();
        if (step != null)
            step.cleanup();
        return ret;
    }
    
    
    /**
     * Get string by key.
     * 
     * @param key
     *            The key for looking up the string which derives from the ui.properties.
     * @return The string corresponding to the specified key input.
     */
    public String getString(String key)
    {
        return WorkflowUtils.getString(key);
    }


    /*
     * (non-Javadoc)
     * 
     * @see onyx.mediamanager.updates.IModeUpdateListener#processModeChange(java.lang.Object, onyx.printer.IMode)
     */
    public void processModeChange(Object source, IMode newMode)
    {
        // Called by ModeUpdateManager; the latest mode is what stopClicked saves.
        this.mode = newMode;
    }


    /**
     * Clears the listener.
     */
    private void clearListener()
    {
        ModeUpdateManager.removeListener(this);
    }
}
