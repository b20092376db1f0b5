/*
 * Radio buttons are drawn here as painted circles instead of icon images. A single shared UI
 * instance reads its colours once from UIManager under the "RadioButton." prefix. For each paint
 * it lays out icon and text with SwingUtilities.layoutCompoundLabel, draws an outer circle, adds
 * an inner dot when the button is selected, and then paints the text and a dashed focus rectangle.
 * The button's icon, or the default one, is never painted; it only sets the size of the circle
 * area through the layout. The static scratch rectangles are shared by every button using this UI.
 */
package onyx.framework.onyxlf;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicToggleButtonUI;
import javax.swing.text.View;

public class OnyxLFRadioButtonUI extends BasicToggleButtonUI {

    // The single instance of this class
    private final static OnyxLFRadioButtonUI radioButtonUI = new OnyxLFRadioButtonUI();

    // default icon for this component
    protected Icon icon;

    // default foreground and background colours for this component
    protected Color enabledBackground, disabledText, enabledBorder, buttonColor, 
                    background, foreground;

    // boolean variable which says whether the default colours for this component were set or not
    private boolean defaults_initialized = false;

    private static final String propertyPrefix = "RadioButton" + ".";

    private static Dimension size = new Dimension();

    private static Rectangle viewRect = new Rectangle();

    private static Rectangle iconRect = new Rectangle();

    private static Rectangle textRect = new Rectangle();

    private static Rectangle prefViewRect = new Rectangle();

    private static Rectangle prefIconRect = new Rectangle(); 

    private static Rectangle prefTextRect = new Rectangle();

    private static Insets prefInsets = new Insets(0, 0, 0, 0);

    /**
     * Returns the shared instance of <code>OnyxLFRadioButtonUI</code>.
     * 
     * @param component JComponent
     * 
     * @return javax.swing.plaf.ComponentUI
     */
    public static ComponentUI createUI(JComponent component) {
	// Every button receives this same instance, so the icon and colour fields act as shared state,
	// not per-button state.
	return radioButtonUI;
    } // end method createUI

    /**
     * Returns the prefix used for the UIManager keys of this component
     * 
     * @return String
     */
    protected String getPropertyPrefix() {
	return propertyPrefix;
    }

    /**
     * Sets the defaults UI components and reads the icon and colours used by this class.
     * 
     * @param abstractButton AbstractButton
     */
    protected void installDefaults(AbstractButton abstractButton) {
	super.installDefaults(abstractButton);

	// Because the instance is shared, only the first install reads UIManager; later installs reuse
	// the values until uninstallDefaults clears the flag.
	if (!defaults_initialized) {

	    // Used to obtain the default icon set for the UI package
	    icon = UIManager.getIcon(getPropertyPrefix() + "icon");

	    // get the default colours for this component from the UIManager
	    enabledBackground = UIManager.getColor(getPropertyPrefix() + "enabledBackground");
	    disabledText = UIManager.getColor(getPropertyPrefix() + "disabledText");
	    enabledBorder = UIManager.getColor (getPropertyPrefix() + "enabledBorderColor");
	    buttonColor = UIManager.getColor (getPropertyPrefix() + "buttonColor");
	    background = UIManager.getColor (getPropertyPrefix() + "background");
	    foreground = UIManager.getColor (getPropertyPrefix() + "foreground");

	    defaults_initialized = true;
	}

    } // end method installDefaults

    
    protected void uninstallDefaults(AbstractButton abstractButton) {
        super.uninstallDefaults(abstractButton);
        // Clearing the flag makes the next installDefaults read the icon and colours from
        // UIManager again.
        defaults_initialized = false;
   	}

    public Icon getDefaultIcon() {
	return icon;
    }

    //Paints the entire UI(radio button icon and the text) for this component
    public synchronized void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();
	
		// Use the component's font for measuring and drawing the text
		g.setFont(c.getFont());
		FontMetrics fm = g.getFontMetrics();
	
		// size and the rectangles are static and reused on every call; paint is synchronized so
		// two paints cannot overwrite each other's layout.
		size = b.getSize(size);
		viewRect.y = 0;
		viewRect.x = 0;
		viewRect.width = size.width ;
		viewRect.height = size.height;
		// The rectangles are zeroed so leftover values from the previous button do not leak into
		// the layout.
		iconRect.x = textRect.x = iconRect.y = textRect.y = 0;
		iconRect.width = iconRect.height = textRect.width = textRect.height = 0;
	
		Icon m_icon = b.getIcon();
	
		// Without a button icon, the UIManager default icon decides the circle size; if that is
		// null too, iconRect stays empty and no circle shows.
		if (m_icon == null) {
		    m_icon = getDefaultIcon();
	    }
	
		// layout the text and the icon
		String text = SwingUtilities.layoutCompoundLabel(c, fm, b.getText(), m_icon, b.getVerticalAlignment(), b.getHorizontalAlignment(),
			b.getVerticalTextPosition(), b.getHorizontalTextPosition(), viewRect, iconRect, textRect, b.getText() == null ? 0 : b
				.getIconTextGap());
	
		if (c.isOpaque()) {
		    g.setColor(background);
		    g.fillRect(0, 0, size.width, size.height);
		}
	
		// Draw the radio button circle
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setStroke(new BasicStroke(1f));
	
		if (model.isEnabled()) {
		    g2d.setColor(enabledBackground);
		    // Width and height minus one keep the one-pixel outline inside iconRect; a 13x13
		    // iconRect gives a circle 12 pixels across.
		    g2d.fillOval(iconRect.x, iconRect.y, iconRect.width-1, iconRect.height-1);
		    g2d.setColor(enabledBorder);
		    g2d.drawOval(iconRect.x, iconRect.y, iconRect.width-1, iconRect.height-1);

		    if (model.isSelected()) {
			    // The dot is inset by 3 and shrunk by 5, then drawn one pixel smaller again; a
			    // 13x13 iconRect gives a 7x7 dot starting 3 pixels in.
			    iconRect.x += 3;
			    iconRect.y += 3;
			    iconRect.width -= 5;
			    iconRect.height -= 5;
			    g2d.setColor(buttonColor);
			    g2d.fillOval(iconRect.x, iconRect.y, iconRect.width-1, iconRect.height-1);
			    
		        // The clip keeps the 2-pixel highlight stroke near the dot's upper left from
		        // spilling outside the dot; the clip is then cleared before the text is drawn.
		        Shape clip = new Ellipse2D.Double(iconRect.x, iconRect.y, iconRect.width-1, iconRect.height-1);
		        g2d.clip(clip);
				g2d.setColor(new Color(158,177,204));
			    g2d.setStroke(new BasicStroke(2f));
			    g2d.drawOval(iconRect.x+2, iconRect.y+2, 1, 1);
			    g2d.setClip(null);
		    }
		}else {
		    // A disabled button gets a background-coloured circle with a disabledText outline, and
		    // its selected dot has no highlight.
		    g2d.setColor(background);
		    g2d.fillOval(iconRect.x, iconRect.y, iconRect.width-1, iconRect.height-1);
		    g2d.setColor(disabledText);
		    g2d.drawOval(iconRect.x, iconRect.y, iconRect.width-1, iconRect.height-1);
		    
		    if (model.isSelected()) {
			    iconRect.x += 3;
				iconRect.y += 3;
				iconRect.width -= 5;
				iconRect.height -= 5;
			    g2d.setColor(disabledText);
			    g2d.fillOval(iconRect.x, iconRect.y, iconRect.width-1, iconRect.height-1);
		   }
		}
	
		// Antialiasing is on only for the circles and is switched off before the text and focus
		// rectangle are drawn.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	
		if (text != null) {
		    View v = (View) c.getClientProperty(BasicHTML.propertyKey);
	
		    // HTML text is painted by its View, and the early return means HTML labels never get a
		    // focus rectangle.
		    if (v != null) {
			    v.paint(g, textRect);
			    return;
		    }else {
				paintText(g, b, textRect, text);
			
				// The focus rectangle is skipped when the text area is empty, so an icon-only
				// button shows no focus mark.
				if (b.hasFocus() && b.isFocusPainted() && textRect.width > 0 && textRect.height > 0) {
				    paintFocus(g, textRect, size);
			    }
		    }
		}
    } // end method paint

    protected void paintFocus(Graphics g, Rectangle textRect, Dimension size) {
	g.setColor(foreground);
	// The dashed box extends 2 pixels left and right and 1 above and below the text; text at
	// (20,2) sized 40x15 gives a box at (18,1) sized 44x17.
	BasicGraphicsUtils.drawDashedRect(g, textRect.x-2, textRect.y-1, textRect.width+4, textRect.height+2);
    }

    public Dimension getPreferredSize(JComponent c) {
		// A null result makes JComponent fall back to the container's layout manager when the
		// button holds child components.
		if (c.getComponentCount() > 0) {
		    return null;
		}
	
		AbstractButton b = (AbstractButton) c;
		String text = b.getText();
	
		Icon buttonIcon = b.getIcon();
	
		if (buttonIcon == null) {
		    buttonIcon = getDefaultIcon();
		}

		Font font = b.getFont();
		// A throwaway Canvas supplies FontMetrics, so the size can be measured without a Graphics.
		FontMetrics fm = new Canvas().getFontMetrics(font);
	
		prefViewRect.y = 0;
		prefViewRect.x = 0;
		// Very large view bounds keep layoutCompoundLabel from clipping or shortening the text
		// while measuring.
		prefViewRect.width = Short.MAX_VALUE;
		prefViewRect.height = Short.MAX_VALUE;
		prefIconRect.x = prefTextRect.x = prefIconRect.y = prefTextRect.y = 0;
		prefIconRect.width = prefIconRect.height = prefTextRect.width = prefTextRect.height = 0;
		SwingUtilities.layoutCompoundLabel(c, fm, text, buttonIcon, b.getVerticalAlignment(), b.getHorizontalAlignment(), b
			.getVerticalTextPosition(), b.getHorizontalTextPosition(), prefViewRect, prefIconRect, prefTextRect, text == null ? 0
			: b.getIconTextGap());
		// The preferred size is the union of the icon and text boxes; an icon at x=0 of width 13
		// and text at x=17 of width 40 give a width of 57.
		int x1 = Math.min(prefIconRect.x, prefTextRect.x);
		int x2 = Math.max(prefIconRect.x + prefIconRect.width, prefTextRect.x + prefTextRect.width);
		int y1 = Math.min(prefIconRect.y, prefTextRect.y);
		int y2 = Math.max(prefIconRect.y + prefIconRect.height, prefTextRect.y + prefTextRect.height);
		int width = x2 - x1;
		int height = y2 - y1;
		// Passing prefInsets lets getInsets fill the existing static object instead of allocating
		// a new one.
		prefInsets = b.getInsets(prefInsets);
		width += prefInsets.left + prefInsets.right;
		height += prefInsets.top + prefInsets.bottom;
	
		return new Dimension(width, height);
    } // end method getPreferredSize

}
