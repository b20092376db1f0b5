/*
 * Click handler for the OEM pattern configure button that hands the save-and-configure work to a
 * background worker.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingWorker;

class DefineBasicModeSettingsStep$DotPatternStep$1 implements ActionListener {
    final DefineBasicModeSettingsStep owner;
    final DefineBasicModeSettingsStep$DotPatternStep dotPatternStep;

    DefineBasicModeSettingsStep$DotPatternStep$1(DefineBasicModeSettingsStep$DotPatternStep dotPatternStep, DefineBasicModeSettingsStep owner$) {
        this.dotPatternStep = dotPatternStep;
        this.owner = owner$;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The button stays disabled until the worker's done() enables it again, so repeated clicks
        // cannot start overlapping workers.
        dotPatternStep.owner.patternCFGButton.setEnabled(false);
        SwingWorker worker = new DefineBasicModeSettingsStep$DotPatternStep$1$1(this);
        worker.execute();
    }
}
