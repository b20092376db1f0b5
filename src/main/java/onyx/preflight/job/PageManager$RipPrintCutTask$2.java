package onyx.preflight.job;

import onyx.core.printservice.IPrintStatusListener;
import onyx.printer.exception.PrintException;

class PageManager$RipPrintCutTask$2 implements IPrintStatusListener {
    final PageManager$RipPrintCutTask ripPrintCutTask;

    public void handlePrintException(final PrintException ex) {
        // A print failure resets progress to 0 and carries the localized exception message.
        this.ripPrintCutTask.pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus$State.PRINTING_ERROR, 0.0f, ex.getLocalizedMessage()));
    }
    
    public void printStatusUpdated(final float progress) {
        this.ripPrintCutTask.pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus$State.PRINTING, progress));
    }

    PageManager$RipPrintCutTask$2(final PageManager$RipPrintCutTask task) {
        this.ripPrintCutTask = task;
    }
}
