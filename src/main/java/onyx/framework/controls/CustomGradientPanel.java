package onyx.framework.controls;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Specific JPanel subclass which paints gradient coloring in its background.
 */

class CustomGradientPanel extends JPanel 
{
	
	private static final long serialVersionUID = 5008039968345706859L;

	/**
	 * Any direction other than VERTICAL_PANEL (0) gives a horizontal gradient.
	 */
	public static final int VERTICAL_PANEL = 0;

	/**   
	 * Primary fill color to go from.
	 * @see #setColors
	 */
	protected Color startColor;
   
	/**   
	 * Fill color to go to.
	 * @see #setColors
	 */
	protected Color endColor;

	protected int direction;
	
	/**
	 * Defaults to true. No setter exists in this class, so a subclass must change it.
	 */
	protected boolean roundCorners = true;
	
	/**
	 * Constructor.
	 * @param direction		0 for a vertical gradient, otherwise horizontal
	 * @param cstart		color to gradient from
	 * @param cend			color to gradient to
	 */
	public CustomGradientPanel(int direction, Color cstart, Color cend){
		super();
	
		this.direction = direction;
		this.startColor = cstart;
		this.endColor = cend;
	}
	
	/**
	 * Update the colors.
	 * @param cstart	Color
	 * @param cend		Color
	 */
	public void setColors(Color cstart, Color cend){
		this.startColor = cstart;
		this.endColor = cend;
		repaint();
	}
	
	/**
	 * Paints the gradient colors.
	 * @param g		Graphics
	 */
	public void paintComponent(Graphics g){
        int w = this.getWidth();
        int h = this.getHeight();
        
        // this makes a GradientPaint 
        Graphics2D g2d = (Graphics2D)g;
        if (direction == VERTICAL_PANEL)
        	g2d.setPaint( new GradientPaint(0, 0, startColor, 0, h, endColor)); // VERTICAL
        else
        	g2d.setPaint( new GradientPaint(0, 0, startColor, w, 0, endColor)); // HORIZONTAL
        
        if(this.roundCorners) 
        {
           
		   g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	       // The height is extended by 20 so the bottom corners are drawn below the visible area
	       // and only the top corners appear rounded. The corner arc is 10.
	       g2d.fillRoundRect(0,0,w,h+20, 10, 10);
        }
        else 
        {
	        // otherwise  - fill in the default gradient background
	        g2d.fillRect(0,0,w,h);
        }
	}
}
