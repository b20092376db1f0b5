package onyx.preflight.job;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.source.TileCanvas;

/**
 * Round magnifier that follows the mouse while picking a color, showing the tile enlarged under a
 * crosshair.
 */
class ColorReplacementLayer extends JComponent
{
	private static final long serialVersionUID = -2323301307774312210L;
	
	/**
	 * Both settings are read once at construction; later property changes have no effect.
	 */
	final double scaleFactor;			// Magnification applied to the tile image
	final int magSize;					// In pixels, diameter of the magnifier
	final AffineTransform paintTransform;
	final Shape circle;               // Clip shape of the magnifier
	volatile Dimension canvasSize;         // Size of the TileCanvas currently being held
	volatile AffineTransform currTransform; //Transform moving around the source image
	volatile TileCanvas canvas;	      // The canvas shown in the magnifier
	volatile BufferedImage image;	

	final PagePreviewPanel panel;
	
	public ColorReplacementLayer(PagePreviewPanel panel)
	{
		super();
		this.panel = panel;
		setOpaque(false);
		setVisible(false);
		
		// Get magnifier scale and size
		scaleFactor = OnyxAppHelper.getDoubleProperty("magnifying_glass_scale_factor", 2.0);
		magSize = OnyxAppHelper.getIntProperty("magnifying_glass_diameter", 80);
		setSize(magSize,magSize);
		
		// Create the transform to paint this component
		paintTransform = AffineTransform.getTranslateInstance(magSize/2,magSize/2);
		paintTransform.scale(scaleFactor,scaleFactor);
		currTransform = paintTransform;
		
		// Create the circle, set the image to the right size
		circle = new Ellipse2D.Float(0,0,magSize-2,magSize-2);
		image = ImageUtil.createOnscreenImage(magSize,magSize,BufferedImage.TYPE_INT_RGB);
	}
		
	/**
	 * Sets the TileCanvas shown in the magnifier.
	 * 
	 * @param canvas	The TileCanvas to show.
	 * @param canvasSize	The size of the TileCanvas
	 */
	public void setTile(TileCanvas canvas, Dimension canvasSize)
	{

		this.canvas = canvas;
		this.canvasSize = canvasSize;
	}
	
	/**
	 * Get the TileCanvas shown in the magnifier
	 * @return	TileCanvas currently being held.
	 */
	public TileCanvas getTile()
	{
		return canvas;
	}

	/**
	 * 
	 * Update the mouse pointer location, and update
	 * the pinhole graphics.
	 * 
	 * @param x	the new mouse X
	 * @param y the new mouse Y
	 */
	public void setOffset(int x, int y)
	{
		// Create a new transform for this click
		currTransform = new AffineTransform(paintTransform);
		currTransform.translate(-x,-y);
		
		// Draw the picture!
		Graphics2D g = image.createGraphics();
		
		Shape oldShape = g.getClip();	
		AffineTransform oldTransform = g.getTransform();
		
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, magSize, magSize);
		g.setTransform(currTransform);
		int xOffset = magSize / 2;
		// The clip is in tile coordinates and limits painting to about one magnifier of area
		// around the mouse, so the whole tile is not painted each time.
		g.setClip(new Rectangle(x - xOffset,y - xOffset,
				Math.min(canvasSize.width - x + xOffset,magSize),
				Math.min(canvasSize.height - y + xOffset,magSize)));
		canvas.paintDraggingTile(g);
		g.setTransform(oldTransform);
		g.setClip(oldShape);
		g.dispose();
		repaint();
	}
	
	/**
	 * Paints the magnifier.
	 * 
	 * @param g
	 */
    protected void paintComponent(Graphics g)
    {
		super.paintComponent(g);
	
		Graphics2D g2 = (Graphics2D)g;
		Color previousColor = g2.getColor();
		Shape save = g2.getClip();

		// Fill and draw the image here
		g2.setClip(circle);
		
		g.setColor(Color.WHITE);
		// This fixed 80 matches only the default diameter; the circular clip limits the fill.
		g.fillRect(0,0,80,80);
		AffineTransform useTransform = new AffineTransform();
		g2.drawImage(image, useTransform, null);
    	
    	g2.setClip(save);
    	g2.setColor(previousColor);
    	
		Color outerColor = new Color(255, 255, 255, 192);
		Color innerColor = new Color(0, 0, 0, 128);
		int half = magSize / 2;
		int xOffset = magSize / 8;
		Graphics2D g3 = (Graphics2D) g;
		
		g3.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Each mark is drawn twice, a thick dark stroke under a thin light one, so the crosshair
		// shows on both light and dark images.
		g3.setColor(innerColor);
		g3.setStroke(new BasicStroke(3));
		g3.drawOval(1, 1, magSize - 3, magSize -3);
		g3.drawOval(half - 10, half - 10, 20, 20);
		g3.setStroke(new BasicStroke(3));
		g3.drawLine(half, half - 10, half, half - 10 - xOffset);
		g3.drawLine(half, half + 10, half, half + 10 + xOffset);
		g3.drawLine(half - 10, half, half - 10 - xOffset, half);
		g3.drawLine(half + 10, half, half + 10 + xOffset, half);

		g3.setColor(outerColor);
		g3.setStroke(new BasicStroke(1));
		g3.drawOval(1, 1, magSize - 3, magSize -3);
		g3.drawOval(half - 10, half - 10, 20, 20);
		g3.setStroke(new BasicStroke(1));
		g3.drawLine(half, half - 10, half, half - 10 - xOffset);
		g3.drawLine(half, half + 10, half, half + 10 + xOffset);
		g3.drawLine(half - 10, half, half - 10 - xOffset, half);
		g3.drawLine(half + 10, half, half + 10 + xOffset, half);
		
    }
}
