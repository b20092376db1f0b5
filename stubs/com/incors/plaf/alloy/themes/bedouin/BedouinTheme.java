// Stand-in for the Alloy look and feel (com.incors.plaf.alloy.themes.bedouin.BedouinTheme): a named Metal theme.
package com.incors.plaf.alloy.themes.bedouin;

import com.incors.plaf.alloy.AlloyTheme;

public class BedouinTheme extends AlloyTheme {

    public String getName() {
        return "Alloy Bedouin";
    }
}
