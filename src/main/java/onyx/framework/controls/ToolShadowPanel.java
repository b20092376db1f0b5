package onyx.framework.controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.utils.Customizer;

public class ToolShadowPanel extends JPanel {

    private static final long serialVersionUID = -932429036892116423L;
    
	/**
	 * Read once per class load, so a later customization change does not reach panels that already
	 * exist.
	 */
	private static  Color backgroundColor = Customizer.getInstance().getColor("desktop_color");
    
    private int shadowSize;

    public ToolShadowPanel(int shadowSize) {
        super();
        setOpaque(false);

        this.shadowSize = shadowSize;
        
        setBorder(BorderFactory.createEmptyBorder(shadowSize,shadowSize,shadowSize,shadowSize));
    }
    
    /**
     * Every border, including one set by callers, is wrapped inside a shadowSize margin, so the
     * content always stays clear of the shadow. The constructor's call nests two margins, which
     * gives an inset of 2 x shadowSize.
     */
    public void setBorder(Border border) {

    	super.setBorder(
        BorderFactory.createCompoundBorder(
        		BorderFactory.createEmptyBorder(shadowSize,shadowSize,shadowSize,shadowSize),    
                border));
        
    }
    
    public void paintComponent(Graphics graphics) {
        // Works on a copy so the hints and strokes do not leak into super.paintComponent, which
        // gets the original graphics.
        Graphics2D g = (Graphics2D)graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // The rectangle is inset by shadowSize on each side. The wide strokes are centered on its
        // outline, so they spread shadowSize out into the margin.
        RoundRectangle2D.Double rect = new RoundRectangle2D.Double(
        		(double)shadowSize, 
        		(double)shadowSize, 
        		(double)(getWidth() - (2*shadowSize) - 1), 
        		(double)(getHeight() - (2*shadowSize) - 1), 
        		8.0,8.0);

        // layered translucent strokes, darker towards the edge, form the shadow
        BasicStroke stroke = new BasicStroke(shadowSize << 1);
        g.setColor(new Color(0, 0, 0, 16));
        g.setStroke(stroke);
        g.draw(rect);
        
        BasicStroke stroke2 = new BasicStroke(shadowSize);
        g.setColor(new Color(0, 0, 0, 32));
        g.setStroke(stroke2);
        g.draw(rect);
        
        BasicStroke	 stroke3 = new BasicStroke(shadowSize / 2);
        g.setColor(new Color(0, 0, 0, 64));
        g.setStroke(stroke3);
        g.draw(rect);
        
        g.setStroke(new BasicStroke(1.0f));
        // The fill covers the inner half of each shadow stroke, so only the part outside the
        // outline stays visible.
        g.setColor(backgroundColor);
        g.fill(rect);
        g.setColor(Color.darkGray);
    	g.draw(rect);
        
        // continue with any other painting
        super.paintComponent(graphics);

    }
}
