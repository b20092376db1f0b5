package onyx.mediamanager.editor;

import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow.WorkflowType;

/**
 * Workflow definition for a generic workflow. It has no features and an empty name.
 *
 */
public class GenericWorkflowDefinition extends WorkflowDefinition {

    public GenericWorkflowDefinition(CustomWorkflow workflow) {
        // No features are added, so getFeatures returns an empty list.
        super(workflow);
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.editor.WorkflowDefinition#getName()
     */
    @Override
    public String getName() {
        // The name is an empty string rather than null, so the serialized name attribute is still
        // written.
        return "";
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.editor.WorkflowDefinition#getType()
     */
    @Override
    public WorkflowType getType() {
    	return WorkflowType.GENERIC;
    }
}
