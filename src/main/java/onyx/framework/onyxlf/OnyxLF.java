/*
 * Defines a Swing look and feel on top of BasicLookAndFeel. It swaps in its own UI delegate
 * classes for ten component types, maps the standard system color keys to live AWT SystemColor
 * values, and adds a fixed palette of colors, insets and sizes under per-component keys.
 * BasicLookAndFeel.getDefaults calls initClassDefaults, initSystemColorDefaults and
 * initComponentDefaults in that order on one UIDefaults table, so a later step can read what an
 * earlier one stored. Delegates such as OnyxLFButtonUI and OnyxLFCheckBoxUI read the palette back
 * through UIManager using their property prefix, for example Button.gradientTopNormal.
 */
package onyx.framework.onyxlf;

import java.awt.Color;
import java.awt.SystemColor;
import java.io.Serializable;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Onyx Look & Feel
 */
public class OnyxLF
        extends BasicLookAndFeel
        implements Serializable
{

    /**
     * An explicit serial ID keeps the value from being recomputed, and so changing, whenever the
     * class's members change.
     */
    private static final long serialVersionUID = -3181923808443402912L;

    public OnyxLF()
    {
        super();
    }

    public String getDescription()
    {
        return "Onyx Look and Feel";
    }

    public String getID()
    {
        return "OnyxLF";
    }

    public String getName()
    {
        return "Onyx Look and Feel";
    }

    public boolean isNativeLookAndFeel()
    {
        return false;
    }

    public boolean isSupportedLookAndFeel()
    {
        return true;
    }

    protected void initClassDefaults(UIDefaults table)
    {
        // Must come first: the calls below overwrite entries the superclass has just stored. Any
        // ID whose Onyx class cannot be loaded keeps its Basic delegate.
        super.initClassDefaults(table);
        
        putDefault(table, "ButtonUI");
        putDefault(table, "CheckBoxUI");
        putDefault(table, "ComboBoxUI");
        putDefault(table, "FileChooserUI");
        putDefault(table, "RadioButtonUI");
        putDefault(table, "ScrollBarUI");
        putDefault(table, "SliderUI");
        putDefault(table, "SpinnerUI");
        putDefault(table, "TabbedPaneUI");
        putDefault(table, "ToolBarUI");
    }
    
    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path)
    {
        URL imgURL;
        // Class.getResource resolves a path without a leading slash against this class's package,
        // so "icons/x.png" is looked up as onyx/framework/onyxlf/icons/x.png on the class path. A
        // missing resource is reported on stderr and the caller gets null.
        if ((imgURL = OnyxLF.class.getResource(path)) != null)
            return new ImageIcon(imgURL);
        System.err.println("Couldn't find file: " + path);
        return null;
    }

    protected void initSystemColorDefaults(UIDefaults table)
    {
        // Alternating key and value pairs; the array length must stay even, or the loop below
        // reads past the end. The values are the live SystemColor objects, so these keys follow
        // the desktop's current colors rather than fixed RGB values.
        Object[] colors = {
            "desktop", SystemColor.desktop,
            "activeCaption", SystemColor.activeCaption,
            "activeCaptionText", SystemColor.activeCaptionText,
            "activeCaptionBorder", SystemColor.activeCaptionBorder,
            "inactiveCaption", SystemColor.activeCaption,
            "inactiveCaptionText", SystemColor.inactiveCaptionText,
            "inactiveCaptionBorder", SystemColor.inactiveCaptionBorder,
            "window", SystemColor.window,
            "windowBorder", SystemColor.windowBorder,
            "windowText", SystemColor.windowText,
            "menu", SystemColor.menu,
            "menuText", SystemColor.menuText,
            "text", SystemColor.text,
            "textText", SystemColor.textText,
            "textHighlight", SystemColor.textHighlight,
            "textHighlightText", SystemColor.textHighlightText,
            "textInactiveText", SystemColor.textInactiveText,
            "control", SystemColor.control,
            "controlText", SystemColor.controlText,
            "controlHighlight", SystemColor.controlHighlight,
            "controlLtHighlight", SystemColor.controlLtHighlight,
            "controlShadow", SystemColor.controlShadow,
            "controlDkShadow", SystemColor.controlDkShadow,
            "scrollbar", SystemColor.scrollbar,
            "info", SystemColor.info,
            "infoText", SystemColor.infoText };
        // Steps by two: colors[i] is the key and colors[i + 1] its value, e.g. i = 0 stores
        // desktop mapped to SystemColor.desktop.
        for (int i = 0; i < colors.length; i += 2)
            table.put(colors[i], colors[i + 1]);
    }

    /**
     * Register the colors, icons, etc. into the default table.
     */
    protected void initComponentDefaults(UIDefaults table)
    {
        // let superclass do most of the work
        super.initComponentDefaults(table);
        Object[] objs = null;
        // Every color is a ColorUIResource so Swing treats it as a look-and-feel value. Components
        // holding it are given the new value when the look and feel changes, while colors an
        // application set itself are left in place.
        ColorUIResource topBackgroundColor = new ColorUIResource(103, 132, 171);
        ColorUIResource black = new ColorUIResource(Color.black);
        ColorUIResource white = new ColorUIResource(Color.white);
        ColorUIResource hilight = new ColorUIResource(224, 224, 224);
        ColorUIResource foreground = new ColorUIResource(0,0,0);
        ColorUIResource background = new ColorUIResource(239,239,224);
        ColorUIResource bottomGradient = new ColorUIResource(216,215,197);
        ColorUIResource scrollGradientDark = new ColorUIResource(228,227,212);
        ColorUIResource scrollGradientLight = new ColorUIResource(247,246,240);
        ColorUIResource thumbDarkGradient = new ColorUIResource(125, 153, 193);
        ColorUIResource thumbLightGradient = new ColorUIResource(161, 187, 225);
        ColorUIResource thumbAccentLine = new ColorUIResource(133, 156, 187);
        ColorUIResource thumbAccentShadow = new ColorUIResource(182, 202, 228);
        ColorUIResource thumbControlShadow = new ColorUIResource(91,90,73);
        ColorUIResource disabledText = new ColorUIResource(148,145,107);
        ColorUIResource enabledBackground = new ColorUIResource(235,234,228);
        // Combo box and radio button borders share this one color object, the scroll thumb control
        // shadow (91, 90, 73).
        ColorUIResource enabledBorder = thumbControlShadow;
        // shared UI objects
        UIDefaults.ProxyLazyValue buttonBorderValue = new UIDefaults.ProxyLazyValue(
                "onyx.framework.onyxlf.BasicBorders", "getButtonBorder");
        // Button.border is a ProxyLazyValue: the table holds only a class name and a method name.
        // The border is built by reflectively calling the static getButtonBorder on
        // onyx.framework.onyxlf.BasicBorders the first time the key is read. SplitPane.shadow
        // copies controlShadow, which initSystemColorDefaults has already set to
        // SystemColor.controlShadow. The Integers are boxed because the table stores objects;
        // UIManager.getInt unboxes them in the delegates.
        objs = new Object[] {
            "Button.enabledBorderColor", thumbControlShadow,
            "Button.disabledBorderColor", disabledText,
            "Button.defaultButtonBorder", topBackgroundColor,
            "Button.border", buttonBorderValue,
            "Button.background", background,
            "Button.toolBarBackground", topBackgroundColor,
            "Button.textIconGap", new Integer(4),
            "Button.textShiftOffset", new Integer(1),
            "Button.margin", new InsetsUIResource(4, 6, 4, 6),
            "Button.dashedRectGapX", new Integer(5),
            "Button.dashedRectGapY", new Integer(4),
            "Button.dashedRectGapWidth", new Integer(10),
            "Button.dashedRectGapHeight", new Integer(8),
            "Button.focus", black,
            "Button.gradientTopNormal", white,
            "Button.gradientBottomNormal", bottomGradient,
            "Button.gradientTopPressed", hilight,
            "Button.gradientBottomPressed", topBackgroundColor,
            "CheckBox.background", background,
            "CheckBox.foreground", foreground,
            "CheckBox.enabledBackground", enabledBackground,
            "CheckBox.disabledText", disabledText,
            "CheckBox.enabledBorderColor", thumbControlShadow,
            "CheckBox.checkColor", topBackgroundColor,
            "ComboBox.background", white,
            "ComboBox.foreground", foreground,
            "ComboBox.enabledBorderColor", enabledBorder,
            "ComboBox.editColor", white,
            "ComboBox.gradientTopNormal", white,
            "ComboBox.gradientBottomNormal", bottomGradient,
            "MenuBar.background", background,
            "MenuBar.foreground", foreground,
            "Menu.background", background,
            "Menu.foreground", foreground,
            "Menu.selectionBackground", topBackgroundColor,
            "Menu.selectionForeground", white,
            "Menu.acceleratorSelectionForeground", topBackgroundColor,
            "MenuItem.background", background,
            "MenuItem.foreground", foreground,
            "MenuItem.selectionBackground", topBackgroundColor,
            "MenuItem.selectionForeground", white,
            "MenuItem.acceleratorSelectionForeground", topBackgroundColor,
            "MenuItem.margin", new InsetsUIResource(2, 2, 2, 2),
            "Panel.background", background,
            "Panel.foreground", foreground,
            "RadioButton.foreground", foreground,
            "RadioButton.background", background,
            "RadioButton.enabledBackground", enabledBackground,
            "RadioButton.disabledText", disabledText,
            "RadioButton.enabledBorderColor", enabledBorder,
            "RadioButton.buttonColor", topBackgroundColor,
            // scroll bar, slider
            "Scroll.trackGradientLight", scrollGradientLight,
            "Scroll.trackGradientDark", scrollGradientDark,
            "Scroll.thumbGradientLight", thumbLightGradient,
            "Scroll.thumbGradientDark", thumbDarkGradient,
            "Scroll.accentLine", thumbAccentLine,
            "Scroll.accentShadow", thumbAccentShadow,
            "Scroll.border", thumbControlShadow,
            "Slider.background", background,
            "Slider.thumbGradientDark", thumbDarkGradient,
            "Slider.thumbGradientLight", thumbLightGradient,
            "Slider.trackGradientDark", scrollGradientDark,
            "Slider.trackGradientLight", scrollGradientLight,
            "Slider.accentLine", thumbAccentLine,
            "Slider.accentShadow", thumbAccentShadow,
            "SplitPane.background", background,
            "SplitPane.highlight", foreground,
            "SplitPane.shadow", table.get("controlShadow"),
            "SplitPane.dividerSize", new Integer(3),
            "TabbedPane.background", background,
            "TabbedPane.gradientLight", scrollGradientLight,
            "TabbedPane.gradientDark", scrollGradientDark,
            "TabbedPane.border", thumbControlShadow,
            "TextArea.margin", new InsetsUIResource(8, 8, 8, 8),
            "ToolBar.background", topBackgroundColor,
            "ToolBar.enabledBorderColor", thumbControlShadow,
            "ToolBar.disabledBorderColor", disabledText
        };
        // putDefaults walks the same key and value alternation and replaces any entry the
        // superclass stored under the same key, e.g. Button.margin.
        table.putDefaults(objs);
    }
    
    /**
     * Builds the delegate class name from the suffix, e.g. "ButtonUI" gives
     * onyx.framework.onyxlf.OnyxLFButtonUI, and loads the class before touching the table, so a
     * failed load leaves both entries unchanged. The first put maps the UI class ID to the class
     * name, which UIManager uses to choose a delegate. The second stores the loaded Class under
     * that name, where UIDefaults.getUIClass looks before asking a class loader.
     */
    protected void putDefault(UIDefaults table, String suffix)
    {
        try
        {
            String name = "onyx.framework.onyxlf.OnyxLF" + suffix;
            Class cl = Class.forName(name);
            table.put(suffix, name);
            table.put(name, cl);
        }
        catch(Exception ex)
        {
            // A failure such as ClassNotFoundException is only printed; the look and feel still
            // installs, with the Basic delegate for that ID.
            ex.printStackTrace();
        }        
    }
    
}
