/*
 * Stops an in-progress ink-restriction print when the status panel's cancel or close action fires.
 * Both actions do the same thing: they cancel whichever of the runnable's print image and print
 * future are set, passing true to each.
 */
package onyx.mediamanager.steps;

import onyx.mediamanager.controls.StatusDisplayPanel;

class AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$1
  implements StatusDisplayPanel.StatusDisplayPanelListener
{
  final AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable runnable;
  
  AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$1(AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable runnable)
  {
    this.runnable = runnable;
  }
  
  public void cancel()
  {
    // A handle that is still null is skipped, so cancelling before that stage of the job exists
    // does nothing for it.
    if (runnable.printImage != null) {
      runnable.printImage.cancel(true);
    }
    if (runnable.printFuture != null) {
      runnable.printFuture.cancel(true);
    }
  }
  
  public void close()
  {
    if (runnable.printImage != null) {
      runnable.printImage.cancel(true);
    }
    if (runnable.printFuture != null) {
      runnable.printFuture.cancel(true);
    }
  }
}
