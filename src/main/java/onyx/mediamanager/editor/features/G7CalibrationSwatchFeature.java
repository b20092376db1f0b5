/*
 * Defines the G7 calibration feature of a custom workflow. It adds one step, referenced by the ID
 * of that workflow's G7CalibrationSwatchStep, and supplies a localized description and the ID
 * "G7Calibration".
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.G7CalibrationSwatchStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class G7CalibrationSwatchFeature extends Feature
{
  public G7CalibrationSwatchFeature(CustomWorkflow cw)
  {
    super(cw);
    StepInfo stepInfo = new StepInfo(G7CalibrationSwatchStep.getInstance(cw).getID());
    steps.add(stepInfo);
	}
	
	@Override
	public String getDescription() { return getString("g7_calibration_swatch_feature_desc"); }
	@Override
	public String getID() { return "G7Calibration"; }
}
