/*
 * Cancel handler: it clears the busy state first, then applies the same UI changes as failure,
 * including marking the step FAILED and disabling the build-options and build-ICC steps.
 */
package onyx.mediamanager.steps;

import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.StepState;

class ICCSwatchStep$ReadSwatchStep$4 extends SwingExecutor
{
	final ICCSwatchStep$ReadSwatchStep readSwatchStep;

	ICCSwatchStep$ReadSwatchStep$4(ICCSwatchStep$ReadSwatchStep step)
	{
		super();
		readSwatchStep = step;
	}

	@Override
	public void performOnSwingThread()
	{
		readSwatchStep.setBusy(false);
		readSwatchStep.iccSwatchStep.enableComponents(true);
		readSwatchStep.iccSwatchStep.chooseICCStep.CMSSelected(readSwatchStep.iccSwatchStep.defaultModeData());
		readSwatchStep.setState(StepState.FAILED);
		readSwatchStep.readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
		readSwatchStep.iccSwatchStep.buildOptionsStep.enableComponents(false);
		readSwatchStep.iccSwatchStep.buildICCStep.enableComponents(false);
	}
}
