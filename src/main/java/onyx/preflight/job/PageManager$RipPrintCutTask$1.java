package onyx.preflight.job;

import java.util.concurrent.ConcurrentHashMap;

import onyx.core.process.IRipable;
import onyx.core.process.RipStatus;
import onyx.core.process.RipStatus$Listener;
import onyx.core.process.RipStatus$State;

class PageManager$RipPrintCutTask$1 implements RipStatus$Listener {
    /**
     * Shared across all rips' listeners so each update can recompute overall progress from every
     * rip's latest status.
     */
    final ConcurrentHashMap statusMap;
    final IRipable ripable;
    final IRipable[] rips;
    final PageManager$RipPrintCutTask ripPrintCutTask;
    
    PageManager$RipPrintCutTask$1(final PageManager$RipPrintCutTask task, final ConcurrentHashMap map, final IRipable currentRipable, final IRipable[] allRips) {
        this.ripPrintCutTask = task;
        this.statusMap = map;
        this.ripable = currentRipable;
        this.rips = allRips;
    }

    @Override
    public void ripStatusUpdated(final RipStatus status) {
        statusMap.put(ripable, status);
        float progressSum = 0.0f;
        for (IRipable rip : this.rips) {
            // Assumes every rip in the array already has a status in the map; a missing one gives
            // a null and the next access throws.
            RipStatus ripStatus = (RipStatus) this.statusMap.get(rip);
            // vector rips count interpreting as the first half of their progress
            if (rip.isVector()) {
                // Vector rips split their range: 0.4 while interpreting counts 0.2, 0.4 afterwards
                // counts 0.7.
                if (ripStatus.state.equals(RipStatus$State.INTERPRETING)) {
                    progressSum += ripStatus.progress / 2.0f;
                }
                else {
                    progressSum += 0.5f + ripStatus.progress / 2.0f;
                }
            }
            else {
                progressSum += ripStatus.progress;
            }
        }
        // Averaged over all rips and clamped to 0..1; an error from any one rip reports the whole
        // task as ERROR_WITH_MSG.
        final float min = Math.min(1.0f, Math.max(0.0f, progressSum / this.rips.length));
        if (status.state.equals(RipStatus$State.ERROR)) {
            this.ripPrintCutTask.pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus$State.ERROR_WITH_MSG, min, status.message));
        }
        else {
            this.ripPrintCutTask.pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus$State.PROCESSING, min, status.message));
        }
    }
    
    @Override
    public void ripComplete() {
    }
}
