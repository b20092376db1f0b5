// Stand-in for the Alloy look and feel (com.incors.plaf.alloy.AlloyTheme): a theme, here a Metal theme.
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.DefaultMetalTheme;

public abstract class AlloyTheme extends DefaultMetalTheme {
}
