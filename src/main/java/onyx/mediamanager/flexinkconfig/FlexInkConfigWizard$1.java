package onyx.mediamanager.flexinkconfig;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FlexInkConfigWizard$1 extends WindowAdapter {
    final FlexInkConfigWizard wizard;

    FlexInkConfigWizard$1(FlexInkConfigWizard flexinkconfigwizard) {
        super();
        wizard = flexinkconfigwizard;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        // Closing the window goes through the same confirmation as Stop. The return value is
        // ignored here.
        wizard.stopClicked();
    }
}
