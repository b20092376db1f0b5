/*
 * A transparent panel that paints its background color as a rounded rectangle with an arc size
 * fixed at construction. It can also draw a darker outline. paintComponent fills and outlines the
 * shape first and then lets the normal panel painting run, so child components draw over the
 * rounded background.
 */
package onyx.framework.controls;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class RoundedPanel extends JPanel {

	private static final long serialVersionUID = 1705687494083566133L;

	protected int arcSize;
	protected boolean paintBorder;
	protected boolean drawBorder;
	
	public RoundedPanel(int arcSize) {
		this(arcSize, false);
	}
	
	public RoundedPanel(int arcSize, boolean paintBorder) {
		super();
		
		this.arcSize = arcSize;
		this.paintBorder = paintBorder;
		
		// Not opaque, so the area outside the rounded corners shows the parent, and the superclass
		// painting at the end does not fill over the rounded shape.
		setOpaque(false);
	}
	
	public void drawBorder(boolean paint) {
		this.drawBorder = paint;
	}
	
	public void paintComponent(Graphics g)
	{
		Graphics2D g2D = (Graphics2D)g;
		RenderingHints currentHints = g2D.getRenderingHints();
		Stroke currentStroke = g2D.getStroke();
		
		
		Insets ins = null;
		
		Border b;
		// Insets are used only when a border exists and paintBorder is false. With paintBorder
		// true, or with no border, the fill covers the whole panel. For example, 5-pixel insets on
		// a 100x60 panel give a 90x50 fill starting at (5,5).
		if ((b = this.getBorder()) != null)
		{
			if (!paintBorder)
				ins = b.getBorderInsets(this);
			else
				ins = null;
		}
		
		if (ins == null)
			ins = new Insets(0, 0, 0, 0);
		
		g2D.setColor(getBackground());
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);			
		g2D.fillRoundRect(ins.left, ins.top, this.getWidth() - (ins.left + ins.right), this.getHeight() - (ins.top + ins.bottom), arcSize, arcSize);
		
		if (drawBorder)
		{
			g2D.setColor(getBackground().darker());
			// The width and height are one less than the fill so the one-pixel outline's right and
			// bottom edges stay inside the filled area.
			g2D.drawRoundRect(ins.left, ins.top, this.getWidth() - (ins.left + ins.right) - 1, this.getHeight() - (ins.top + ins.bottom) - 1, arcSize, arcSize);
		}				
		
		// Restores the caller's stroke and rendering hints, so the antialiasing switched on above
		// does not leak into later painting.
		g2D.setStroke(currentStroke);
		g2D.setRenderingHints(currentHints);
		
		super.paintComponent(g2D);
	}
	
}
