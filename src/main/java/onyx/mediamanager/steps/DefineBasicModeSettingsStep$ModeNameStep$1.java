/*
 * On every key release in the mode name field, this refreshes this step's state and then the
 * owner's state. It then enables or disables the printer mode options and scale adjustment
 * components, depending on whether the trimmed name is valid for the current media.
 */
package onyx.mediamanager.steps;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DefineBasicModeSettingsStep$ModeNameStep$1 extends KeyAdapter {
    final DefineBasicModeSettingsStep owner;
    final DefineBasicModeSettingsStep$ModeNameStep modeNameStep;

    DefineBasicModeSettingsStep$ModeNameStep$1(DefineBasicModeSettingsStep$ModeNameStep modeNameStep, DefineBasicModeSettingsStep owner$) {
        this.modeNameStep = modeNameStep;
        this.owner = owner$;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        modeNameStep.setState(modeNameStep.getState());
        modeNameStep.owner.setState(modeNameStep.owner.getState());

        // enable or disable rest of the step components
        if (modeNameStep.owner.printerModeOptionsStep != null) {
            String value = modeNameStep.owner.modeName.getText();
            if (value != null) {
                // Trimming means a name such as "  Draft " is checked as "Draft", so surrounding
                // spaces alone never change the result.
                value = value.trim();
                boolean enabled = modeNameStep.owner.nameIsValid(modeNameStep.owner.media, value, false);
                modeNameStep.owner.printerModeOptionsStep.enableComponents(enabled);
                // scaleAdjustStep can be null
                if (modeNameStep.owner.scaleAdjustStep != null) {
                    modeNameStep.owner.scaleAdjustStep.enableComponents(enabled);
                }
            }
        }
    }
}
