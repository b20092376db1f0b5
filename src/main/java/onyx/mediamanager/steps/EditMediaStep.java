/*
 * Runs the active printer's custom edit-media workflow instead of a page of its own. getUI hands a
 * Worker two parts. The work part locks the application UI, loads the EDIT_MEDIA workflow when the
 * printer is a WorkflowPrinter, shows it, then clears the current workflow and unlocks. The
 * response tells the parent step whether the flow ended normally or asked to return home, then
 * removes the workflow from the printer. Both parts share tempWorkflow, which the response resets
 * to null.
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

/**
 * Unlike other steps, this step does not build a UI of its own. Instead, it directly executes
 * the custom edit media workflow loaded for the active printer.
 */
public class EditMediaStep extends BasicStep {

	@GuardedBy("EditMediaStep.class")
	private static EditMediaStep instance = null;
	/**
	 * Set by the work part and read and cleared by the response; it stays null when the printer is
	 * not a WorkflowPrinter or loading returns null.
	 */
	CustomWorkflow tempWorkflow;
	
	/**
	 * Get an instance of EditMediaStep.
	 * @param wiz
	 * @return an EditMediaStep instance
	 */
	public static synchronized EditMediaStep getInstance(final IWizard wiz, IStep parent) {
		// Later calls only rebind the wizard, so the parent passed after the first call is
		// ignored.
		if (instance == null) {
			instance = new EditMediaStep(wiz, parent);
			instance.initUI();
		}
		else {
			instance.wizard = wiz;
		}
		return instance;
	}
	
	private EditMediaStep(final IWizard wiz, IStep parent) {
		super(wiz, parent);
	}
	
	private void initUI() {
		// No controls are built here; the step keeps only an empty topic list.
		topics.clear();
	}
	
	@Override
	public JComponent getUI() {
		
		new Worker(new IWorkMessage() {
			public void performWork(Worker work) {
				IPrinter printer = MediaManagerApp.getActivePrinter();
				// Locking comes before the load and unlocking at the end of this block, whether or
				// not a workflow was loaded.
				MediaManagerApp.setUILocked(true);
				if (printer != null && printer instanceof WorkflowPrinter) {
					tempWorkflow = WorkflowLoader.load((WorkflowPrinter)printer, CustomWorkflow.WorkflowType.EDIT_MEDIA);
				}
				if (tempWorkflow != null) {
					MediaManagerApp.setCurrentWorkflow(tempWorkflow);
					tempWorkflow.displayUI(null, getName());
				} else {
					new MessageDialog(StepUtils.getString("workflow_load_failed"), "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
				}
				
				// Cleared after displayUI returns, so the workflow is the current one only while
				// it is being shown.
				MediaManagerApp.setCurrentWorkflow(null);
				MediaManagerApp.setUILocked(false);
			}
		}, new IResponse() {
			public void respond() {
				if (parentStep != null) {
					// COMPLETED_HOME only when a loaded workflow asks to return home; a normal end
					// or a failed load reports COMPLETED.
					if (tempWorkflow != null && tempWorkflow.returnToHomeStep()) {
						parentStep.setSubstepState(EditMediaStep.this, StepState.COMPLETED_HOME);
					} else {
						parentStep.setSubstepState(EditMediaStep.this, StepState.COMPLETED);
					}
				}

				if (tempWorkflow != null) {
					IPrinter printer;
					if ((printer = MediaManagerApp.getActivePrinter()) != null) {
						((WorkflowPrinter)printer).removeWorkflow(tempWorkflow);
					}
					// Reset so the next run cannot reuse this workflow if loading then fails.
					tempWorkflow = null;
				}
			}
		});
		
		// Returns the inherited stepUI without waiting on the workflow; this class assigns none of
		// its own.
		return stepUI;
	}
	
	@Override
	public boolean hasModalUI() {
		return true;
	}
	
	@Override
	public String getName() {
		return StepUtils.getString("edit_media");
	}
	
	@Override
	public Icon getSmallIcon() {
		return ImageUtil.createImageIcon(this.getClass(), "images/edit_media_small.png");
	}
	
	@Override
	public Icon getLargeIcon() {
		return ImageUtil.createImageIcon(this.getClass(), "images/edit_media_large.png");
	}
	
}
