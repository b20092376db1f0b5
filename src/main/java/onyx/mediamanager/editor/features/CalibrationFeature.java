/*
 * Defines the calibration feature of a custom workflow. It adds one step, referenced by the ID of
 * that workflow's CalibrationSwatchStep, and supplies a localized description and the ID
 * "Calibration".
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class CalibrationFeature extends Feature
{
	public CalibrationFeature(CustomWorkflow cw)
	{
		super(cw);
		StepInfo stepInfo = new StepInfo(CalibrationSwatchStep.getInstance(cw).getID());
		steps.add(stepInfo);
	}

	@Override
	public String getDescription() { return getString("calibration_feature_desc"); }
	@Override
	public String getID() { return "Calibration"; }
}
