/*
 * Turns a feature identifier string into a new Feature instance tied to the given workflow. The
 * CustomWorkflow constructor calls getFeature once for each feature node's name attribute and
 * skips any null result, so only recognised identifiers become part of a workflow.
 */
package onyx.mediamanager.workflow;

import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.editor.features.BlackGenerationFeature;
import onyx.mediamanager.editor.features.CalibrationFeature;
import onyx.mediamanager.editor.features.G7CalibrationSwatchFeature;
import onyx.mediamanager.editor.features.G7ValidationFeature;
import onyx.mediamanager.editor.features.GreyBalanceProfileFeature;
import onyx.mediamanager.editor.features.GreyBalanceTableFeature;
import onyx.mediamanager.editor.features.ICCFeature;
import onyx.mediamanager.editor.features.ICCRevisedFeature;
import onyx.mediamanager.editor.features.InkLimitsFeature;
import onyx.mediamanager.editor.features.InkRestrictionsFeature;
import onyx.mediamanager.editor.features.RecalibrationFeature;
import onyx.mediamanager.editor.features.VarDotTransitionsFeature;

/**
 * Instantiates features from feature descriptors
 */
public abstract class FeatureFactory
{
	/**
	 * Gets a workflow feature from the specified identifier
	 * @param id feature identifier
	 * @param workflow parent workflow
	 * @return feature indicated by the identifier; null if the identifier is unknown
	 */
	public static Feature getFeature(String id, CustomWorkflow workflow)
	{
		// A null id or workflow returns null before any comparison, so the caller gets no feature
		// rather than an exception.
		if(id == null || workflow == null)
		{
			return null;
		}
		
		// Stays null when no branch below matches, which is the result for an unknown identifier.
		Feature feature = null;
		
		// Matching uses String.equals, so it is exact and case-sensitive; "icc" would not match
		// "ICC".
		if(id.equals("BlackGeneration"))
		{
			feature = new BlackGenerationFeature(workflow);
		}
		
		else if(id.equals("Calibration"))
		{
			feature = new CalibrationFeature(workflow);
		}
		
		else if(id.equals("G7Calibration"))
		{
			feature = new G7CalibrationSwatchFeature(workflow);
		}
		
		else if(id.equals("G7Validation"))
		{
			feature = new G7ValidationFeature(workflow);
		}
		
		else if(id.equals("GreyBalanceProfile"))
		{
			feature = new GreyBalanceProfileFeature(workflow);
		}
		
		else if(id.equals("GreyBalanceTable"))
		{
			feature = new GreyBalanceTableFeature(workflow);
		}
		
		else if(id.equals("ICC"))
		{
			feature = new ICCFeature(workflow);
		}
		
		else if(id.equals("ICCRevised"))
		{
			feature = new ICCRevisedFeature(workflow);
		}
		
		else if(id.equals("InkLimits"))
		{
			feature = new InkLimitsFeature(workflow);
		}
		
		else if(id.equals("InkRestrictions"))
		{
			feature = new InkRestrictionsFeature(workflow);
		}
		
		else if(id.equals("Recalibration"))
		{
			feature = new RecalibrationFeature(workflow);
		}
		
		else if(id.equals("VarDotTransitions"))
		{
			feature = new VarDotTransitionsFeature(workflow);
		}
		
		
		// deprecated
		else
		{
			// An unrecognised identifier is only logged at config level and null is returned, so
			// CustomWorkflow drops that feature and keeps loading the others.
			ErrorLog.getInstance().logConfig("Deprecated feature type: " + id);
		}
		
		// A new instance is built on every call and nothing is cached.
		return feature;
	}
}
