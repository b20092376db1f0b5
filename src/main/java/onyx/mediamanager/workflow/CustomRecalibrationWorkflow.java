/*
 * Builds the wizard that recalibrates an existing mode: a mode selection step followed by the
 * steps of one RecalibrationFeature. Any features from the workflow definition are discarded in
 * favour of that one feature. Its CalibrationSwatchSteps are flagged as recalibration with
 * printing already performed. The object listens to ModeUpdateManager so processModeChange keeps
 * the current mode for saving when the session is stopped. It removes itself on finish and on
 * every stop outcome except cancel.
 */
package onyx.mediamanager.workflow;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.editor.features.RecalibrationFeature;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.steps.SelectMediaModeStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

public class CustomRecalibrationWorkflow extends CustomWorkflow implements IModeUpdateListener {
    private IMode mode;

    public CustomRecalibrationWorkflow(String workflowName, NodeList features) {
        super(workflowName, CustomWorkflow.WorkflowType.RECALIBRATE, features);

        // Start of the wizzard is a "select mode" step
        IStep selectModeStep = SelectMediaModeStep.getInstance(this, true);
        // First in the list, so setupStep treats it as index 0 and gives it the first-step
        // buttons.
        steps.add(selectModeStep);

        // The only feature is the recalibration feature
        RecalibrationFeature recalibrationFeature = new RecalibrationFeature(this);
        recalibrationFeature.setPrintPerformed(true);
        // Clearing drops whatever features the definition supplied, so the loop below only sees
        // the recalibration feature.
        this.features.clear();
        this.features.add(recalibrationFeature);

        // Now add the steps of the recalibration feature
        for (Feature feature : this.features) {
            // If the new feature reports itself as disabled, no steps follow the mode selection
            // step.
            if (feature.isEnabled()) {
                // only handle recalibration
                if (feature instanceof RecalibrationFeature) {
                    RecalibrationFeature tFeature = (RecalibrationFeature) feature;
                    StepInfo[] stepInfos = tFeature.getSteps().toArray(new StepInfo[0]);
                    for (StepInfo tmpStep : stepInfos) {
                        // Each step name is resolved in the feature's order; names that do not
                        // resolve are logged and skipped.
                        IStep newStep = getStepFromName(tmpStep.getStepName(), this);
                        if (newStep == null) {
                            ErrorLog.getInstance().logError("Couldn't load step '" + tmpStep.getStepName() + "'");
                            continue;
                        }

                        if (newStep instanceof CalibrationSwatchStep) {
                            ((CalibrationSwatchStep) newStep).setRecalibrationWorkflow(true);
                            ((CalibrationSwatchStep) newStep).setPrintPerformed(true);
                        }

                        if (newStep != null) {
                            // Each resolved step is linked to the mode selection step and
                            // appended, keeping the feature's order.
                            linkSteps(selectModeStep, newStep, true);
                            steps.add(newStep);
                        }
                    }
                }
            }
        }
        ModeUpdateManager.addListener(this);
    }

    @Override
    public void stepActivated(IStep activeStep) {
        // Buttons are refreshed only after the superclass has handled the activation.
        super.stepActivated(activeStep);
        setupStep(activeStep);
    }

    @Override
    protected void setupStep(IStep activeStep) {
        if (manager instanceof BasicWizardManager) {
            BasicWizardManager wizManager = (BasicWizardManager) manager;
            wizManager.updateManagerUI();
            int activeStepIdx = steps.indexOf(activeStep);
            boolean isMoreThanOneStep = steps.size() > 1;
            if (activeStepIdx == 0) { // First Step in Workflow
                wizManager.setNavigationButtons(false, true, isMoreThanOneStep, !isMoreThanOneStep);
            } else if (activeStepIdx == steps.size() - 1) { // Last Step in Workflow
                wizManager.setNavigationButtons(isMoreThanOneStep, true, false, true);
            } else { // Any other Step
                wizManager.setNavigationButtons(isMoreThanOneStep, true, isMoreThanOneStep, false);
            }

            wizManager.enableNavigationButtons(true, true, true, true);

            // Each time the first step becomes active, modeSelected is called again on the step
            // that getInstance(this, true) returns.
            if (activeStepIdx == 0) {
                SelectMediaModeStep selectMediaModeStep = SelectMediaModeStep.getInstance(this, true);
                selectMediaModeStep.modeSelected();
            }
        }
    }

    @Override
    public void finishClicked() {
        // Finish always disposes and removes the listener, from whichever step it is clicked.
        dispose();
        clearListener();
    }

    @Override
    public int stopClicked() {
        int allConfirmed = 0;
        // Set only when the dialog is cancelled; it then skips cleanup of the current step, and 0
        // is returned.
        boolean cancelled = false;

        if (Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true"))) {
            StopSessionDialog dlg = new StopSessionDialog(this.dlg.getDialog(),
                    getString("stop_session"),
                    getString("save_before_stop"),
                    getString("yes"), getString("no"), getString("cancel"));
            dlg.setVisible(true);
            StopSessionDialog.Selection selection = dlg.getSelection();
            if (selection == StopSessionDialog.Selection.SAVE) {
                // The mode is cast to WorkflowMode without a type check before saving.
                if (mode != null) {
                    ((WorkflowMode) mode).saveModeWorkflow(this);
                }
                allConfirmed = super.stopClicked(true);
                // Here the working set and listener are cleared whatever super.stopClicked
                // returns.
                clearWorkingSet();
                clearListener();
            } else if (selection == StopSessionDialog.Selection.DISCARD) {
                // Discard disposes without saving and reports -1.
                allConfirmed = -1;
                dispose();
                clearWorkingSet();
                clearListener();
            } else {
                cancelled = true;
            }
        } else {
            // Without the dialog, a known mode is always saved before stopping.
            if (mode != null) {
                ((WorkflowMode) mode).saveModeWorkflow(this);
            }

            allConfirmed = super.stopClicked(true);
            clearWorkingSet();
            clearListener();
        }

        IStep currentStep = manager.getCurrentStep();
        // Cleanup runs on save, on discard and when no dialog is shown, but not on cancel.
        if (currentStep != null && !cancelled) {
            currentStep.cleanup();
        }

        return allConfirmed;
    }

    public String getString(String key) {
        return WorkflowUtils.getString(key);
    }

    @Override
    public void processModeChange(Object source, IMode mode) {
        // Each update replaces the stored mode; the source is ignored.
        this.mode = mode;
    }

    private void clearListener() {
        ModeUpdateManager.removeListener(this);
    }
}
