/*
 * Defines the G7 validation feature of a custom workflow. Its one possible step is added only when
 * the security provider supports the profiler feature for verifying G7 curves.
 */
package onyx.mediamanager.editor.features;

import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.steps.G7ValidationStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class G7ValidationFeature extends Feature
{
	public G7ValidationFeature(CustomWorkflow cw)
	{
		super(cw);
		// If that profiler feature is not supported, this feature keeps an empty step list but
		// still reports its ID and description.
		if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE))
		{
		  StepInfo stepInfo = new StepInfo(G7ValidationStep.getInstance(cw).getID());
		  steps.add(stepInfo);
		}
	}

	@Override
	public String getDescription() { return getString("g7_validation_feature_desc"); }
	@Override
	public String getID() { return "G7Validation"; }
}
