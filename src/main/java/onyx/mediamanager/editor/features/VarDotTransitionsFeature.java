/*
 * Defines the variable-dot transitions feature of a custom workflow. Its one step is the
 * workflow's ManualTransitionsStep, recorded by ID, and it supplies a localized description and
 * the ID "VarDotTransitions".
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.ManualTransitionsStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class VarDotTransitionsFeature extends Feature
{
	public VarDotTransitionsFeature(CustomWorkflow cw)
	{
		super(cw);
		StepInfo stepInfo = new StepInfo(ManualTransitionsStep.getInstance(cw).getID());
		steps.add(stepInfo);
	}
	
	@Override
	public String getDescription()
	{
		return getString("vardot_transitions_feature_desc");
	}	

	@Override
	public String getID() { return "VarDotTransitions"; }
}
