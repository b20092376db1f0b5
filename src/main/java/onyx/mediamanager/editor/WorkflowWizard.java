/*
 * Builds and runs a three-step wizard for adding or editing workflows, shown in a dialog run by a
 * MediaManagerWizardManager. The constructor links the add/edit step, the type step and the
 * features step to each other and stores them in the inherited steps list in that order. displayUI
 * creates the manager, shows the first step and blocks the calling thread until the dialog is
 * hidden. Each time a step becomes active, setupStep refreshes the manager, may jump straight to
 * the type step, and sets which navigation buttons are shown. Finish on the last step saves and,
 * if the save succeeds, returns to the first step; stop asks the user to confirm first.
 */
package onyx.mediamanager.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.updates.WorkflowUpdateManager;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.workflow.MediaManagerWizardManager;

//##########################################################################
@LanguageResourceKey("mediamanager/editor")
public class WorkflowWizard extends AbstractWizard
{
  //////////////
  //// Data ////
  //////////////
  private BasicWizardManager dlg;

  /////////////////
  //// Methods ////
  /////////////////

  public WorkflowWizard()
  {
    // The add/edit step is created first because both later steps are registered as depending on
    // it.
    AddEditWorkflowStep addEditStep = AddEditWorkflowStep.getInstance(this);

    WorkflowTypeStep typeStep = WorkflowTypeStep.getInstance(this);
    // Each dependency is recorded on both sides: the dependent step adds the step it relies on,
    // and that step adds the dependent one.
    typeStep.addDependency(this, addEditStep, true);
    addEditStep.addDependentStep(this, typeStep);

    ChooseFeaturesStep featuresStep = ChooseFeaturesStep.getInstance(this);
    featuresStep.addDependency(this, addEditStep, true);
    addEditStep.addDependentStep(this, featuresStep);
    featuresStep.addDependency(this, typeStep, true); //remove if WorkflowTypeStep is the first step
    typeStep.addDependentStep(this, featuresStep);  //remove if WorkflowTypeStep is the first step

    // Insertion order sets navigation order: index 0 is the add/edit step and the last index is
    // the features step. setupStep and finishClicked both rely on these positions.
    steps.add(addEditStep);
    steps.add(typeStep);
    steps.add(featuresStep);
  }

  // -------------------------------------------------------------------------
  public void displayUI()
  {
    // A frame is used as the dialog's parent only if it exists and is showing; otherwise the
    // dialog gets no parent.
    JFrame owningFrame = (JFrame)OnyxApp.getOwningFrame();
    if (owningFrame != null && owningFrame.isShowing())
      dlg = new MediaManagerWizardManager(owningFrame, this);
    else
      dlg = new MediaManagerWizardManager(null, this);
    setWizardManager(dlg);
    dlg.setResizable(true);
    dlg.setTitle(this.getName());
    // Closing the window goes through stopClicked, so the user is asked for confirmation instead
    // of the dialog simply closing.
    dlg.setWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent we) {
        stopClicked();
      }
    });
    dlg.setDisposeOnAction(true);
    // With an empty step list no step is set and the dialog is never made visible.
    if (steps.size() > 0)
    {
      dlg.setCurrentStep(steps.get(0));
      dlg.setPosition(WindowPosition.CENTERWINDOW);
      dlg.setVisible(true);
    }
    // Checks once a second so that displayUI returns only after the dialog is hidden; main depends
    // on this blocking. An interrupt is ignored and the waiting continues.
    while (dlg.isVisible())
    {
      try { Thread.sleep(1000); }
      catch (InterruptedException ex) {}
    }
  }

  @Override
  public String getName()
  {
    return getString("workflow_editor");
  }

  @Override
  public void stepActivated(IStep step)
  {
    // The base class handles activation first; the wizard-specific setup runs after it.
    super.stepActivated(step);

    setupStep(step);
  }

  //---------------------------------------------------------------------------
  private void setupStep(IStep step)
  {
    // All setup is skipped unless the manager is a BasicWizardManager.
    if (manager instanceof BasicWizardManager)
    {
      BasicWizardManager basicManager = (BasicWizardManager)manager;

      basicManager.updateManagerUI();
      if (step instanceof AddEditWorkflowStep)
      {
        AddEditWorkflowStep addStep = (AddEditWorkflowStep)step;
        // Both flags are read before reset is called, so the choice the user made on this step is
        // still acted on.
        boolean adding = addStep.addClicked();
        boolean editing = addStep.editClicked();
        if (adding || editing)
        {
          addStep.reset();
          // Adding passes null to WorkflowUpdateManager, so the later steps start without a
          // workflow; editing keeps the one already chosen.
          if (adding)
            WorkflowUpdateManager.setWorkflow(this, null);
          basicManager.updateWorkflow();
          // Jumps to the first WorkflowTypeStep in the list and returns early, so the button setup
          // below does not run for the add/edit step in this case.
          for (IStep s : steps)
          {
            IStep typeStep;
            if (!((s instanceof WorkflowTypeStep)))
              continue;
            typeStep = s;
            dlg.setCurrentStep(typeStep, true);
            return;
          }
        }
        else
          basicManager.updateWorkflow();
      }
      // With the three steps built here, the features step at index 2 is last and gets (true,
      // true, false, true), and the other two get (true, true, true, false). A list with only one
      // step would give (false, true, false, true).
      int index = steps.indexOf(step);
      boolean hasBack = steps.size() > 1;
      if (index == steps.size() - 1)
      {
        if (hasBack)
          basicManager.setNavigationButtons(true, true, false, true);
        else
          basicManager.setNavigationButtons(false, true, false, true);
      }
      else
      {
        basicManager.setNavigationButtons(hasBack, true, hasBack, false);
      }
      // The first flag is false only for the step at index 0, which is the add/edit step.
      basicManager.enableNavigationButtons(index != 0, true, true, true);
    }
  }

  @Override
  public String toString()
  {
    return getName();
  }

  /**
   * Main entry-point for creating and displaying the default instance of 
   *  the WorkflowWizard UI.
   * 
   * @param args  the command-line arguments
   */
  public static void main(String[] args)
  {
    // The application is set up before the wizard and its steps are created.
    MediaManagerApp.initApp(args);
    WorkflowWizard wizard = new WorkflowWizard();
    wizard.displayUI();
  }

  @Override
  public void finishClicked()
  {
    IStep currentStep = dlg.getCurrentStep();
    if (currentStep == null)
      return;
    int index = steps.indexOf(currentStep);
    // On the last step, Finish saves without closing, and a successful save goes back to the first
    // step. On any other step, Finish runs the base behaviour and then disposes of the dialog.
    if (index == steps.size() - 1)
    {
      if (currentStep.saveChanges())
        dlg.setCurrentStep(steps.get(0));
    }
    else
    {
      super.finishClicked();
      dispose();
    } 
  }

  @Override
  public int stopClicked()
  {
    // UIManager settings are global in Swing, so these button labels also apply to later option
    // panes in the application.
    UIManager.put("OptionPane.yesButtonText", getString("yes"));
    UIManager.put("OptionPane.noButtonText", getString("no"));
    int option = JOptionPane.showConfirmDialog(dlg.getDialog(), getString("exit_editor"), null, JOptionPane.YES_NO_OPTION);

    if (option == JOptionPane.YES_OPTION)
      return super.stopClicked();

    // -1 is returned when the user answers No or closes the prompt, and the wizard stays open.
    return -1;
  }

  private String getString(String key)
  {
    return ResourceProvider.Factory.getInstance().getString(getClass(), key);
  }

  private void dispose()
  {
    // dlg is still null if displayUI was never called; cleanup runs either way.
    if (dlg != null) {
      dlg.cleanupListeners();
      dlg.dispose();
    }
    cleanup();
  }
}
