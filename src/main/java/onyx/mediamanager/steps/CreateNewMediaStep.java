package onyx.mediamanager.steps;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow.WorkflowType;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IPrinter;

/**
 * Step that loads and shows the create-media workflow for the active printer, then reports
 * completion to its parent step.
 */
public class CreateNewMediaStep extends BasicStep {
    @GuardedBy("CreateNewMediaStep.class")
    private static CreateNewMediaStep instance;

    /** The workflow currently being displayed by this step. */
    CustomWorkflow tempWorkflow;

    /**
     * Returns the singleton instance of this step, creating it on first use.
     * @param wizard The wizard through which this step will be presented to the
     *        user.
     * @param parentStep The parent step
     */
    public static synchronized CreateNewMediaStep getInstance(IWizard wizard,
            IStep parentStep) {
        if (instance == null) {
            // The parent step is fixed by the first caller; later calls with another parent step
            // leave it unchanged.
            instance = new CreateNewMediaStep(wizard, parentStep);
            instance.initUI();
        }
        else {
            instance.wizard = wizard;
        }

        return instance;
    }

    /**
     * Keep the constructor private to ensure that this class is a singleton.
     * @param wizard The wizard through which this step will be presented to the
     *        user.
     * @param parentStep The parent step
     */
    private CreateNewMediaStep(IWizard wizard, IStep parentStep) {
        super(wizard, parentStep);
    }

    /**
     * Initialize the UI.
     */
    private void initUI() {
        // Clear the help topics.
        topics.clear();
    }

    /*
     * (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getUI()
     */
    @Override
    public JComponent getUI() {
        // Each getUI call starts a new worker, so showing the step launches the workflow as a side
        // effect.
        new Worker(new IWorkMessage() {
            public void performWork(Worker worker) {
                IPrinter activePrinter =
                        MediaManagerApp.getActivePrinter();
                // The UI is locked for the whole workflow and unlocked at the end, even if the
                // work throws first.
                MediaManagerApp.setUILocked(true);
                try {
                // Printers that are not WorkflowPrinter get no workflow, so the failure dialog is
                // shown.
                if (activePrinter != null &&
                        activePrinter instanceof WorkflowPrinter) {

                    // Load the media creation workflow for the active printer.
                    tempWorkflow = WorkflowLoader
                            .load(((WorkflowPrinter) activePrinter),WorkflowType.CREATE_MEDIA);

                    // Clears the current media and mode before the workflow starts; the sender is
                    // the anonymous work object, not the step.
                    MediaUpdateManager.setMedia(this, null);
                    ModeUpdateManager.setMode(this, null);

                    MediaManagerApp.setCurrentWorkflow(tempWorkflow);
                }

                // Also reached when loading returned null, so the user is told the workflow
                // failed.
                if (tempWorkflow != null) {
                    tempWorkflow.displayUI(null, getName());
                }
                else {
                    MessageDialog md = new MessageDialog(StepUtils.getString("workflow_load_failed"),
                                                         "",
                                                         MessageDialog.ERROR_MESSAGE,
                                                         true,
                                                         false);
                    md.showDialog(true);
                }
                } finally {
                // The current workflow is cleared before the UI is unlocked.
                MediaManagerApp.setCurrentWorkflow(null);
                MediaManagerApp.setUILocked(false);
                }
            }
        }, new IResponse() {
            public void respond() {
                // Go back to parent step when custom workflow is closed
                if (parentStep != null) {
                    // The workflow decides whether completion goes back to the home step.
                    if (tempWorkflow != null &&
                            tempWorkflow.returnToHomeStep()) {
                        parentStep.setSubstepState(CreateNewMediaStep.this,
                                StepState.COMPLETED_HOME);
                    }
                    else {
                        parentStep.setSubstepState(CreateNewMediaStep.this,
                                StepState.COMPLETED);
                    }
                }

                if (tempWorkflow != null) {
                    // Remove the workflow from the internal list of the printer.
                    IPrinter iprinter = MediaManagerApp.getActivePrinter();
                    // Casting assumes the active printer is still a WorkflowPrinter; it may have
                    // changed since the workflow was loaded.
                    if (iprinter != null) {
                        ((WorkflowPrinter) iprinter)
                                .removeWorkflow(tempWorkflow);
                    }
                    // Release the workflow.
                    tempWorkflow = null;
                }
            }
        });

        // Return the UI from the parent.
        return stepUI;
    }

    /*
     * (non-Javadoc)
     * @see onyx.mediamanager.wizard.BasicStep#getName()
     */
    @Override
    public String getName() {
        return StepUtils.getString("create_new_media");
    }

    /*
     * (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getSmallIcon()
     */
    @Override
    public Icon getSmallIcon() {
        // The icons use the quick_method image names even though this step creates media.
        return ImageUtil.createImageIcon(getClass(),
                                         "images/quick_method_small.png");
    }

    /*
     * (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getLargeIcon()
     */
    @Override
    public Icon getLargeIcon() {
        return ImageUtil.createImageIcon(getClass(),
                                         "images/quick_method_large.png");
    }

    /**
     * Returns true, since this step displays a modal UI.
     */
    @Override
    public boolean hasModalUI() {
        // Tells the wizard this step's UI is modal.
        return true;
    }

}
