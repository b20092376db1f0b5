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

/** Represents the Recalibrate Mode step that the <code>Wizard</code> will use */
public class RecalibrateModeStep extends BasicStep {

	//the static instance
	@GuardedBy("RecalibrateModeStep.class")
	private static RecalibrateModeStep instance = null;

	/**
	 * Set by the background work and read again by the response, which removes it from the printer
	 * afterwards and resets it to null.
	 */
	CustomWorkflow tempWorkflow;
	boolean returnStep;

	/**
	 * Gets the singleton instance of this class.
	 */
	public synchronized static RecalibrateModeStep getInstance(IWizard wizard, IStep parentStep) {
		if (instance == null) {
			instance = new RecalibrateModeStep(wizard, parentStep);
			instance.initUI();
		}
		else
			instance.wizard = wizard;

		return instance;
	}

	/**
	 * Private constructor because this class is a singleton. Accessed through <code>getInstance()</code>.
	 */
	private RecalibrateModeStep(IWizard wizard, IStep parentStep) {
		super(wizard, parentStep);
	}

	private void initUI() {
		topics.clear();
	}

	public void setReturnStep(boolean yesno) {
		returnStep = yesno;
	}

	/**
	 * Overridden because we show the UI in a modal fashion and then return
	 * to the wizard after the recalibration.
	 * @return JComponent
	 */
	@Override
	public JComponent getUI() {
		// The Worker runs the modal recalibration workflow away from the caller, and the method
		// returns the current stepUI right away. The IResponse finishes once that work completes.
		new Worker(new IWorkMessage() {
			@Override
			public void performWork(Worker worker) {
				//load the workflow
				IPrinter activePrinter = MediaManagerApp.getActivePrinter();
				// The UI stays locked for the whole time the workflow is shown. It is unlocked
				// only on the normal path, after the current workflow is cleared.
				MediaManagerApp.setUILocked(true);

				// Only a WorkflowPrinter can load a recalibrate workflow. For any other printer
				// tempWorkflow stays null and the failure dialog is shown.
				if (activePrinter != null && activePrinter instanceof WorkflowPrinter) {
					tempWorkflow = WorkflowLoader.load((WorkflowPrinter) activePrinter,
							CustomWorkflow.WorkflowType.RECALIBRATE);
					MediaManagerApp.setCurrentWorkflow(tempWorkflow);
				}

				//display or error
				if (tempWorkflow != null) {
					tempWorkflow.displayUI(null, getName());
				}
				else {
					MessageDialog dialog = new MessageDialog(StepUtils.getString("workflow_load_failed"), "",
							MessageDialog.ERROR_MESSAGE, true, false);
					dialog.showDialog(true);
				}

				// The current workflow is cleared whether the load succeeded or failed.
				MediaManagerApp.setCurrentWorkflow(null);
				MediaManagerApp.setUILocked(false);
			}
		}, new IResponse() {
			@Override
			public void respond() {
				//set the state of the parent step
				if (parentStep != null && returnStep)
					parentStep.setSubstepState(RecalibrateModeStep.this, StepState.COMPLETED);

				//cleanup
				if (tempWorkflow != null) {
					IPrinter activePrinter = MediaManagerApp.getActivePrinter();
					// This cast assumes the active printer is still a WorkflowPrinter, as it was
					// when the workflow was loaded.
					if (activePrinter != null)
						((WorkflowPrinter) activePrinter).removeWorkflow(tempWorkflow);

					// Resetting to null means the next call to getUI starts without a workflow
					// left over from before.
					tempWorkflow = null;
				}
			}
		});

		return stepUI;
	}

	/**
	 * Returns the name of this <code>Step</code> (localized)
	 * @return the name of this <code>Step</code> (localized)
	 */
	@Override
	public String getName() {
		return StepUtils.getString("recalibrate_mode");
	}

	/**
	 * Returns the small icon or <code>null</code> if none is specified.
	 * @return the small icon or <code>null</code> if none is specified.
	 */
	@Override
	public Icon getSmallIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/recalibrate_mode_small.png");
	}

	/**
	 * Returns the large icon or <code>null</code> if none is specified.
	 * @return the large icon or <code>null</code> if none is specified.
	 */
	@Override
	public Icon getLargeIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/recalibrate_mode_large.png");
	}

	/**
	 * Returns the headline of this <code>Step</code> (localized)
	 * @return the headline of this <code>Step</code> (localized)
	 */
	@Override
	public String getHeadline() {
		return StepUtils.getString("recalibrate_mode_headline");
	}

	/**
	 * Returns a flag to indicate whether or not this step has UI that needs to be displayed
	 * in a modal fashion, and then control returns to the <code>Wizard</code> (e.g. tool-type
	 * steps).
	 * @return a flag to indicate whether or not this step has UI that needs to be displayed
	 * in a modal fashion, and then control returns to the <code>Wizard</code> (e.g. tool-type
	 * steps).
	 **/
	@Override
	public boolean hasModalUI() {
		return true;
	}
}
