/*
 * Builds the wizard that creates a new print mode from a custom workflow definition, and handles
 * its finish and stop buttons. The constructor lays out the steps in a fixed order: media
 * selection, basic mode settings, each enabled feature in a set order, then a success step.
 * Features are sorted out of the inherited features list and placed through addFeature. The object
 * registers with ModeUpdateManager so that processModeChange keeps the latest mode, which
 * stopClicked saves when the user chooses to save. finishClicked and stopClicked remove the
 * listener on the paths they treat as closing the session.
 */
package onyx.mediamanager.workflow;

import onyx.framework.security.Definitions;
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
import onyx.mediamanager.steps.EditMediaAddModeSuccessStep;
import onyx.mediamanager.steps.MediaForModeStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

public class CustomNewModeWorkflow extends CustomWorkflow implements IModeUpdateListener {
    /**
     * Latest mode reported through processModeChange. It stays null until an update arrives, and
     * while it is null stopping the session saves nothing.
     */
    private IMode mode;

    public CustomNewModeWorkflow(String workflowName, NodeList features) {
        super(workflowName, CustomWorkflow.WorkflowType.CREATE_MODE, features);

        // Add requierd steps
        IStep selectMediaStep = MediaForModeStep.getInstance(this);
        steps.add(selectMediaStep);
        IStep defineBasicModeSettingsStep = DefineBasicModeSettingsStep.getInstance(this);
        // The media step is passed as the first argument here, and also to every later addFeature
        // call and to the success step.
        linkSteps(selectMediaStep, defineBasicModeSettingsStep, true);
        steps.add(defineBasicModeSettingsStep);

        /*
         * Add all defined custom workflow features
         */
        // Order specific feature
        Feature vardotFeature = null;
        Feature inkRestrictionsFeature = null;
        Feature calibrationFeature = null;
        Feature inkLimitsFeature = null;
        Feature calibrationValidationFeature = null;
        Feature calibrationG7Feature = null;
        Feature iccFeature = null;
        Feature iccRevisedFeature = null;
        Feature greyBalanceProfileFeature = null;
        Feature greyBalanceTableFeature = null;
        Feature blackGenerationFeature = null;

        // Sort them into their specific slots
        for (Feature tFeature : this.features) {
            // Disabled features are dropped. If two enabled features share a type, the later one
            // wins, because each slot is simply overwritten. The instanceof chain is tested in
            // order, so a feature that matches more than one class lands in the first matching
            // slot.
            if (tFeature.isEnabled()) {
                if (tFeature instanceof VarDotTransitionsFeature) {
                    vardotFeature = tFeature;
                } else if (tFeature instanceof InkRestrictionsFeature) {
                    inkRestrictionsFeature = tFeature;
                } else if (tFeature instanceof CalibrationFeature) {
                    calibrationFeature = tFeature;
                } else if (tFeature instanceof InkLimitsFeature) {
                    inkLimitsFeature = tFeature;
                } else if (tFeature instanceof G7CalibrationSwatchFeature) {
                    // The G7 swatch feature is stored in calibrationValidationFeature, which is
                    // always added below. The G7 validation feature goes to calibrationG7Feature,
                    // which is added only when G7 curve verification is supported.
                    calibrationValidationFeature = tFeature;
                } else if (tFeature instanceof G7ValidationFeature) {
                    calibrationG7Feature = tFeature;
                } else if (tFeature instanceof ICCFeature) {
                	iccFeature = tFeature;        
                } else if (tFeature instanceof ICCRevisedFeature) {         	
                    iccRevisedFeature = tFeature;                      
                } else if (tFeature instanceof GreyBalanceProfileFeature) {
                    // As soon as we have features other than ICC, this is not allowed
                    setICCWorkflow(false);
                    greyBalanceProfileFeature = tFeature;
                } else if (tFeature instanceof GreyBalanceTableFeature) {
                    // Same here
                    setICCWorkflow(false);
                    greyBalanceTableFeature = tFeature;
                } else if (tFeature instanceof BlackGenerationFeature) {
                    // As soon as we have features other than ICC, this is not allowed
                    setICCWorkflow(false);
                    blackGenerationFeature = tFeature;
                }
            }
        }

        // Add in the needed order
        addFeature(vardotFeature, selectMediaStep, defineBasicModeSettingsStep);
        // Every slot is added with the same two anchor steps, so the order of these calls sets the
        // order of the feature steps. Slots left null, because the feature is absent or disabled,
        // are passed as they are.
        addFeature(inkRestrictionsFeature, selectMediaStep, defineBasicModeSettingsStep);
        addFeature(null, selectMediaStep, defineBasicModeSettingsStep);
        addFeature(calibrationFeature, selectMediaStep, defineBasicModeSettingsStep);
        addFeature(inkLimitsFeature, selectMediaStep, defineBasicModeSettingsStep);
        addFeature(calibrationValidationFeature, selectMediaStep, defineBasicModeSettingsStep);
        // Only the G7 validation feature depends on this profiler capability. When the capability
        // is missing, that feature is skipped even if it is enabled.
        if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE)) {
            addFeature(calibrationG7Feature, selectMediaStep, defineBasicModeSettingsStep);
        }

        // Exactly one branch runs, so ICC features and grey balance or black generation features
        // are never both added. Enabling any of the latter kind turned this flag off in the loop
        // above.
        if (isICCWorkflow()) {
            addFeature(iccFeature, selectMediaStep, defineBasicModeSettingsStep);
            // The revised ICC feature needs the application to be supported and to have more than
            // zero remaining days. With 0 days left it is not added, while the plain ICC feature
            // above still is.
            boolean isActive = OnyxSecurityManager.getProvider().isApplicationSupported(Definitions.Application.APPLICATION_ACCUBOOST)
                    && OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Definitions.Application.APPLICATION_ACCUBOOST, true) > 0;
            if (isActive) {
                addFeature(iccRevisedFeature, selectMediaStep, defineBasicModeSettingsStep);
            }
        } else {
            addFeature(greyBalanceProfileFeature, selectMediaStep, defineBasicModeSettingsStep);
            addFeature(greyBalanceTableFeature, selectMediaStep, defineBasicModeSettingsStep);
            addFeature(blackGenerationFeature, selectMediaStep, defineBasicModeSettingsStep);
        }

        // Add additional required steps
        IStep modeAddedStep = EditMediaAddModeSuccessStep.getInstance(this);
        // Added after all feature steps, so the success step takes the last index, which setupStep
        // treats as the final step.
        linkSteps(selectMediaStep, modeAddedStep, true);
        steps.add(modeAddedStep);

        // Find the calibration swatch steps and mark them as part of a
        // general calibration, not a recalibration
        IStep calibrationSwatchStep = null;
        // Second pass over the enabled features. The step names of each CalibrationFeature are
        // resolved again through getStepFromName, and any CalibrationSwatchStep found is flagged
        // as ordinary calibration. A name that resolves to null is logged and skipped without
        // stopping the loop.
        for (Feature tmpFeature : this.features) {
            if (tmpFeature.isEnabled()) {
            	// something that needs calibration?
                if (tmpFeature instanceof CalibrationFeature) {
                    StepInfo[] stepInfos = tmpFeature.getSteps().toArray(new StepInfo[0]);
                    for (StepInfo tmpStep : stepInfos) {
                        calibrationSwatchStep = getStepFromName(tmpStep.getStepName(), this);
                        if (calibrationSwatchStep == null) {
                            ErrorLog.getInstance().logError("Couldn't load step '" + tmpStep.getStepName() + "'");
                            continue;
                        }

                        if (calibrationSwatchStep instanceof CalibrationSwatchStep) {
                            ((CalibrationSwatchStep) calibrationSwatchStep).setRecalibrationWorkflow(false);
                        }
                    }
                }
            }
        }

        // Registered only after all steps exist. From here on, mode updates land in the mode field
        // until clearListener runs.
        ModeUpdateManager.addListener(this);
    }

    @Override
    protected void setupStep(IStep activeStep) {
        // Only a BasicWizardManager gets its buttons configured; any other manager is left
        // untouched.
        if (manager instanceof BasicWizardManager) {
            BasicWizardManager wizManager = (BasicWizardManager) manager;
            wizManager.updateManagerUI();
            int activeStepIdx = steps.indexOf(activeStep);
            boolean isMoreThanOneStep = steps.size() > 1;
            // With three steps, index 0 gives (false, true, true, false), index 1 gives (true,
            // true, true, false) and index 2 gives (true, true, false, true). With a single step,
            // index 0 takes the first branch and gives (false, true, false, true). A step missing
            // from the list has index -1 and gets the middle flags.
            if (activeStepIdx == 0) { // First Step in Workflow
                wizManager.setNavigationButtons(false, true, isMoreThanOneStep, !isMoreThanOneStep);
            } else if (activeStepIdx == steps.size() - 1) { // Last Step in Workflow
                wizManager.setNavigationButtons(isMoreThanOneStep, true, false, true);
            } else { // Any other Step
                wizManager.setNavigationButtons(isMoreThanOneStep, true, isMoreThanOneStep, false);
            }

            // All four buttons are enabled whatever the step's position.
            wizManager.enableNavigationButtons(true, true, true, true);
        }
    }

    @Override
    public void finishClicked() {
        // Acts only when the success step is current; a finish click from any other step does
        // nothing.
        IStep currentStep = dlg.getCurrentStep();
        if (currentStep instanceof EditMediaAddModeSuccessStep) {
            int finishAction = ((EditMediaAddModeSuccessStep) currentStep).getFinishAction();
            // Action 0 sets homeStep and then disposes. Action 1 jumps back to the first
            // DefineBasicModeSettingsStep in the list and returns with the listener still
            // registered. Any other value just disposes.
            switch (finishAction) {
                case 0:
                    homeStep = true;
                    break;
                case 1:
                    IStep modeStep = null;
                    for (IStep step : steps) {
                        if (step instanceof DefineBasicModeSettingsStep) {
                            modeStep = step;
                            break;
                        }
                    }
                    if (modeStep != null) {
                        dlg.setCurrentStep(modeStep);
                    }
                    // Adding another mode keeps the workflow open
                    return;
            }

            dispose();
            clearListener();
        }
    }

    @Override
    public int stopClicked() {
        // Stays 0 on cancel, becomes -1 on discard, and otherwise takes the value of
        // super.stopClicked(true).
        int allConfirmed = 0;

        // The property defaults to "true", so the dialog appears unless it is set to something
        // parseBoolean does not read as true (case is ignored).
        if (Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true"))) {
            StopSessionDialog dlg = new StopSessionDialog(this.dlg.getDialog(),
                    getString("stop_session"),
                    getString("save_before_stop"),
                    getString("yes"), getString("no"), getString("cancel"));
            dlg.setVisible(true);
            StopSessionDialog.Selection selection = dlg.getSelection();
            if (selection == StopSessionDialog.Selection.SAVE) {
                if (mode != null) {
                    if (mode instanceof WorkflowMode) {
                        ((WorkflowMode) mode).saveModeWorkflow(this);
                    } else {
                        ErrorLog.getInstance().logError("");
                    }
                }
                allConfirmed = super.stopClicked(true);
                // The working set and listener are cleared only when the superclass returned
                // non-zero; a zero result keeps both.
                if (allConfirmed != 0) {
                    clearWorkingSet();
                    clearListener();
                }
            } else if (selection == StopSessionDialog.Selection.DISCARD) {
                // Discard disposes without saving the mode and reports -1 to the caller.
                allConfirmed = -1;
                dispose();
                clearWorkingSet();
                clearListener();
            } else {
                // Cancel keeps the session and the current step as they are.
                return allConfirmed;
            }
        } else {
            // Without the dialog, a known mode is always saved before stopping, and both clears
            // run whatever the superclass returns.
            if (mode != null) {
                ((WorkflowMode) mode).saveModeWorkflow(this);
            }

            allConfirmed = super.stopClicked(true);
            clearWorkingSet();
            clearListener();
        }

        // The current step is cleaned up on every outcome but cancel.
        IStep currentStep = manager.getCurrentStep();
        if (currentStep != null) {
            currentStep.cleanup();
        }
        return allConfirmed;
    }

    /**
     * Resolves the dialog texts used by stopClicked through WorkflowUtils.
     */
    public String getString(String key) {
        return WorkflowUtils.getString(key);
    }

    @Override
    public void processModeChange(Object source, IMode mode) {
        // The source is ignored; each update replaces the stored mode, null included.
        this.mode = mode;
    }

    private void clearListener() {
        ModeUpdateManager.removeListener(this);
    }
}
