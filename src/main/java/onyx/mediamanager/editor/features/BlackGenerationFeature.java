/*
 * Defines the black generation feature of a custom workflow. It adds one step, recorded by the ID
 * of that workflow's BlackGenerationStep, and supplies a localized description and the fixed ID
 * "BlackGeneration".
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.BlackGenerationStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class BlackGenerationFeature extends Feature
{
	public BlackGenerationFeature(CustomWorkflow cw)
	{
		super(cw);
		steps.add(new StepInfo(BlackGenerationStep.getInstance(cw).getID()));
	}
	
	@Override
	public String getDescription()
	{
		return getString("black_gen_feature_desc");
	}
	
	@Override
	public String getID()
	{
		return "BlackGeneration";
	}
}
