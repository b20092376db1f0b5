/*
 * Passes print-service callbacks for the test-image job to the step. An error sets the status
 * panel to ERROR with the exception's localized message. Progress updates are ignored once the
 * runnable's cancelled flag is set. Otherwise each one updates the panel's percentage and, above
 * 0.005, reports a remaining-time estimate in whole seconds through setPrintStatus.
 */
package onyx.mediamanager.steps;

import onyx.core.printservice.IPrintStatusListener;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.printer.exception.PrintException;

class GeneralPrintTestImageStep$TestImageRunnable$3
  implements IPrintStatusListener
{
  final TestImageRunnable runnable;
  
  GeneralPrintTestImageStep$TestImageRunnable$3(TestImageRunnable runnable)
  {
    this.runnable = runnable;
  }
  
  public void handlePrintException(PrintException pe)
  {
    runnable.step.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.ERROR);
    runnable.step.statusPanel.setMessage(pe.getLocalizedMessage()); }
  
  public void printStatusUpdated(float percentCompleted) {
    // Progress that arrives after cancellation is dropped, so it cannot overwrite the panel. The
    // error handler above has no such check.
    if (!runnable.cancelled.get())
    {
      runnable.step.statusPanel.setJobPercentageCompleted(percentCompleted);
      if (percentCompleted > 0.005D)
      {
        // estimate the remaining time from the elapsed time and the progress so far
        runnable.timeRemaining = (System.currentTimeMillis() - runnable.startTime) / percentCompleted - (System.currentTimeMillis() - runnable.startTime);
        
        // With 10000 ms elapsed at 0.4 complete, timeRemaining is 10000 / 0.4 − 10000 = 15000 ms,
        // reported as 15 seconds.
        runnable.step.setPrintStatus(runnable.currentJob, runnable.copies, percentCompleted, StatusDisplayPanel.DisplayStatus.PRINTING, "Printing", (int)(runnable.timeRemaining / 1000.0D));
      }
    }
  }
}
