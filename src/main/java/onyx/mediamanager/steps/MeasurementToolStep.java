package onyx.mediamanager.steps;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.ColorDeviceManager;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;

/**
 * Implement service step that opens the color device manager
 * 
 * 
 */
public class MeasurementToolStep extends BasicStep {

	@GuardedBy("MeasurementToolStep")
	private static MeasurementToolStep instance;

	boolean returnStep;

	public static synchronized MeasurementToolStep getInstance(IWizard wizard,
			IStep parentStep) {
		if (instance == null) {
			instance = new MeasurementToolStep(wizard, parentStep);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}

	private MeasurementToolStep(IWizard wizardpar, IStep parentStepPar) {
		super(wizardpar, parentStepPar);
	}

	private void initUI() {
		topics.clear();
	}

	/**
	 * When set to true, the wizard marks this step as completed when exiting
	 * the tool.
	 * 
	 * @param returnStep
	 *            if true, this step is marked completed on exit.
	 */
	public void setReturnStep(boolean returnStep) {
		this.returnStep = returnStep;
	}

	@Override
	public JComponent getUI() {
		// Opening the step runs the device manager on a worker thread. The returned UI is the
		// plain step panel.
		new Worker(new IWorkMessage() {

			@Override
			public void performWork(Worker worker) {
				// Locks the UI for as long as the device manager is open, and unlocks it
				// afterwards.
				MediaManagerApp.setUILocked(true);

				try {
					// A ColorProcessException is shown to the user and leaves the step not
					// completed; the unlock and reset below always run.
					ColorDeviceManager.getInstance().manageDevices();
					returnStep = true;
				} catch (final ColorProcessException e) {
					returnStep = false;
					new SwingExecutor() {
						public void performOnSwingThread() {
							new MessageDialog(e.getMessage(), "", MessageDialog.ERROR_MESSAGE).setVisible(true);
						}
					};
				}

				/*
				 * Reset the application state back to normal after returning
				 * from the device manager.
				 */
				MediaManagerApp.setCurrentWorkflow(null);
				MediaManagerApp.setUILocked(false);
			}
		}, new IResponse() {

			@Override
			public void respond() {
				// Runs after performWork and marks the step completed in the wizard.
				if (wizard != null && returnStep) {
					wizard.setStepState(MeasurementToolStep.this,
							StepState.COMPLETED);
				}
			}

		});

		return stepUI;
	}

	@Override
	public String getName() {
		return StepUtils.getString("measurement_tool");
	}

	@Override
	public Icon getSmallIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/square.png");
	}

	@Override
	public Icon getLargeIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/square.png");
	}

	@Override
	public String getHeadline() {
		return StepUtils.getString("measurement_tool_headline");
	}

	@Override
	public boolean hasModalUI() {
		return true;
	}
}
