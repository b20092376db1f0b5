/*
 * Defines the grey balance profile feature of a custom workflow. It adds one step, recorded by the
 * ID of that workflow's GreyBalanceProfileStep, and supplies a localized description and the ID
 * "GreyBalanceProfile".
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.GreyBalanceProfileStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class GreyBalanceProfileFeature extends Feature
{
	public GreyBalanceProfileFeature(CustomWorkflow cw)
	{
		super(cw);
		steps.add(new StepInfo(GreyBalanceProfileStep.getInstance(cw).getID()));
	}
	
	@Override
	public String getDescription()
	{
		return getString("greybal_profile_feature_desc");
	}
	
	@Override
	public String getID()
	{
		return "GreyBalanceProfile";
	}
}
