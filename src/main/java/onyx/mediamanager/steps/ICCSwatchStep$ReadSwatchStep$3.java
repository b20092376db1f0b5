/*
 * Start handler: it marks the substep busy and disables the swatch step's components while reading
 * runs.
 */
package onyx.mediamanager.steps;

import onyx.framework.utils.SwingExecutor;

class ICCSwatchStep$ReadSwatchStep$3 extends SwingExecutor
{
	final ICCSwatchStep$ReadSwatchStep readSwatchStep;

	ICCSwatchStep$ReadSwatchStep$3(ICCSwatchStep$ReadSwatchStep step)
	{
		super();
		readSwatchStep = step;
	}

	@Override
	public void performOnSwingThread()
	{
		readSwatchStep.setBusy(true);
		readSwatchStep.iccSwatchStep.enableComponents(false);
	}
}
