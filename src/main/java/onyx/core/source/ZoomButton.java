/*
 * Draws a round zoom button entirely by itself, with a radially shaded fill, a light outline and a
 * shadowed plus or minus sign. The constructor stores the colors and pins the size; paint reads
 * the button model on every repaint to choose normal, pressed or disabled shading and to shift the
 * sign when pressed.
 */
package onyx.core.source;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * 
 * Zoom button for source panel
 */
public class ZoomButton extends JButton {
    private static final long serialVersionUID = 821119363259609349L;
    
    /** Zoom In button */
    public static final int ZOOM_IN = 0;
    
    /** Zoom Out button */
    public static final int ZOOM_OUT = 1;
    
    /* Zoom Button type */
    private int zoomType;
    
    /* Draw color */
    private Color drawColor;
    
    /* Normal color */
    private Color normalColor;
    
    /* Border color */
    private Color borderColor;

    /**
     * Constructor of Zoom Button
     * @param zoomType ZOOM_IN or ZOOM_OUT
     * @param drawColor color of the plus or minus sign
     * @param normalColor base color of the button
     * @param borderColor border color
     */
    public ZoomButton(int zoomType, Color drawColor, Color normalColor, Color borderColor) {
        
        this.zoomType = zoomType;
        // setColors only stores the colors, so a change shows on the next paint.
        this.setColors(drawColor, normalColor, borderColor);
        
        // make the button paint itself
        setContentAreaFilled(false);
        
        // remove the border
        setBorder(null);
        
        // remove margin
        setMargin(new Insets(0, 0, 0, 0));
        
        // size the button
        Dimension buttonSize = new Dimension(25, 25);
        // Giving the same 25x25 size as size, preferred, maximum and minimum keeps layouts from
        // resizing the button, so width and height stay equal and the ovals in paint stay circles.
        this.setSize(buttonSize);
        this.setPreferredSize(buttonSize);
        this.setMaximumSize(buttonSize);
        this.setMinimumSize(buttonSize);
    }
    
    public void setColors(Color drawColor, Color normalColor, Color borderColor) {
        this.drawColor = drawColor;
        this.normalColor = normalColor;
        this.borderColor = borderColor;
    }

    /**
     * paints button
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        int dx = 0;
        int dy = 0;
        int w = this.getWidth(); 
        int h = this.getHeight(); 
        Color c2;
        // c3 is the outer ring and outline color and c2 the center color; pressing darkens the
        // center and moves the sign one pixel down and right.
        Color c3 = normalColor;
        
        ButtonModel bm = this.getModel();
        if (bm.isEnabled()) {
            if (bm.isPressed()) {
                c2 = normalColor.darker();
                dx = 1;
                dy = 1;
            } else {
                c2 = normalColor.brighter();
            }
        } else {
            // gui is disabled
            c3 = Color.GRAY;
            c2 = Color.GRAY;
        }
        
        int r2 = c2.getRed();
        int g2 = c2.getGreen();
        int b2 = c2.getBlue();
        int r3 = c3.getRed();
        int g3 = c3.getGreen();
        int b3 = c3.getBlue();
        double angle = 90;
        // For width 25: lines = 12 rings and inc = 90 / 12.5 = 7.2 degrees per ring.
        double inc = 90 / ((double) w / 2);
        int lines = w / 2;
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                   RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Each ring is inset by i on every side, so later, smaller ovals paint over the middle of
        // earlier ones. The ratio cos(angle) starts at cos 90 = 0, giving pure c3 at the edge, and
        // for width 25 reaches about cos 10.8 = 0.98 at the innermost ring, so the fill shades
        // toward c2 at the center.
        for (int i = 0; i < lines; i++) {
            // calculate the next color
            double ratio = Math.cos(Math.toRadians(angle));
            angle -= inc;
            Color col =  new Color(r3 + (int)(ratio * (r2 - r3)), 
                                   g3 + (int)(ratio * (g2 - g3)),
                                   b3 + (int)(ratio * (b2 - b3)));
            
            g2d.setColor(col);
            
            // fill the oval
            g2d.fillOval(i, i, w - (i * 2), h - (i * 2));
        }
        
        // draw the border
        g2d.setColor(c3.brighter());
        
        // Width and height minus one keep the outline inside the component bounds.
        g2d.drawOval(0, 0, w - 1, h - 1);
        
        // draw the plus or minus sign
        int xPos = w / 2;
        int yPos = h / 2;
        // For width 25: xPos = 12 and len = 6, so each bar of the sign spans 12 pixels around the
        // center.
        int len = (int)(xPos * 0.5);
        
        g2d.setStroke(new BasicStroke(2.0f));
        
        // draw + or - sign
        if (zoomType == ZOOM_IN) {
            // A half-transparent black copy drawn 2 pixels down and right acts as a shadow under
            // the sign drawn next in drawColor; a zoomType other than ZOOM_IN or ZOOM_OUT draws no
            // sign.
            g2d.setColor(new Color(0, 0, 0, 128));
            g2d.drawLine(xPos - len + 2 + dx, yPos + 2 + dy, xPos + len + 2 + dx, yPos + 2 + dy);
            g2d.drawLine(xPos + 2 + dx, yPos - len + 2 + dy, xPos + 2 + dx, yPos + len + 2 + dy);
            g2d.setColor(drawColor);
            g2d.drawLine(xPos - len + dx, yPos + dy, xPos + len + dx, yPos + dy);
            g2d.drawLine(xPos + dx, yPos - len + dy, xPos + dx, yPos + len + dy);
        } else if (zoomType == ZOOM_OUT) {
            g2d.setColor(new Color(0, 0, 0, 128));
            g2d.drawLine(xPos - len + 2 + dx, yPos + 2 + dy, xPos + len + 2 + dx, yPos + 2 + dy);
            g2d.setColor(drawColor);
            g2d.drawLine(xPos - len + dx, yPos + dy, xPos + len + dx, yPos + dy);
        }
        
        // Antialiasing is switched back off once the button is painted.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                   RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
