package onyx.mediamanager.steps;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.utils.SwingExecutor;
import onyx.printer.IDotPattern;

/**
 * Tells the user, on the Swing thread, that the selected dot pattern has no valid resolution. The
 * warning is shown once per selected pattern.
 */
class InvalidResWarningTask {

    InvalidResWarningTask(final DefineBasicModeSettingsStep owner) {
        new SwingExecutor() {
            public void performOnSwingThread() {
                IDotPattern lCurrentDotPattern = (IDotPattern) owner.patternCombo.getSelectedItem();
                if ((lCurrentDotPattern != null) && !lCurrentDotPattern.equals(owner.warnedPattern)) {
                    new MessageDialog(owner.stepUI, StepUtils.getString("no_valid_res"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
                    owner.showInvalidResListWarning = false;
                    owner.warnedPattern = lCurrentDotPattern;
                }
            }
        };
    }
}
