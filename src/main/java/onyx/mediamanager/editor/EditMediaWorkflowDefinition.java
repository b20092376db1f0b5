/*
 * Fills the feature list for the edit-media workflow type and exposes its localized name and
 * WorkflowType.EDIT_MEDIA. The constructor adds six base features, then branches once on the
 * workflow's ICC flag. ICC workflows get ICCFeature plus an optional licence-gated
 * ICCRevisedFeature. Other workflows get the black generation and grey balance features. The
 * resulting list is what the base class returns and serializes, in insertion order.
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
 * This class defines the workflow definition for Edit Media workflow type.
 *
 */
@LanguageResourceKey("mediamanager/editor")
public class EditMediaWorkflowDefinition extends WorkflowDefinition {
	/**
	 * Constructor
	 * @param workflow
	 */
    public EditMediaWorkflowDefinition(CustomWorkflow workflow) {
        super(workflow);
        features.add(new VarDotTransitionsFeature(workflow));
        features.add(new InkRestrictionsFeature(workflow));
        features.add(new CalibrationFeature(workflow));
        features.add(new InkLimitsFeature(workflow));
        features.add(new G7CalibrationSwatchFeature(workflow));
        // G7ValidationFeature is added with no provider check, giving six base features for every
        // workflow.
        features.add(new G7ValidationFeature(workflow));
        if (workflow.isICCWorkflow()) {
        	features.add(new ICCFeature(workflow));
           	// The revised ICC feature is added only if APPLICATION_ACCUBOOST is supported and has
           	// more than zero remaining days. For example, a supported application with 0 days
           	// yields 7 features, not 8.
           	if (OnyxSecurityManager.getProvider().isApplicationSupported(APPLICATION_ACCUBOOST) && 
        			OnyxSecurityManager.getProvider().getRemainingDaysForFeature(APPLICATION_ACCUBOOST, false) > 0) {
        		features.add(new ICCRevisedFeature(workflow));
        	}
        	// Stops here so ICC workflows never receive black generation or grey balance features.
        	return;
        }
        // Only non-ICC workflows reach these three additions, for a total of nine features.
        features.add(new BlackGenerationFeature(workflow));
        features.add(new GreyBalanceProfileFeature(workflow));
        features.add(new GreyBalanceTableFeature(workflow));
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.editor.WorkflowDefinition#getName()
     */
    @Override
    public String getName() { 
        // Resolves "edit_media_desc" against this class via getString.
        return getString("edit_media_desc"); 
    } 

    /* (non-Javadoc)
     * @see onyx.mediamanager.editor.WorkflowDefinition#getType()
     */
    @Override
    public WorkflowType getType() {
    	return WorkflowType.EDIT_MEDIA;
    }
    
    private String getString(String key) { 
        return ResourceProvider.Factory.getInstance().getString(getClass(), key); 
    } 
}
