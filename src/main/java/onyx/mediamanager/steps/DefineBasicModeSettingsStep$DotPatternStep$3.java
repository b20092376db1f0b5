/*
 * Click handler for the dot pattern settings icon. It opens the printer capabilities dialog on its
 * dot pattern tab, then rebuilds the resolution and pattern lists, the combo selections and the
 * test image with the step listeners detached, and reattaches those listeners last.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.PrinterCapabilitiesDialog;

class DefineBasicModeSettingsStep$DotPatternStep$3 implements ActionListener {
    final DefineBasicModeSettingsStep owner;
    final JButton configureButton;
    final DefineBasicModeSettingsStep$DotPatternStep dotPatternStep;

    DefineBasicModeSettingsStep$DotPatternStep$3(DefineBasicModeSettingsStep$DotPatternStep dotPatternStep, DefineBasicModeSettingsStep owner$, JButton configureButton$) {
        this.dotPatternStep = dotPatternStep;
        this.owner = owner$;
        this.configureButton = configureButton$;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PrinterCapabilitiesDialog lDlg = new PrinterCapabilitiesDialog(configureButton, MediaManagerApp.getActivePrinter(),
                ConfigurePrinterCapabilitiesPanel.TAB.DOTPATTERNS);
        // Everything below runs after setVisible returns, so the rebuild rereads the active
        // printer's enabled dot patterns.
        lDlg.setVisible(true);
        // remove resolution and dot pattern step listeners
        dotPatternStep.owner.resolutionCombo.removeActionListener(dotPatternStep.owner.resolutionStep);
        // updatePatterns detaches and reattaches this same listener around its own refill, so it
        // is already attached again before updateCombos runs.
        dotPatternStep.owner.patternCombo.removeActionListener(dotPatternStep.owner.dotPatternStep);
        // update resolutions
        dotPatternStep.owner.updateResolutions();
        // populate pattern combo
        dotPatternStep.updatePatterns();
        // update resolution and pattern combo
        dotPatternStep.owner.updateCombos();
        // refresh the test image
        dotPatternStep.owner.updateTestImage();
        // restore resolution and dot pattern step listeners
        dotPatternStep.owner.resolutionCombo.addActionListener(dotPatternStep.owner.resolutionStep);
        // Reattaching last keeps the refresh steps above from being handled as user selections by
        // the resolution step.
        dotPatternStep.owner.patternCombo.addActionListener(dotPatternStep.owner.dotPatternStep);
    }
}
