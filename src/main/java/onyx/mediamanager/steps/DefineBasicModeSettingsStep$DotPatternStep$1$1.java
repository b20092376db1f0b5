/*
 * Background work behind the OEM pattern configure button. With validation suppressed, it makes
 * sure the mode is saved, opens the configuration dialog when an OEM pattern is selected, and then
 * refreshes the ink restriction warning. done() later clears the busy state and enables the button
 * again.
 */
package onyx.mediamanager.steps;

import javax.swing.SwingWorker;

import onyx.core.printer.OEMDotPattern;
import onyx.printer.IDotPattern;

class DefineBasicModeSettingsStep$DotPatternStep$1$1 extends SwingWorker<Boolean, Object> {
    final DefineBasicModeSettingsStep$DotPatternStep$1 listener;

    DefineBasicModeSettingsStep$DotPatternStep$1$1(DefineBasicModeSettingsStep$DotPatternStep$1 listener$) {
        super();
        this.listener = listener$;
    }

    @Override
    public Boolean doInBackground() {
        listener.dotPatternStep.setBusy(true);
        listener.dotPatternStep.owner.skipValidation = true;
        // proceed only if the mode is already saved or could be saved now
        if (!listener.dotPatternStep.owner.needsSaving() || listener.dotPatternStep.owner.saveChanges()) {
            // check selected dot pattern
            IDotPattern dpValue = (IDotPattern) listener.dotPatternStep.owner.patternCombo.getSelectedItem();
            // Other pattern types open no dialog, and the ink restriction warning refresh below
            // still runs.
            if (dpValue instanceof OEMDotPattern) {
                listener.dotPatternStep.launchCFGDialog((OEMDotPattern) dpValue);
            }
        }
        listener.dotPatternStep.owner.updateInkRestrictionsWarning();
        listener.dotPatternStep.owner.skipValidation = false;
        return true;
    }

    @Override
    protected void done() {
        // Runs on the event thread after doInBackground returns, and undoes the disable done by
        // the button's click listener.
        listener.dotPatternStep.setBusy(false);
        listener.dotPatternStep.owner.patternCFGButton.setEnabled(true);
    }
}
