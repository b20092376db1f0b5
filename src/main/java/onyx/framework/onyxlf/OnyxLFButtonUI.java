/*
 * Paints buttons with a flat background plus a rounded vertical gradient, one color pair at rest
 * and another while pressed, on top of the Basic button painting. One shared delegate serves every
 * button, so the colors and focus gaps are read from UIManager once, on the first installDefaults
 * after creation or after an uninstall, and then reused by all buttons. paint fills the resting
 * gradient first. BasicButtonUI.paint then calls paintButtonPressed when the model is armed and
 * pressed, which repaints the area with the pressed gradient before text and focus are drawn.
 */
package onyx.framework.onyxlf;

import com.sun.java.swing.plaf.windows.WindowsButtonListener;
import com.sun.java.swing.plaf.windows.WindowsGraphicsUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * An implementation of BasicButtonUI that paints a rounded gradient
 * background depending on whether the button is pressed.
 */
public class OnyxLFButtonUI
    extends BasicButtonUI
{
    // Single instance shared by all buttons
    private static final OnyxLFButtonUI windowsButtonUI = new OnyxLFButtonUI();

    protected int dashedRectGapX;
    protected int dashedRectGapY;
    protected int dashedRectGapWidth;
    protected int dashedRectGapHeight;
    
    protected int roundness = 6;

    protected Color focusColor;
    
    // Colors for button in its normal state
    protected Color gradientTopNormal;
    protected Color gradientBottomNormal;

    // Colors for button when the mouse is pressed over the button
    protected Color gradientTopPressed;
    protected Color gradientBottomPressed;

    // Colors for button background
    protected Color backgroundColor;
    protected Color toolBarBackground;
    
    protected Color defaultButtonBorder;
    protected Color topColor;
    protected Color bottomColor;

    /**
     * Shared by all buttons because the delegate is a singleton: once it is true, later installs
     * skip the UIManager reads.
     */
    private boolean defaults_initialized = false;

    public static ComponentUI createUI(JComponent c)
    {
    	// Returns the same instance for every component, so per-button data must come from the
    	// button itself, never from fields here.
    	return windowsButtonUI;
    }

    protected BasicButtonListener createButtonListener(AbstractButton b)
    {
    	// Uses the Windows look and feel's listener class from the JDK's internal com.sun package
    	// in place of the Basic listener.
    	return new WindowsButtonListener(b);
    }

    protected void installDefaults(AbstractButton b)
    {
        super.installDefaults(b);
        
        if (!defaults_initialized)
        {
        	// BasicButtonUI's getPropertyPrefix returns "Button.", so these reads pick up the keys
        	// OnyxLF registers, e.g. Button.gradientTopPressed.
        	String pp = getPropertyPrefix();

        	dashedRectGapX = UIManager.getInt(pp + "dashedRectGapX");
        	dashedRectGapY = UIManager.getInt(pp + "dashedRectGapY");
        	dashedRectGapWidth = UIManager.getInt(pp + "dashedRectGapWidth");
        	dashedRectGapHeight = UIManager.getInt(pp + "dashedRectGapHeight");

        	focusColor = UIManager.getColor(pp + "focus");
        	gradientTopNormal = UIManager.getColor(pp + "gradientTopNormal");
	        gradientBottomNormal = UIManager.getColor(pp + "gradientBottomNormal");
	        gradientTopPressed = UIManager.getColor(pp + "gradientTopPressed");
	        gradientBottomPressed = UIManager.getColor(pp + "gradientBottomPressed");
	        backgroundColor = UIManager.getColor(pp + "background");
	        toolBarBackground = UIManager.getColor(pp + "toolBarBackground");
	        defaultButtonBorder = UIManager.getColor(pp + "defaultButtonBorder");
        	defaults_initialized = true;
        	
        	topColor = gradientTopNormal;
        	bottomColor = gradientBottomNormal;
        }
    }

    protected void uninstallDefaults(AbstractButton b)
    {
    	super.uninstallDefaults(b);
        // Clearing the flag makes the next installed button re-read UIManager, which picks up a
        // changed palette.
        defaults_initialized = false;
    }

	public void paint(Graphics g, JComponent c)
	{
		AbstractButton b = (AbstractButton) c;

        // Drawn before super.paint so that the pressed gradient and the text land on top of it.
        fillContentArea(g, b, gradientTopNormal, gradientBottomNormal);
        
        super.paint(g, c);
	}
	
	protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text)
	{
	    WindowsGraphicsUtils.paintText(g, b, textRect, text, getTextShiftOffset());
	}

	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
	{
	    // No dashed focus rectangle inside tool bars, scroll bars and spinners
	    if ((b.getParent() instanceof JToolBar) || (b.getParent() instanceof JScrollBar) || (b.getParent() instanceof JSpinner))
	        return;
	    
		int width = b.getWidth();
		int height = b.getHeight();
		g.setColor(focusColor);
		// With the registered gaps 5, 4, 10 and 8, a 75 x 25 button gets a dashed rectangle at (5,
		// 4) sized 65 x 17. That leaves 5 px at the left and right and 4 px at the top and bottom.
		BasicGraphicsUtils.drawDashedRect(g, dashedRectGapX, dashedRectGapY, width - dashedRectGapWidth, height - dashedRectGapHeight);
	}

	protected void paintButtonPressed(Graphics g, AbstractButton b)
	{
		// Sets the shift to Button.textShiftOffset (1), so paintText moves the label while the
		// button is pressed.
		setTextShiftOffset();
		fillContentArea(g, b, gradientTopPressed, gradientBottomPressed);
	}

	/**
	 * The flat fill covers the whole bounds first, so the corners outside the rounded gradient
	 * (arc 6) show the tool bar or normal background; a disabled button gets only this flat fill.
	 * Nothing is painted when content-area filling is off. b must be a JButton, or the cast below
	 * fails.
	 */
	protected void fillContentArea(Graphics g, AbstractButton b, Color topColor, Color bottomColor)
	{
		ButtonModel model = b.getModel();
		boolean armed, pressed, isDefault;

		pressed = model.isPressed();
	    armed = model.isArmed();
		isDefault = ((JButton) b).isDefaultCapable() ? ((JButton) b).isDefaultButton() : false;
	    
        if (b.isContentAreaFilled())
        {
			Dimension size = b.getSize();

			Graphics2D g2D = (Graphics2D) g;

            if (b.getParent() instanceof JToolBar)
            {
                g2D.setColor(toolBarBackground);
            }
            else
            {
                g2D.setColor(backgroundColor);
            }
            
            g2D.fillRect(0, 0, size.width, size.height);
			
			if (model.isEnabled())
			{
				g2D.setPaint(new GradientPaint(0, 0, topColor, 0, size.height, bottomColor));
				g2D.fillRoundRect(0, 0, size.width, size.height, roundness, roundness);
			}
        }
	}
	
	/**
	 * Makes the preferred width and height odd when focus is painted.
	 */
	public Dimension getPreferredSize(JComponent c)
	{
		Dimension d = super.getPreferredSize(c);
		
		AbstractButton b = (AbstractButton) c;
		
        if ( b.isFocusPainted() ) 
        {
			// e.g. a preferred size of 74 x 24 becomes 75 x 25, while odd values stay as they are.
			if ( (d.width % 2) == 0 )
            {
				d.width += 1;
			}
			
			if ( (d.height % 2) == 0 )
            {
				d.height += 1;
			}
		}

        return d;
	}

}
