/*
 * Worker task that locks the application UI and shows the workflow editor wizard, creating it on
 * the first run and reusing it afterwards. Then it clears the current workflow and unlocks the UI.
 */
package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.editor.WorkflowWizard;

class WorkflowEditorWork implements IWorkMessage {
	final WorkflowEditorStep step;
	
	WorkflowEditorWork(WorkflowEditorStep st) {
		step = st;
	}
	
	public void performWork(Worker worker) {
		MediaManagerApp.setUILocked(true);
		
		// The wizard is stored on the step, so later runs reuse the same instance.
		if (step.ww == null) {
			step.ww = new WorkflowWizard();
		}
		step.ww.displayUI();
                
		MediaManagerApp.setCurrentWorkflow(null);	
		MediaManagerApp.setUILocked(false);
	}
}
