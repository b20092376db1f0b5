/*
 * Defines the features and identity of the edit-mode workflow type: a localized name and
 * WorkflowType.EDIT_MODE. The constructor appends six base features to the inherited list, then
 * either the ICC features or the black generation and grey balance features, depending on the
 * workflow's ICC flag at construction time. The base class hands this list out through getFeatures
 * and writes it in the same order in getAsDocumentElement.
 */
package onyx.mediamanager.editor;

import static onyx.framework.security.Definitions.Application.APPLICATION_ACCUBOOST;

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
 * This class defines the workflow definition for Edit Mode workflow type.
 *
 */
@LanguageResourceKey("mediamanager/editor")
public class EditModeWorkflowDefinition extends WorkflowDefinition {
	/**
	 * Constructor
	 * @param workflow
	 */
    public EditModeWorkflowDefinition(CustomWorkflow workflow) {
        super(workflow);
        features.add(new VarDotTransitionsFeature(workflow));
        features.add(new InkRestrictionsFeature(workflow));
        features.add(new CalibrationFeature(workflow));
        features.add(new InkLimitsFeature(workflow));
        features.add(new G7CalibrationSwatchFeature(workflow));
        // Added without any licence check, so the first six entries are the same for every
        // workflow.
        features.add(new G7ValidationFeature(workflow));
        if (workflow.isICCWorkflow()) {
        	features.add(new ICCFeature(workflow));
           	// Both conditions are needed: support for APPLICATION_ACCUBOOST and a remaining-days
           	// count above zero. Passing both gives an ICC workflow 8 features, and failing either
           	// gives 7.
           	if (OnyxSecurityManager.getProvider().isApplicationSupported(APPLICATION_ACCUBOOST) && 
        			OnyxSecurityManager.getProvider().getRemainingDaysForFeature(APPLICATION_ACCUBOOST, false) > 0) {
        		features.add(new ICCRevisedFeature(workflow));
        	}
        	// The early return separates the two branches, so ICC and non-ICC features are never
        	// mixed.
        	return;
        }
        // Non-ICC workflows get these three after the base six, nine features in all.
        features.add(new BlackGenerationFeature(workflow));
        features.add(new GreyBalanceProfileFeature(workflow));
        features.add(new GreyBalanceTableFeature(workflow));
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.editor.WorkflowDefinition#getName()
     */
    @Override
    public String getName() { 
        // The "edit_mode_desc" key is resolved against the runtime class by getString.
        return getString("edit_mode_desc"); 
    } 
 
    /* (non-Javadoc)
     * @see onyx.mediamanager.editor.WorkflowDefinition#getType()
     */
    @Override
    public WorkflowType getType() {
    	return WorkflowType.EDIT_MODE;
    }
    
    private String getString(String key) { 
        return ResourceProvider.Factory.getInstance().getString(getClass(), key); 
    } 
}
