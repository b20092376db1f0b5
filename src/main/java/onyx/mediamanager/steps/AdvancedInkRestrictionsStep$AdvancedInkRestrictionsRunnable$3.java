/*
 * Passes print-service callbacks for the ink-restriction print to the owner step's status panel
 * and to the choose-restrictions step. An error sets the panel to ERROR and shows the exception's
 * localized message. Each progress update sets the panel's percentage. Above a small threshold, it
 * also recomputes a remaining-time estimate from the runnable's startTime and reports it for the
 * current job and copy count.
 */
package onyx.mediamanager.steps;

import onyx.core.printservice.IPrintStatusListener;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.printer.exception.PrintException;

class AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$3
  implements IPrintStatusListener
{
  final AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable runnable;
  
  AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$3(AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable runnable)
  {
    this.runnable = runnable;
  }
  
  public void handlePrintException(PrintException pe)
  {
    runnable.owner.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.ERROR);
    runnable.owner.statusPanel.setMessage(pe.getLocalizedMessage()); }
  
  public void printStatusUpdated(float percentCompleted) {
    runnable.owner.statusPanel.setJobPercentageCompleted(percentCompleted);
    // Below 0.005 the estimate is skipped, because dividing the elapsed time by a value near zero
    // would give a huge or infinite result.
    if (percentCompleted > 0.005D)
    {
      // estimate the remaining time from the elapsed time and the progress so far
      runnable.timeRemaining = (System.currentTimeMillis() - runnable.startTime) / percentCompleted - (System.currentTimeMillis() - runnable.startTime);
      
      // With 30000 ms elapsed at 0.25 complete, timeRemaining is 30000 / 0.25 − 30000 = 90000 ms.
      // That is passed on as 90 seconds, since the int cast truncates.
      runnable.owner.chooseRestrictionsStep.setPrintStatus(runnable.currentJob, runnable.copies, percentCompleted, StatusDisplayPanel.DisplayStatus.PRINTING, "Printing", (int)(runnable.timeRemaining / 1000.0D));
    }
  }
}
