/*
 * Runs a modal "edit mode" step that loads the active printer's edit-mode workflow, shows it, and
 * then reports back to a parent step. The class is a per-class singleton. Each getUI call hands a
 * Worker two pieces. The work message loads and displays the workflow while the UI is locked. The
 * response then sets the parent's sub-step state and detaches the workflow from the printer. The
 * tempWorkflow field is how the work message passes the loaded workflow to the response.
 */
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
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IPrinter;

/*---------------------------------------------------------------------------*/

/**
 * Loads the edit mode workflow and displays it.
 */
public class EditModeStep extends BasicStep
{
    /**
     * The one shared instance, read and written only inside the synchronized static getInstance,
     * which locks on the class as the annotation states.
     */
    @GuardedBy("EditModeStep.class")
    private static EditModeStep instance = null;

    // keep the workflow so that we can ensure
    // that it gets removed from the media manager
    // when it is finished with.
    CustomWorkflow tempWorkflow;

/*---------------------------------------------------------------------------*/

    public synchronized static EditModeStep getInstance(IWizard wizard, IStep parentStep)
    {
        // Only the first call constructs the step, so the parentStep passed then is kept for good.
        // Later calls replace just the wizard and ignore their parentStep argument.
        if(instance == null)
        {
            instance = new EditModeStep(wizard, parentStep);
            // initUI runs once, after construction, so it never clears state on later getInstance
            // calls.
            instance.initUI();
        }
        else
            instance.wizard = wizard;

        return instance;
    }

/*---------------------------------------------------------------------------*/

    private EditModeStep(IWizard wizard, IStep parentStep)
    {
        super(wizard, parentStep);
    }

/*---------------------------------------------------------------------------*/

    private void initUI()
    {
        // The inherited help topics are emptied, and this step adds none back.
        topics.clear();
    }

/*---------------------------------------------------------------------------*/

    public JComponent getUI()
    {
        // Both parts of the work are handed to a Worker. The method itself only returns the
        // inherited stepUI and does not check whether the load succeeded.
        new Worker(
            new IWorkMessage()
            {
                // The UI is locked before the load and unlocked at the end on both the success and
                // failure paths. Any other printer type, or no printer at all, skips the load and
                // leads to the error dialog if tempWorkflow is still null.
                public void performWork(Worker worker)
                {
                    // get the printer
                    IPrinter printer = MediaManagerApp.getActivePrinter();

                    // lock the UI
                    MediaManagerApp.setUILocked(true);

                    // get the workflow and load it
                    if((printer != null) && (printer instanceof WorkflowPrinter))
                    {        
                        // load the edit mode workflow
                        tempWorkflow = WorkflowLoader.load((WorkflowPrinter)printer, 
                                                           CustomWorkflow.WorkflowType.EDIT_MODE);                                                                                          
                    }

                    // check if it worked
                    if(tempWorkflow != null)
                    {
                        // display it
                        MediaManagerApp.setCurrentWorkflow(tempWorkflow);
                        // The workflow is made the application's current workflow for as long as
                        // its UI is being displayed, and is passed the step name.
                        tempWorkflow.displayUI(null, getName());
                    }
                    else
                    {
                        (new MessageDialog(
                            StepUtils.getString("workflow_load_failed"), 
                            "", 
                            MessageDialog.ERROR_MESSAGE, 
                            true, 
                            false)).showDialog(true);
                    }

                    // The current workflow is cleared on both branches, before the UI is unlocked.
                    MediaManagerApp.setCurrentWorkflow(null);

                    // unlock the ui
                    MediaManagerApp.setUILocked(false);
                }
            }, 
            new IResponse()
            {
                // The parent's state is read from tempWorkflow before the workflow is removed and
                // nulled below. Reversing these blocks would always report plain COMPLETED.
                public void respond()
                {
                    // update the parent step state
                    if(parentStep != null)
                    {
                        // COMPLETED_HOME is reported only when a workflow exists and asks to
                        // return home. A failed load, or a workflow that declines, gives
                        // COMPLETED.
                        if(tempWorkflow != null && tempWorkflow.returnToHomeStep())
                            parentStep.setSubstepState(EditModeStep.this, StepState.COMPLETED_HOME);
                        else
                            parentStep.setSubstepState(EditModeStep.this, StepState.COMPLETED);
                    }

                    // remove the workflow from the media manager
                    if(tempWorkflow != null)
                    {
                        // The printer is fetched again at response time rather than reused from
                        // performWork.
                        IPrinter printer = MediaManagerApp.getActivePrinter();

                        if(printer != null)
                            ((WorkflowPrinter)printer).removeWorkflow(tempWorkflow);

                        // Clearing the field means the next getUI call begins with no workflow
                        // left from this run.
                        tempWorkflow = null;
                    }
                }
            });

        return stepUI;
    }

/*---------------------------------------------------------------------------*/

    public String getName()
    {
        return StepUtils.getString("edit_mode");
    }

/*---------------------------------------------------------------------------*/

    public Icon getSmallIcon()
    {
        return ImageUtil.createImageIcon(getClass(), "images/edit_mode_small.png");
    }

/*---------------------------------------------------------------------------*/

    public Icon getLargeIcon()
    {
        return ImageUtil.createImageIcon(getClass(), "images/edit_mode_large.png");
    }

/*---------------------------------------------------------------------------*/

    public boolean hasModalUI()
    {
        // Reporting a modal UI tells the wizard that this step shows its own UI, here the
        // workflow's, rather than stepUI content.
        return true;
    }
}

/*---------------------------------------------------------------------------*/
