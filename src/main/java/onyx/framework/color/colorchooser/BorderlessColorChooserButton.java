package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.color.colorspace.OnxColor;

/**
 * The BorderlessColorChooserButton class allows a color and a current color value
 * to be selected via a Onyx Color Chooser. IT is an alternative to the colorbutton class.
 * It does not appear like a button at all (no borders). It simply shows which color value
 * is selected and has a name next to it like a checkbox. Clicking the color box
 * will bring up the color chooser.
 */
public class BorderlessColorChooserButton extends JPanel {

    private static final long serialVersionUID = 6874273704986744473L;

    //Color to display
    Color color;
    //Name of the button
    private JLabel label;
    //The color panel
    ColorPanel colorPanel;
    //The Onyx Color chooser class.
    OnxColorChooser occ;
    //The collection of action listeners
    Collection<ActionListener> actionListeners;
    // the owner's current color, can be null if there's a problem w/ initialization. 
    // Never make this final. 
    OnxColor currColor;

    /**
     * Creates a new borderless color chooser button.
     * @param name Name of the button
     * @param defaultColor The default color to display
     * @param useAlpha Whether we need alpha support or not in the mixing color chooser and the hsv chooser.
     */
    public BorderlessColorChooserButton(String name, Color defaultColor, boolean useAlpha) {
    	this(name, defaultColor, 20, useAlpha);
    }
    
    public BorderlessColorChooserButton(String name, Color defaultColor, int colorBoxSize, boolean useAlpha) {
    	// The shorter constructors always pass restrictToGrayScale as false, a null color space, no
    	// spot restriction and the default panels.
    	this(name, defaultColor, colorBoxSize, false, null, false, useAlpha, null);
    }
    
    /**
     * Creates a new borderless color chooser button.
     * @param name Name of the button
     * @param defaultColor The default color to display.
     * @param colorBoxSize Size of the color box next to the button.
     * @param restrictToGrayScale If this is set to true, then only the grayscale spotcolor
     * 		can be set, and only grayscale colors can be chosen in the color chooser.
     * @param colorSpace Colorspace to use when choosing a color for this property. You can use null here to use sRGB 
     * @param restrictToSpots Whether to restrict the usable colors only to spotcolors
     * @param usesAlpha Whether this property is using an alpha value or not
     * @param panels If null is passed, the defaults will be used. If a collection is passed, these will be
     * 		the only panels in the chooser.
     */
    public BorderlessColorChooserButton(String name, Color defaultColor, int colorBoxSize,  
    		boolean restrictToGrayScale, ColorSpace colorSpace, boolean restrictToSpots, boolean usesAlpha,
			Collection<OnxColorChooser.IOnxColorChooserPanel> panels) {
        
        // This is set before the panel is built because ColorPanel paints this field.
        color = defaultColor;
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setBorder(BorderFactory.createEmptyBorder());
        label = new JLabel(name);

        colorPanel = new ColorPanel(colorBoxSize);
        colorPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
            	
            	// Clicks are ignored while the box is disabled. setEnabled keeps this flag in step
            	// with the button.
            	if (!colorPanel.isEnabled()) { return; }
            	
            	occ.showTheDialog();
            	OnxColor c = occ.getColor();
            	// Listeners fire only when the chooser returns a non-null color that differs from
            	// the current one.
            	if (c != null && !c.equals(currColor)
            			) {
            		currColor = c;
            		setColor(currColor);
	            	// The loop walks a copy, so a listener may add or remove listeners while being
	            	// notified.
	            	for (ActionListener al : actionListeners.toArray(new ActionListener[0])) {
	            		
	            		// Every event carries id 0 and an empty command. Listeners must read the
	            		// new color through getColor.
	            		al.actionPerformed(new ActionEvent(BorderlessColorChooserButton.this, 0, ""));
	            		
	            	}
            	}
            }
        });
        this.add(colorPanel);
        this.add(Box.createHorizontalStrut(5));
        this.add(label);
        occ = new OnxColorChooser(this, defaultColor, "", restrictToGrayScale, 
    			colorSpace, restrictToSpots, usesAlpha, panels);
        // currColor starts as the chooser's initial color, so the first click compares against it.
        currColor = occ.getColor();
        setColor(currColor);
        // A synchronized list is used, and a listener is never added twice.
        actionListeners = Collections.synchronizedCollection(new LinkedList<ActionListener>());

    }

    /**
     * Sets the current color for the colorchooserbutton to a specific color. Not used to set it up; just afterwards.
     * @param inputColor Color to be shown.
     */
   
    public void setColor(Color inputColor) {
        // The value is copied through packed ARGB, so alpha is kept but the color is converted to
        // sRGB. Only the displayed color changes; getColor still returns the last chosen color.
        color = new Color(inputColor.getRGB());
        this.repaint();
    }
    
    public OnxColor getColor() {
    	return currColor;
    }

    /**
     * Overrides set enabled to give a "grayed out" feel to look of the button.
     * @param enabled If true, then the button be enabled, else, it will be disabled.
     */
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);
        label.setEnabled(enabled);
        // The box must be disabled too, because the click handler checks the box rather than this
        // panel.
        colorPanel.setEnabled(enabled);
    }

    /**
     * Adds an ActionListener to the button.
     */
    public void addActionListener(ActionListener l) {
        if (l != null && !actionListeners.contains(l)) {
            actionListeners.add(l);
        }
    }

    /**
     * Removes an Actionlistener to the button.
     */
    public void removeActionListener(ActionListener l) {
        if (l != null && actionListeners.contains(l)) {
            actionListeners.remove(l);
        }
    }

    static public void main(String argv[]) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        BorderlessColorChooserButton fcb = new BorderlessColorChooserButton("Font Color", Color.BLUE, true);
        panel.add(fcb);

        BorderlessColorChooserButton mcb = new BorderlessColorChooserButton("Background", new Color(0, 124, 56, 128), 20, true);
        panel.add(mcb);
        
        BorderlessColorChooserButton pcb = new BorderlessColorChooserButton("Test 3", Color.YELLOW, 10, true);
        panel.add(pcb);
        
        frame.setContentPane(panel);
        frame.pack();
        frame.setVisible(true);

    }

    /**
     * A self contained class that paints a certain color in the middle of a border.
     */
    class ColorPanel extends JPanel {

        private static final long serialVersionUID = 6897804716261479504L;

        /**
         * The preferred, maximum and minimum sizes are all the same square, so BoxLayout never
         * stretches the box.
         */
        public ColorPanel(int setSize) {
            super();

            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            this.setBorder(BorderFactory.createLoweredBevelBorder());

            Dimension d = new Dimension(setSize, setSize);
            this.setPreferredSize(d);
            this.setMaximumSize(d);
            this.setMinimumSize(d);

        }

        public void paintComponent(Graphics g) {

        	// The whole area is filled, and the bevel border is painted over it afterwards.
        	g.setColor(this.isEnabled() ? color : Color.GRAY);
        	g.fillRect(0, 0, this.getWidth(), this.getHeight());

        }
    }

}
