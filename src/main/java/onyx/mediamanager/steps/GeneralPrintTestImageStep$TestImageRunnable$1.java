/*
 * Stops the test-image job when the status panel's cancel or close action fires. Both actions do
 * the same thing: they call the runnable's own cancel, then cancel whichever of its print image,
 * preview image and future f are set, passing true to each.
 */
package onyx.mediamanager.steps;

import onyx.mediamanager.controls.StatusDisplayPanel;

class GeneralPrintTestImageStep$TestImageRunnable$1
  implements StatusDisplayPanel.StatusDisplayPanelListener
{
  final GeneralPrintTestImageStep$TestImageRunnable runnable;
  
  GeneralPrintTestImageStep$TestImageRunnable$1(GeneralPrintTestImageStep$TestImageRunnable runnable)
  {
    this.runnable = runnable;
  }
  
  public void cancel()
  {
    // The runnable's own cancel runs first, before the individual handles are cancelled; any
    // handle that is still null is skipped.
    runnable.cancel();
    if (runnable.printImage != null) {
      runnable.printImage.cancel(true);
    }
    if (runnable.previewImage != null) {
      runnable.previewImage.cancel(true);
    }
    if (runnable.f != null) {
      runnable.f.cancel(true);
    }
  }
  
  public void close()
  {
    runnable.cancel();
    if (runnable.printImage != null) {
      runnable.printImage.cancel(true);
    }
    if (runnable.previewImage != null) {
      runnable.previewImage.cancel(true);
    }
    if (runnable.f != null) {
      runnable.f.cancel(true);
    }
  }
}
