/*
 * Runs after the workflow editor work and marks the editor step as a completed substep of its
 * parent step, when there is one.
 */
package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;
import onyx.mediamanager.wizard.StepState;

class WorkflowEditorResponse implements IResponse {
	final WorkflowEditorStep step;
	
	WorkflowEditorResponse(WorkflowEditorStep st) {
		step = st;
	}
	
	public void respond() {
		if (step.parentStep != null) {
			step.parentStep.setSubstepState(step,
				StepState.COMPLETED);
		}
    }
}
