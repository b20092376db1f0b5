/*
 * Draws a template scaled to fit inside the panel, keeping its aspect ratio and centring it: first
 * its background colour, then each cell's placement in light grey, then a black border.
 * getScaledArea works out the on-screen rectangle, and drawTemplateOutline maps the template's own
 * coordinates into that rectangle. A repaint happens on each resize and on each setTemplate call,
 * so the drawing always follows the current size.
 */
package onyx.core.source.template;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

import onyx.core.template.IImageTemplate;
import onyx.core.template.ITemplateCell;

public class TemplatePreviewPanel extends JPanel implements ComponentListener
{
	private static final long serialVersionUID = -6060873757677103957L;
	private static final int PREFERRED_WIDTH = 100;
	private static final int PREFERRED_HEIGHT = 100;
	
	private IImageTemplate template;
	
	public TemplatePreviewPanel()
	{
		this.addComponentListener(this);
	}
	
	public TemplatePreviewPanel(IImageTemplate template)
	{
		this();
		this.template = template;
	}
	
	public void setTemplate(IImageTemplate template)
	{
		this.template = template;
		this.repaint();
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT);
	}
	
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		
		// Draw the template scaled to just fill the panel at the current resolution
		Graphics2D g2 = (Graphics2D)g;
		if (this.template != null)
		{
			// Example: a 105x205 panel and a 200x100 template give scale min(100/200, 200/100) =
			// 0.5, a 100x50 area, x = 2 (2.5 truncated) and y = 77.
			Rectangle scaledArea = getScaledArea();
			
			// Fill the Background Color
			g2.setColor(this.template.getBackgroundColor());
			g2.fillRect(scaledArea.x, scaledArea.y, scaledArea.width, scaledArea.height);
			
			// Outline the template
			drawTemplateOutline(g2, scaledArea);
		}
	}
	
	@Override
	public void componentResized(ComponentEvent e)
	{
		this.repaint();
	}
	@Override
	public void componentMoved(ComponentEvent e) {}
	@Override
	public void componentShown(ComponentEvent e) {}
	@Override
	public void componentHidden(ComponentEvent e) {}
	
	private Rectangle getScaledArea()
	{
		// With no template there is nothing to scale, so the panel's own bounds are returned.
		if (this.template == null)
			return this.getBounds();
		
		// Scale the Template Dimension to fill the panel, but leave a small border
		Dimension panelSize = this.getSize();
		Dimension templateSize = this.template.getSize();
		
		// Scale to the limiting dimension
		double scale = Math.min((panelSize.width - 5)/(double)templateSize.width, (panelSize.height - 5)/(double)templateSize.height);
		
		// Center the image
		int x = (int)((panelSize.width - scale * templateSize.width)/2.0);
		int y = (int)((panelSize.height - scale * templateSize.height)/2.0);
		
		return new Rectangle(x, y, (int)(scale * templateSize.width), (int)(scale * templateSize.height));
	}
	
	private void drawTemplateOutline(Graphics2D g2, Rectangle scaledArea)
	{
		if (this.template == null)
			return;
		
		// The translate is applied first and the scale second, so a cell point p ends up at the
		// area origin plus scale times p.
		AffineTransform transform = AffineTransform.getTranslateInstance(scaledArea.x, scaledArea.y);
		
		// Scale from mm to whatever resolution we are at
		double scale = scaledArea.width/(double)this.template.getSize().width;
		transform.scale(scale,  scale);
		
		// Draw each cells outline
		g2.setColor(Color.LIGHT_GRAY);
		for (ITemplateCell cell : this.template.getCells())
		{
			g2.draw(transform.createTransformedShape(cell.getPlacement()));
		}
		
		// Outline the Template
		g2.setColor(Color.BLACK);
		g2.drawRect(scaledArea.x, scaledArea.y, scaledArea.width, scaledArea.height);
	}
}
