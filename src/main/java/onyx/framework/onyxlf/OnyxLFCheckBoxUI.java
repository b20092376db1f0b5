/*
 * Paints check boxes by hand. It lays out the icon and text areas with
 * SwingUtilities.layoutCompoundLabel, draws a rounded box in place of the icon with a cross when
 * selected, then draws plain or HTML text and a dashed focus outline. One delegate instance and
 * one set of static scratch objects serve all check boxes, so paint resets them on every call and
 * depends on Swing painting from a single thread. The colors come from the CheckBox.* keys OnyxLF
 * registers and are read once per install cycle, as guarded by defaults_initialized.
 */
package onyx.framework.onyxlf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class OnyxLFCheckBoxUI
    extends BasicCheckBoxUI implements Serializable
{

    private static final long serialVersionUID = 5467835073926876678L;

	private static final OnyxLFCheckBoxUI m_buttonUI = new OnyxLFCheckBoxUI();

	protected Color enabledBackground;
	protected Color disabledText;
	protected Color enabledBorder;
	protected Color checkColor;
	protected Color background;
	protected Color foreground;

    protected int checkBoxWidth = 13;

    private boolean defaults_initialized = false;
    /**
     * Scratch objects reused by every paint to avoid allocation; they carry nothing between calls
     * because paint overwrites them first.
     */
    private static Dimension size = new Dimension();
    private static Rectangle viewRect = new Rectangle();
    private static Rectangle iconRect = new Rectangle();
    private static Rectangle textRect = new Rectangle();
    
	public static ComponentUI createUI(JComponent b)
	{
		// Every check box gets this one instance, so the color fields below are shared by all of
		// them.
		return m_buttonUI;
	}
	
	public void installUI(JComponent c)
	{
    	super.installUI(c);
    		    	
    	if (!defaults_initialized)
        {
        	// BasicCheckBoxUI's getPropertyPrefix returns "CheckBox.", so e.g. enabledBorderColor
        	// reads CheckBox.enabledBorderColor.
        	String pp = getPropertyPrefix();

        	enabledBackground = UIManager.getColor(pp + "enabledBackground");
	    	disabledText = UIManager.getColor(pp + "disabledText");	    	    
	        enabledBorder = UIManager.getColor(pp + "enabledBorderColor");
	        checkColor = UIManager.getColor(pp + "checkColor");
	        background = UIManager.getColor(pp + "background");
	        foreground = UIManager.getColor(pp + "foreground");

	        // Only the component installed while the flag is false gets this background; paint
	        // itself fills with the cached background field.
	        c.setBackground(background);            
        	defaults_initialized = true;
    	}
	}

	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);

    	// Lets the next install re-read the colors from UIManager.
    	defaults_initialized = false;
	}

    public void paint(Graphics g, JComponent c)
    {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
       
        g.setFont(c.getFont());
        FontMetrics fm = g.getFontMetrics();
       
        // getSize(size) fills the shared Dimension instead of allocating a new one.
        size = b.getSize(size);
          
        viewRect.y = 0; // x, y
        viewRect.x = 0;
        viewRect.width = size.width;  // width, height
        viewRect.height = size.height;    
       
        // Cleared because layoutCompoundLabel writes into these rectangles, and the previous paint
        // left iconRect shifted by the cross drawing.
        iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;
        textRect.x = textRect.y = textRect.width = textRect.height = 0;
          
        Icon altIcon = b.getIcon();
          
        // The icon only sizes and places iconRect, since the box is painted in its place below.
        // With no text the gap is 0, so the icon is not pushed aside for absent text. The returned
        // string may be clipped with an ellipsis to fit textRect.
        String text = SwingUtilities.layoutCompoundLabel(
            c, fm, b.getText(), 
            (altIcon != null) ? altIcon : getDefaultIcon(),
            b.getVerticalAlignment(),
            b.getHorizontalAlignment(),
            b.getVerticalTextPosition(),
            b.getHorizontalTextPosition(), viewRect, iconRect, textRect,
            (b.getText() == null)?0:b.getIconTextGap());
          
        if (c.isOpaque())
        {
            g.setColor(background);
            g.fillRect(0, 0, size.width, size.height);
        }
        
            Graphics2D g2D = (Graphics2D) g;
            // Antialiasing and a 1.3 px stroke smooth the rounded box outline.
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            g2D.setStroke(new BasicStroke(1.3f));
            
            if (model.isEnabled())
            {
                g2D.setColor(enabledBackground);
                // Width and height minus 1 keep the outline inside iconRect; arcs of 4 round the
                // corners.
                g2D.fillRoundRect(iconRect.x, iconRect.y, iconRect.width - 1, iconRect.height - 1, 4, 4);
                g2D.setColor(enabledBorder);
                g2D.drawRoundRect(iconRect.x, iconRect.y, iconRect.width - 1, iconRect.height - 1, 4, 4);
               
                if (model.isSelected())
                {
                    // draw a cross inside the box
                    iconRect.x += 3;
                    iconRect.y += 3;
                    // For a 13 x 13 icon area at (0, 0), the cross runs from (3, 3) to (9, 9) and
                    // from (3, 9) to (9, 3). iconRect is changed in place, and the next paint
                    // clears it again.
                    iconRect.width -= 7;
                    iconRect.height -= 7;
                    g2D.setStroke(new BasicStroke(1.8f));
                    g2D.setColor(checkColor);                    
                    g2D.drawLine(iconRect.x, iconRect.y, iconRect.x + iconRect.width, iconRect.y + iconRect.height);
                    g2D.drawLine(iconRect.x, iconRect.y + iconRect.height, iconRect.x + iconRect.width, iconRect.y);
                }
            }
            else
            {
                g2D.setColor(background);
                g2D.fillRoundRect(iconRect.x, iconRect.y, iconRect.width - 1, iconRect.height - 1, 4, 4);
                g2D.setColor(disabledText);
                g2D.drawRoundRect(iconRect.x, iconRect.y, iconRect.width - 1, iconRect.height - 1, 4, 4);
                if (model.isSelected())
                {
                    iconRect.x += 3;
                    iconRect.y += 3;
                    // Here the inset leaves a width of 8 for a 13 px box, so the grey cross runs
                    // from (3, 3) to (11, 11).
                    iconRect.width -= 5;
                    iconRect.height -= 5;
                    g2D.setStroke(new BasicStroke(1.8f));
                    g2D.setColor(disabledText);                    
                    g2D.drawLine(iconRect.x, iconRect.y, iconRect.x + iconRect.width, iconRect.y + iconRect.height);
                    g2D.drawLine(iconRect.x, iconRect.y + iconRect.height, iconRect.x + iconRect.width, iconRect.y);
                }
            }            
            // Turned off so that later drawing on this Graphics, such as the dashed focus
            // rectangle, is not antialiased.
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);

       if (text != null)
       {         
            // An HTML label keeps its rendered View as a client property; that View paints itself
            // and gets no focus outline here.
            View v = (View) c.getClientProperty(BasicHTML.propertyKey);          
            if (v != null)
            {
                v.paint(g, textRect);
            }
            else
            {
                paintText(g, b, textRect, text);
                // The outline is drawn only for a focused button that paints focus and has a
                // non-empty text area.
                if(b.hasFocus() && b.isFocusPainted() && textRect.width > 0 && textRect.height > 0)
                    paintFocus(g, textRect, size);
            }
	}
    }
       
    protected void paintFocus(Graphics g, Rectangle textRect, Dimension size)
    {
        g.setColor(foreground);
        // Outlines the text 2 px out on the left and right and 1 px above and below, e.g. text at
        // (20, 4) sized 40 x 14 gives a rectangle at (18, 3) sized 44 x 16.
        BasicGraphicsUtils.drawDashedRect(g, textRect.x - 2, textRect.y - 1, textRect.width + 4, textRect.height + 2);
    }       
}
