/*
 * Failure handler: it re-enables the swatch step, reselects the default mode data in the
 * choose-ICC step, and marks this substep and its panel as failed. It also disables the
 * build-options and build-ICC steps, because they need a successful read, and finally clears the
 * busy state.
 */
package onyx.mediamanager.steps;

import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.StepState;

class ICCSwatchStep$ReadSwatchStep$1 extends SwingExecutor
{
	final ICCSwatchStep$ReadSwatchStep readSwatchStep;

	ICCSwatchStep$ReadSwatchStep$1(ICCSwatchStep$ReadSwatchStep step)
	{
		super();
		readSwatchStep = step;
	}

	@Override
	public void performOnSwingThread()
	{
		readSwatchStep.iccSwatchStep.enableComponents(true);
		readSwatchStep.iccSwatchStep.chooseICCStep.CMSSelected(readSwatchStep.iccSwatchStep.defaultModeData());
		readSwatchStep.setState(StepState.FAILED);
		readSwatchStep.readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
		readSwatchStep.iccSwatchStep.buildOptionsStep.enableComponents(false);
		readSwatchStep.iccSwatchStep.buildICCStep.enableComponents(false);
		readSwatchStep.setBusy(false);
	}
}
