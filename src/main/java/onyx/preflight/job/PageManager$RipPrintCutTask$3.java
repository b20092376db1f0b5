package onyx.preflight.job;

import onyx.core.cutservice.ICutStatusListener;

class PageManager$RipPrintCutTask$3 implements ICutStatusListener {
    final PageManager$RipPrintCutTask ripPrintCutTask;

    public void handleCutException(final Exception ex) {
        // A cut failure resets progress to 0 and carries the localized exception message.
        this.ripPrintCutTask.pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus$State.CUTTING_ERROR, 0.0f, ex.getLocalizedMessage()));
    }
    
    public void cutStatusUpdated(final float progress) {
        this.ripPrintCutTask.pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus$State.CUTTING, progress));
    }
    
    PageManager$RipPrintCutTask$3(final PageManager$RipPrintCutTask task) {
        this.ripPrintCutTask = task;
    }
}
