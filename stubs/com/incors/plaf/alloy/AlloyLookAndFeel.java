// Stand-in for the Alloy look and feel (com.incors.plaf.alloy.AlloyLookAndFeel): the JDK's Metal look and feel with the theme set on it.
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final long serialVersionUID = 1L;

    private static final Properties PROPERTIES = new Properties();

    public static void setProperty(String key, String value) {
        PROPERTIES.setProperty(key, value);
    }

    /** Sets the theme used from the next installation of this look and feel on. */
    public void setTheme(AlloyTheme theme, boolean updateNow) {
        MetalLookAndFeel.setCurrentTheme(theme);
    }

    public String getName() {
        return "Alloy";
    }

    public String getID() {
        return "Alloy";
    }

    public String getDescription() {
        return "Alloy look and feel (Metal stand-in)";
    }

    protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        table.put("TreeUI", AlloyTreeUI.class.getName());
        table.put("TabbedPaneUI", AlloyTabbedPaneUI.class.getName());
    }
}
