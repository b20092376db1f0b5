/*
 * Work message that opens the new-media-group dialog modally while the application UI is locked
 * and this step's controls are disabled, then releases both and reloads the whole media tree from
 * its root so any new group appears.
 */
package onyx.mediamanager.steps;

import javax.swing.tree.TreeNode;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.MediaManagerApp;

class NewMediaGroupRunnable implements IWorkMessage {
   final ViewMediaLibraryStep step;

   NewMediaGroupRunnable(final ViewMediaLibraryStep step) {
      this.step = step;
   }

   public void performWork(final Worker worker) {
      MediaManagerApp.setUILocked(true);
      step.enableUI(false);
      new NewMediaGroupDialog().showDialog(step.stepUI, true);
      MediaManagerApp.setUILocked(false);
      step.enableUI(true);
      step.mediaTreeModel.reload((TreeNode)step.mediaTreeModel.getRoot());
   }
}
