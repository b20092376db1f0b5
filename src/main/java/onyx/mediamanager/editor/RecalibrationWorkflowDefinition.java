/*
 * Defines the recalibration workflow type, whose feature list holds a single RecalibrationFeature
 * whatever the workflow's ICC flag, with its name taken from the "recalibration_desc" resource
 * key.
 */
package onyx.mediamanager.editor;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.editor.features.RecalibrationFeature;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow.WorkflowType;

/**
 * This class defines the recalibration workflow definition. Only the recalibration feature is present
 *
 *
 */
@LanguageResourceKey("mediamanager/editor")
public class RecalibrationWorkflowDefinition extends WorkflowDefinition {

	/**
	 * Constructor
	 * @param workflow
	 */
	public RecalibrationWorkflowDefinition(CustomWorkflow workflow) {
		super(workflow);
		// Nothing else is added, so getAsDocumentElement emits exactly one feature element for
		// this definition.
		features.add(new RecalibrationFeature(workflow));
	}

	@Override
	public String getName() {
		return getString("recalibration_desc");
	}

	 /* (non-Javadoc)
     * @see onyx.mediamanager.editor.WorkflowDefinition#getType()
     */
    @Override
    public WorkflowType getType() {
    	return WorkflowType.RECALIBRATE;
    }
    
    /**
     * Resolves the key against getClass(), the runtime class.
     */
    private String getString(String key) { 
        return ResourceProvider.Factory.getInstance().getString(getClass(), key); 
    } 

}
