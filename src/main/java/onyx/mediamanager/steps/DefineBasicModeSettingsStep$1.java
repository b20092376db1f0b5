/*
 * Shows a one-time error dialog for the selected dot pattern on the Swing thread, and remembers
 * that pattern in warnedPattern so that selecting it again raises no second warning.
 */
package onyx.mediamanager.steps;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.utils.SwingExecutor;
import onyx.printer.IDotPattern;

class DefineBasicModeSettingsStep$1 extends SwingExecutor {
    final DefineBasicModeSettingsStep owner;

    DefineBasicModeSettingsStep$1(DefineBasicModeSettingsStep owner$) {
        super();
        this.owner = owner$;
    }

    public void performOnSwingThread() {
        IDotPattern lCurrentDotPattern = (IDotPattern) owner.patternCombo.getSelectedItem();
        if ((lCurrentDotPattern != null) && !lCurrentDotPattern.equals(owner.warnedPattern)) {
            new MessageDialog(owner.stepUI, StepUtils.getString("no_valid_res"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
            // Clearing this flag stops the hierarchy listener from calling warnInvalidRes on later
            // showings of the pattern combo.
            owner.showInvalidResListWarning = false;
            owner.warnedPattern = lCurrentDotPattern;
        }
    }
}
