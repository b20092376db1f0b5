/*
 * Defines the ink restrictions feature of a custom workflow. It adds one step, recorded by the ID
 * of that workflow's InkRestrictionsWrapperStep, and supplies a localized description and the ID
 * "InkRestrictions".
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.InkRestrictionsWrapperStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class InkRestrictionsFeature extends Feature
{
	public InkRestrictionsFeature(CustomWorkflow cw)
	{
		super(cw);
	  StepInfo stepInfo = new StepInfo(InkRestrictionsWrapperStep.getInstance(cw).getID());
	  steps.add(stepInfo);
	}

	@Override
	public String getDescription() { return getString("ink_restrictions_feature_desc"); }
	@Override
	public String getID() { return "InkRestrictions"; }
}
