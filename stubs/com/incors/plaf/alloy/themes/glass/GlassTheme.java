// Stand-in for the Alloy look and feel (com.incors.plaf.alloy.themes.glass.GlassTheme): a named Metal theme.
package com.incors.plaf.alloy.themes.glass;

import com.incors.plaf.alloy.AlloyTheme;

public class GlassTheme extends AlloyTheme {

    public String getName() {
        return "Alloy Glass";
    }
}
