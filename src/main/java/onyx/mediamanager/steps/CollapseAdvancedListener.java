package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import onyx.framework.ui.OnyxApp;

/**
 * Invoked when the collapse advanced object is clicked, stores the collapsed state as an application property.
 */
class CollapseAdvancedListener implements ActionListener {
    final ICCSwatchStep owner;
    final ICCSwatchStep.BuildOptionsStep buildOptionsStep;

    /**
     * Constructor
     */
    CollapseAdvancedListener(ICCSwatchStep.BuildOptionsStep parent, ICCSwatchStep owner) {
        this.buildOptionsStep = parent;
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Stores the state as the string "true" or "false" under icc_collapse_advanced.
        OnyxApp.setProperty("icc_collapse_advanced", Boolean.toString(buildOptionsStep.iccOptionsPanel.isCollapsed()));
    }
}
