/*
 * Builds the ordered feature list for the create-media workflow type from the workflow and the
 * security provider's licence checks, and supplies its localized name and
 * WorkflowType.CREATE_MEDIA. The constructor fills the inherited features list once.
 * WorkflowDefinition.getFeatures returns that list, and getAsDocumentElement writes one feature
 * element per entry in the same order. An ICC workflow gets the ICC features instead of black
 * generation and grey balance, never both.
 */
package onyx.mediamanager.editor;

import static onyx.framework.security.Definitions.Application.APPLICATION_ACCUBOOST;
import static onyx.framework.security.Definitions.ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.OnyxSecurityManager;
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
import onyx.mediamanager.editor.features.VarDotTransitionsFeature;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow.WorkflowType;

/**
 * This class implements the workflow definition for Create Media workflow type. 
 *
 */
@LanguageResourceKey("mediamanager/editor")
public class CreateMediaWorkflowDefinition extends WorkflowDefinition {
	/**
	 * Constructor, initialize a Create Media WorkflowDefinition
	 * 
	 * @param workflow the workflow 
	 */
    public CreateMediaWorkflowDefinition(CustomWorkflow workflow) {
        super(workflow);
        // The five base features are added for every workflow in this fixed order, which is the
        // order later exposed and serialized.
        features.add(new VarDotTransitionsFeature(workflow));
        features.add(new InkRestrictionsFeature(workflow));
        features.add(new CalibrationFeature(workflow));
        features.add(new InkLimitsFeature(workflow));
        features.add(new G7CalibrationSwatchFeature(workflow));
        // G7ValidationFeature is included only when the provider reports
        // PROFILERFEATURE_VERIFYG7CURVE, so the base list holds five or six entries.
        if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(PROFILERFEATURE_VERIFYG7CURVE)) {
            features.add(new G7ValidationFeature(workflow));
        }
        // The ICC flag is read once here, so the list reflects it at construction, and a later
        // setICCWorkflow call does not change it.
        if (workflow.isICCWorkflow()) {
        	features.add(new ICCFeature(workflow));
        	// Both checks must pass: APPLICATION_ACCUBOOST must be supported and have more than
        	// zero remaining days, and zero days leaves ICCRevisedFeature out. Example: an ICC
        	// workflow where both checks pass but the G7 check fails gives 5 + ICC + revised = 7
        	// features.
        	if (OnyxSecurityManager.getProvider().isApplicationSupported(APPLICATION_ACCUBOOST) && 
        			OnyxSecurityManager.getProvider().getRemainingDaysForFeature(APPLICATION_ACCUBOOST, false) > 0) {
        		features.add(new ICCRevisedFeature(workflow));
        	}
        	// The early return keeps the black generation and grey balance features out of an ICC
        	// workflow's list.
        	return;
        }
        // Reached only for non-ICC workflows, which end with 8 or 9 features depending on the G7
        // check.
        features.add(new BlackGenerationFeature(workflow));
        features.add(new GreyBalanceProfileFeature(workflow));
        features.add(new GreyBalanceTableFeature(workflow));
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.editor.WorkflowDefinition#getName()
     */
    @Override
    public String getName() { 
        return getString("create_media_desc"); 
    } 

    /* (non-Javadoc)
     * @see onyx.mediamanager.editor.WorkflowDefinition#getType()
     */
    @Override
    public WorkflowType getType() {
    	return WorkflowType.CREATE_MEDIA;
    }
    
    /**
     * Resolves the key against getClass(), the runtime class, through the shared ResourceProvider
     * instance.
     */
    private String getString(String key) { 
        return ResourceProvider.Factory.getInstance().getString(getClass(), key); 
    } 
}
