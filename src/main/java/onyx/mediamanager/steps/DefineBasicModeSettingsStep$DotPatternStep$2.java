/*
 * Shows the invalid resolution warning when the dot pattern combo appears on screen.
 */
package onyx.mediamanager.steps;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

class DefineBasicModeSettingsStep$DotPatternStep$2 implements HierarchyListener{
    final DefineBasicModeSettingsStep owner;
    final DefineBasicModeSettingsStep$DotPatternStep dotPatternStep;

    DefineBasicModeSettingsStep$DotPatternStep$2(DefineBasicModeSettingsStep$DotPatternStep dotPatternStep, DefineBasicModeSettingsStep owner$) {
        this.dotPatternStep = dotPatternStep;
        this.owner = owner$;
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        // Only a change in showing state that leaves the combo visible counts. The flag then
        // decides whether warnInvalidRes runs, so once the flag is cleared the warning is skipped.
        if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) && dotPatternStep.owner.patternCombo.isShowing()) {
            if (dotPatternStep.owner.showInvalidResListWarning) {
                dotPatternStep.owner.warnInvalidRes();
            }
        }
    }
}
