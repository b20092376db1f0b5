/*
 * Defines the recalibration feature of a custom workflow. It uses the same CalibrationSwatchStep
 * as the calibration feature; only its description key and its ID "Recalibration" are different.
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class RecalibrationFeature extends Feature
{
	public RecalibrationFeature(CustomWorkflow cw)
	{
		super(cw);
		StepInfo stepInfo = new StepInfo(CalibrationSwatchStep.getInstance(cw).getID());
		steps.add(stepInfo);
	}

	@Override
	public String getDescription() { return getString("recalibration_feature_desc"); }
	@Override
	public String getID() { return "Recalibration"; }
}
