/*
 * Runs on a Worker to open the create-mode workflow for one media. performWork locks the
 * application UI and disables the library step. It loads a CREATE_MODE workflow when the active
 * printer is a WorkflowPrinter, then either publishes the media and a cleared mode before showing
 * that workflow, or shows a load-failure message. Afterwards it unlocks the UI, re-enables the
 * step and refreshes its media tree.
 */
package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;

/**
 * This class loads the create new mode workflow
 */
class CreateModeWork implements IWorkMessage {
    final IMedia media;
    final ViewMediaLibraryStep step;

    CreateModeWork(ViewMediaLibraryStep step, final IMedia medi) {
    	this.step = step;
        media = medi;
    }

    public void performWork(Worker worker) {
    	CustomWorkflow w = null;
		IPrinter p = MediaManagerApp.getActivePrinter();
        
		MediaManagerApp.setUILocked(true);
		step.enableUI(false);

        // Load the create mode workflow
		if (p != null && p instanceof WorkflowPrinter) {
			// w stays null when there is no active printer or it is not a WorkflowPrinter, so both
			// cases end in the error dialog below.
			w = WorkflowLoader.load((WorkflowPrinter)p,
				CustomWorkflow.WorkflowType.CREATE_MODE);
		}

        if (w != null) {
        	MediaUpdateManager.setMedia(this, media);
        	// The mode is cleared with null because a new one is being created; this object is
        	// given as the source of both updates.
        	ModeUpdateManager.setMode(this, null);
        	w.displayUI(null,StepUtils.getString("create_new_mode"));
        } else {
        	new MessageDialog(StepUtils.getString("workflow_load_failed"),
				"", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
        }

        // Reached on both branches, once displayUI or showDialog has returned.
        MediaManagerApp.setUILocked(false);
        step.enableUI(true);
        step.mediaTree.updateUI();
    }
}
