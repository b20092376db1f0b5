/*
 * Work message that starts the create-media workflow for one media group. The workflow is loaded
 * only when the active printer is a WorkflowPrinter; otherwise, or when loading returns null, an
 * error dialog is shown instead. Before the workflow UI opens, the group is passed to the media
 * group update manager and the current media is cleared. UI locking brackets the whole run, and
 * the tree is refreshed at the end on both paths.
 */
package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.workflow.CustomNewMediaWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

class NewMediaRunnable implements IWorkMessage {
   final ViewMediaLibraryStep step;
   final IMediaGroup mediaGroup;

   NewMediaRunnable(final ViewMediaLibraryStep step, final IMediaGroup mediaGroup) {
      this.step = step;
      this.mediaGroup = mediaGroup;
   }

   public void performWork(final Worker worker) {
      MediaManagerApp.setUILocked(true);
      step.enableUI(false);
      CustomWorkflow workflow;
      IPrinter activePrinter;
      // The instanceof test also fails for null, so the null check only serves to make the
      // assignment part of the condition.
      if ((activePrinter = MediaManagerApp.getActivePrinter()) != null && activePrinter instanceof WorkflowPrinter) {
         workflow = WorkflowLoader.load((WorkflowPrinter)activePrinter, CustomWorkflow.WorkflowType.CREATE_MEDIA);
      } else {
         workflow = null;
      }

      if (workflow != null) {
         MediaGroupUpdateManager.setMediaGroup(this, this.mediaGroup);
         MediaUpdateManager.setMedia(this, null);
         // Only the CustomNewMediaWorkflow subtype is handed the group directly; other
         // CREATE_MEDIA workflows get it only through the update manager call above.
         if (workflow instanceof CustomNewMediaWorkflow) {
            ((CustomNewMediaWorkflow)workflow).setMediaGroup(this.mediaGroup);
         }

         workflow.displayUI(null, StepUtils.getString("create_new_media"));
      } else {
         (new MessageDialog(StepUtils.getString("workflow_load_failed"), "", MessageDialog.ERROR_MESSAGE, true, false)).showDialog(true);
      }

      // Unlocking and re-enabling run on both branches, after the workflow UI or the error dialog
      // has returned.
      MediaManagerApp.setUILocked(false);
      step.enableUI(true);
      step.mediaTree.updateUI();
   }
}
