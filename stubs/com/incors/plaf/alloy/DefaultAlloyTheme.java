// Stand-in for the Alloy look and feel (com.incors.plaf.alloy.DefaultAlloyTheme): the plain Metal colours.
package com.incors.plaf.alloy;

public class DefaultAlloyTheme extends AlloyTheme {

    public String getName() {
        return "Alloy Default";
    }
}
