package onyx.mediamanager.workflow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.JFrame;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.clone.CloneNewMediaStep;
import onyx.mediamanager.clone.CloneSelectionStep;
import onyx.mediamanager.clone.CloneSuccessStep;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.steps.CreateProfilesStep;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;

/**
 * Manages the cloning of one or more modes into a new Custom Media record
 * steps:
 * -Select Existing Mode(s) [CloneSelectionStep]
 * -Choose New Media [CloneNewMediaStep]
 * -Cloning In Progress/Clone Success [CloneSuccessStep]
 * 
 */
public class CloneExistingSelectionWorkflow extends AbstractWizard
{
    // ui components
    private BasicWizardManager dlg;
    private CloneSelectionStep selectionStep;
    private CloneNewMediaStep newMediaStep;
    private CloneSuccessStep successStep;
    
    // parent wizard
    private IWizard wizard;


    /**
     * Creates a new CloneExistingSelectionWorkflow.
     * 
     * @param wizard
     *            the parent wizard
     * @param modes
     *            the modes to offer for cloning
     */
    public CloneExistingSelectionWorkflow(IWizard wizard, Collection<PrintableMode> modes)
    {
        this.wizard = wizard;
        
        // Step 1. Select existing mode(s) (CloneSelectionStep)
        selectionStep = new CloneSelectionStep(this, modes);
        steps.add(selectionStep);
        
        // Step 2. Choose New Media (CloneNewMediaStep)
        newMediaStep = new CloneNewMediaStep(this);
        steps.add(newMediaStep);
        
        // Step 3. Cloning In Progress/Clone Success (CloneSuccessStep)
        successStep = new CloneSuccessStep(this);
        steps.add(successStep);
    }
    

    /** (non-Javadoc)
     * @see onyx.mediamanager.wizard.AbstractWizard#getName()
     */
    public String getName()
    {
        return WorkflowUtils.getString("clone_existing");
    }
    
    
    /**
     * Display this workflow in a wizard UI (as a dialog)
     */
    public void displayUI()
    {
        dlg = new MediaManagerWizardManager((JFrame) OnyxApp.getOwningFrame(), this);
        setWizardManager(dlg);
        dlg.setResizable(true);
        dlg.setTitle(getName());
        dlg.setWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Closing the window goes through the same path as the Stop button, so the save or
                // discard prompt still appears.
                stopClicked();
            }
        });
        if (steps.size() > 0)
        {
            // The first step is shown only when at least one step exists; with an empty list the
            // dialog is never made visible and the method returns at once.
            dlg.setCurrentStep(steps.get(0));

            dlg.setPosition(BasicDialog.WindowPosition.CENTERWINDOW);
            dlg.setVisible(true);
            // This call blocks the caller until the dialog is hidden, polling once a second, so
            // code after displayUI runs only after the workflow closes or is disposed.
            while (dlg.isVisible())
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {
                }
            }
        }
    }
    
    
    /**
     * Sets up the navigation buttons for the activated step.
     * @see onyx.mediamanager.wizard.AbstractWizard#stepActivated(onyx.mediamanager.wizard.IStep)
     */
    public void stepActivated(IStep step)
    {
        super.stepActivated(step);
        setupStep(step);
    }

    
    public void setStepState(IStep step, StepState state)
    {
        super.setStepState(step, state);
        enableButtons(step);
    }

    
    private void enableButtons(IStep step)
    {
        if (manager instanceof BasicWizardManager)
        {
            BasicWizardManager bMgr = ((BasicWizardManager) manager);
            bMgr.updateManagerUI();

            // Back is enabled on every step after the first; Next and Finish follow only the
            // step's COMPLETED state, so a step that is not yet complete cannot move forward.
            bMgr.enableNavigationButtons(steps.indexOf(step) > 0, // enabling the Back button
                                              true, // enabling the Stop button
                                              (step.getState() == StepState.COMPLETED), // enabling the Next button
                                              (step.getState() == StepState.COMPLETED)); // enabling the Finish button
        }
    }
    
    
    /**
     * Sets up the specified step.
     * 
     * @param step
     */
    private void setupStep(IStep step)
    {
        if (manager instanceof BasicWizardManager)
        {
            BasicWizardManager bMgr = ((BasicWizardManager) manager);
            bMgr.updateManagerUI();
            
            int stepIdx = steps.indexOf(step);
            boolean multipleSteps = (steps.size() > 1);

            // On the first step Finish is offered only when it is the sole step; otherwise Next
            // leads on. With three steps, index 0 gets Next, index 2 gets Finish and index 1 gets
            // Next.
            if (stepIdx == 0)
            {
                bMgr.setNavigationButtons(true, // Back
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
        }
        
        // Button enabling is applied after the layout so it reflects the state of the step
        // actually shown.
        enableButtons(dlg.getCurrentStep());
        
        if (step.equals(newMediaStep))
        {
            // The media group is taken from the selected mode's media only while the new media
            // step is still incomplete, so a group the user already confirmed is not overwritten
            // when revisiting.
            if ((newMediaStep.getState() != StepState.COMPLETED) && (selectionStep.getState() == StepState.COMPLETED))
            {
                IMode mode = selectionStep.getCloneMode();
                if (null != mode)
                {
                    IMedia chosenMedia = mode.getMedia(); // the "parent" media
                    if (null != chosenMedia)
                    {
                        newMediaStep.setMediaGroup(chosenMedia.getMediaGroup());
                    }
                }
            }
        }
        else if (step.equals(successStep))
        {
            // generate the new media once both previous steps are complete
            if (selectionStep.getState() == StepState.COMPLETED)
            {
                if (newMediaStep.getState() == StepState.COMPLETED)
                {
                    // Cloning starts as soon as the success step is activated with both earlier
                    // steps complete.
                    successStep.generateMedia(selectionStep.getCloneMode(),
                        selectionStep.getDoAllModes(), newMediaStep.getMediaGroup(), newMediaStep.getMediaName());
                }
                else
                {
                    // we need to return to the newMediaStep to complete it
                    dlg.setCurrentStep(newMediaStep);
                }
            }
            else
            {
                // the selection step has to be completed first
                dlg.setCurrentStep(selectionStep);
            }
        }
    }
    
    
    /**
     * Called by the manager when Back is clicked. Moves to the previous enabled step; disposes the workflow when
     * there is none.
     */
    public void backClicked()
    {
        if (manager != null)
        {
            IStep curStep = manager.getCurrentStep();
            if (!curStep.backClickHandled())
            {
                int idx = steps.indexOf(curStep);
                // Steps are walked backwards from the current one, skipping null or disabled
                // entries. When none is found, idx reaches 0 and the dialog is disposed; a move to
                // step 0 itself also leaves idx at 1, so only a failed search disposes.
                while (idx > 0)
                {
                    IStep step = steps.get(idx - 1);
                    if (step != null && step.isEnabled())
                    {
                        manager.setCurrentStep(step);
                        break;
                    }
                    idx--;
                }
                if (idx == 0)
                    dispose();
            }
        }
    }


    /**
     * Called by the manager when Stop is clicked. Prompts for updates. Returns -1 when the session is discarded.
     */
    public int stopClicked()
    {
        // The default return of 0 also covers Cancel and the case where the closing message is
        // turned off, in which nothing is saved or disposed.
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
                // The parent's stop handling runs only for SAVE; DISCARD disposes the dialog
                // directly and returns -1.
                ret = super.stopClicked();
            }
            else
            {
                if (sel == StopSessionDialog.Selection.DISCARD)
                {
                    dispose();
                    ret = -1;
                }
            }
        }
        return ret;
    }


    /**
     * Called by the manager when Finish is clicked by the user.
     */
    public void finishClicked()
    {
        IStep currentStep = dlg.getCurrentStep();
        // this is only done from the last step
        if (currentStep.equals(successStep))
        {
            // A finish action of 0 hands control back to the parent wizard's profile creation
            // step; any other value just closes this workflow.
            int ret = successStep.getFinishAction();

            // 0 returns to the profile creation step of the parent wizard
            if (ret == 0)
            {
                CreateProfilesStep homeStep = CreateProfilesStep.getInstance(wizard);
                ((AbstractWizard) wizard).getWizardManager().setCurrentStep(homeStep, true);
                // Only the dialog is disposed here; its listeners stay registered, unlike
                // dispose().
                dlg.dispose();
            }
            else
            {
                dispose();
            }
        }
    }

    
    /**
     * Get string by key.
     * 
     * @param key
     *            The key for looking up the string which derives from the ui.properties.
     * @return The string corresponding to the specified key input.
     */
    private String getString(String key)
    {
        return WorkflowUtils.getString(key);
    }
    
    
    /**
     * Disposes of this workflow.
     */
    private void dispose()
    {
        // The dialog is created only in displayUI, so this does nothing if the UI was never shown.
        if (null != dlg)
        {
            dlg.cleanupListeners();
            dlg.dispose();
        }
    }
}
