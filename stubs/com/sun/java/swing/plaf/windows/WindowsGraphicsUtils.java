// Stand-in for the Windows-only JDK class com.sun.java.swing.plaf.windows.WindowsGraphicsUtils (absent from the Linux JDK).
package com.sun.java.swing.plaf.windows;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class WindowsGraphicsUtils {

    /** Paints a button's text (with its mnemonic underlined), shifted by textShiftOffset; greyed when disabled. */
    public static void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text, int textShiftOffset) {
        FontMetrics fm = g.getFontMetrics(b.getFont());
        ButtonModel model = b.getModel();
        int mnemonicIndex = b.getDisplayedMnemonicIndex();
        int x = textRect.x + textShiftOffset;
        int y = textRect.y + fm.getAscent() + textShiftOffset;
        Color color;
        if (model.isEnabled()) {
            color = b.getForeground();
        } else {
            color = UIManager.getColor("Button.disabledForeground");
            if (color == null) {
                color = b.getBackground().darker();
            }
        }
        g.setColor(color);
        g.setFont(b.getFont());
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemonicIndex, x, y);
    }
}
