// Stand-in for the Alloy look and feel (com.incors.plaf.alloy.themes.acid.AcidTheme): a named Metal theme.
package com.incors.plaf.alloy.themes.acid;

import com.incors.plaf.alloy.AlloyTheme;

public class AcidTheme extends AlloyTheme {

    public String getName() {
        return "Alloy Acid";
    }
}
