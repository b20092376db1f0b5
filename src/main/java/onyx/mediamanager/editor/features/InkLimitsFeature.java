/*
 * Defines the ink limits feature of a custom workflow. It adds one step, recorded by the ID of
 * that workflow's InkLimitsSwatchStep, and supplies a localized description and the ID
 * "InkLimits".
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.InkLimitsSwatchStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class InkLimitsFeature extends Feature
{
	public InkLimitsFeature(CustomWorkflow cw)
	{
		super(cw);
		steps.add(new StepInfo(InkLimitsSwatchStep.getInstance(cw).getID()));
	}
		
	@Override
	public String getDescription() { return getString("ink_limits_feature_desc"); }
	@Override
	public String getID() { return "InkLimits"; }
}
