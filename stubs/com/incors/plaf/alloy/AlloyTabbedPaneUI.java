// Stand-in for the Alloy look and feel (com.incors.plaf.alloy.AlloyTabbedPaneUI): the Metal tabbed pane UI.
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class AlloyTabbedPaneUI extends MetalTabbedPaneUI {

    public static ComponentUI createUI(JComponent c) {
        return new AlloyTabbedPaneUI();
    }
}
