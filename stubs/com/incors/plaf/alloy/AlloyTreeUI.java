// Stand-in for the Alloy look and feel (com.incors.plaf.alloy.AlloyTreeUI): the Metal tree UI.
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

public class AlloyTreeUI extends MetalTreeUI {

    public static ComponentUI createUI(JComponent c) {
        return new AlloyTreeUI();
    }
}
