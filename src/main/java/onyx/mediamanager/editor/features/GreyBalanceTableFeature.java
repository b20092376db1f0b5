/*
 * Defines the grey balance table feature of a custom workflow. It adds one step, recorded by the
 * ID of that workflow's GreyBalanceTableStep, and supplies a localized description and the ID
 * "GreyBalanceTable".
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.GreyBalanceTableStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class GreyBalanceTableFeature extends Feature
{
	public GreyBalanceTableFeature(CustomWorkflow cw)
	{
		super(cw);
		steps.add(new StepInfo(GreyBalanceTableStep.getInstance(cw).getID()));
	}
	
	@Override
	public String getDescription()
	{
		return getString("greybal_table_feature_desc");
	}
	
	@Override
	public String getID()
	{
		return "GreyBalanceTable";
	}
}
