/*
 * Runs a one-step wizard that edits a medium's page size and margins in a
 * MediaManagerWizardManager dialog. displayUI builds the dialog, makes it the wizard manager and
 * sends window closing to stopClicked. Finish saves the step and closes. Stop first asks whether
 * to save, discard or keep going.
 */
package onyx.mediamanager.workflow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.steps.EditPageSizeMarginsStep;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;

/**
 * Stand-alone workflow for modifying media page size and margins.
 */
public class PageSizeMarginsWorkflow extends AbstractWizard {

	/**
	 * Set only by displayUI; stopClicked and dispose read it, so displayUI must run first.
	 */
	private BasicWizardManager dlg;

	public PageSizeMarginsWorkflow(IMedia media) {
		steps.add(EditPageSizeMarginsStep.getInstance(this, media));
	}

	@Override
	public String getName() {
		return WorkflowUtils.getString("edit_page_size_margins_name");
	}

	public void displayUI() {

		// Create and configure dialog
		dlg = new MediaManagerWizardManager ((JFrame)OnyxApp.getOwningFrame(), this);
		setWizardManager(dlg);
		dlg.setResizable (true);
		dlg.setTitle(getName());

		dlg.setWindowListener (
				new WindowAdapter() {
					public void windowClosing (WindowEvent e) {
						stopClicked();
					}});

		// Start with the first step
		if (steps.size() > 0) {
			dlg.setCurrentStep (steps.get(0));

			// Show dialog, this gets the wizard/JFrame started
			dlg.setPosition (BasicDialog.WindowPosition.CENTERWINDOW);
			dlg.setVisible (true);
		}
	}

	@Override
	public void stepActivated(IStep step) {

		if (manager instanceof BasicWizardManager) {

			BasicWizardManager dlg = (BasicWizardManager)manager;
			// The last enable flag follows whether the step is COMPLETED.
			dlg.setNavigationButtons(false, true, false, true);
			dlg.enableNavigationButtons(true, true, true, step.getState() == StepState.COMPLETED);
		}


	}

	@Override
	public void finishClicked() {

		if ((manager != null) && (manager.getCurrentStep() != null)) {
			IStep current = manager.getCurrentStep();

			// A busy step ignores the click and the dialog stays open.
			if (current.isBusy()) {
				return;
			}

			boolean retVal = true;

			// Before returning, make sure we save the current step if applicable
			if (current.needsSaving()) {
				retVal = current.saveChanges();

				if (retVal) {
					current.updateDependents(this);
				}
			}

			// Notify step that the 'finish' button was clicked
			if (retVal && !current.finishClickHandled()) {
				// A failed save or a step that handles finish itself keeps the dialog open.
				dispose();
			}
		}
	}

	@Override
	public int stopClicked() {

		// When the property is set to false, the prompt is skipped and the default stop handling
		// runs.
		if (Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true"))) {

			StopSessionDialog stopDlg = new StopSessionDialog(dlg.getDialog(), getString("stop_session"), getString("save_before_stop"), getString("yes"), getString("no"), getString("cancel"));
			stopDlg.setVisible(true);
			StopSessionDialog.Selection retVal = stopDlg.getSelection();
			switch (retVal) {
			// Cancel and window close both yield CONTINUE and reach the default branch, which
			// returns 0 without closing.
			case SAVE:
				// Saving continues with the default stop handling below
				break;
			case DISCARD:
				dispose();
				return -1;
			default:
				// Keep the session open
				return 0;
			}
		}
		return super.stopClicked();
	}


	private static String getString (String key) {
		return WorkflowUtils.getString(key);
	}

	private void dispose () {
		if (dlg != null) {
			// Unregisters from the printer, mode and media update managers so the closed dialog
			// gets no further change events.
			dlg.cleanupListeners();
			dlg.dispose();
		}
	}
}
