// Stand-in for the Alloy look and feel (com.incors.plaf.alloy.AlloyFontTheme): the fonts a theme hands out.
package com.incors.plaf.alloy;

import javax.swing.plaf.FontUIResource;

public interface AlloyFontTheme {

    FontUIResource getControlTextFont();

    FontUIResource getSystemTextFont();

    FontUIResource getUserTextFont();

    FontUIResource getMenuTextFont();

    FontUIResource getWindowTitleFont();

    FontUIResource getSubTextFont();
}
