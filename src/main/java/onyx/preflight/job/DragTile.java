/*
 * Takes a one-off snapshot of a TileCanvas when a drag starts. The canvas is painted into an ARGB
 * image whose sides are capped at the layer's MAX_SIZE, and the scale used is kept so DragLayer
 * can map padding into image pixels. For source tiles it also keeps the padding in screen pixels.
 * DragLayer.adjustBounds fills the pixel and placement offsets afterwards.
 */
package onyx.preflight.job;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import onyx.core.padding.Padding;
import onyx.core.source.ISourceTile;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.source.TileCanvas;

class DragTile
{
	public BufferedImage bi;
	public TileCanvas canvas;
	public Padding padding;
	public boolean highRes;
	/**
	 * The image-to-canvas ratio per axis. It is 1.0 unless that side exceeds MAX_SIZE; a 1000 px
	 * wide canvas with MAX_SIZE 500 gives 0.5.
	 */
	public double xScale;
	public double yScale;
	public int x;
	public int y;
	public int xh;
	public int yh;
	
	final DragLayer dragLayer;
	
	public DragTile(DragLayer dragLayer, TileCanvas child)
	{
		Graphics2D g;
		Rectangle bounds;
		
		this.dragLayer = dragLayer;
		
		padding = null;
		highRes = false;
		
		canvas = child;
		bounds = child.getBounds();
		
		if (child.getTile() instanceof ISourceTile)
			padding = ((ISourceTile)child.getTile()).getPadding().getPixelPadding(dragLayer.panel.screenRes, dragLayer.panel.basicPreview.getZoom());
		
		bi = ImageUtil.createOnscreenImage(Math.min(bounds.width,dragLayer.MAX_SIZE),
				Math.min(bounds.height,dragLayer.MAX_SIZE),BufferedImage.TYPE_INT_ARGB);

		xScale = 1.0;
		yScale = 1.0;

		g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0,0,bounds.width,bounds.height);

		if (bounds.width > dragLayer.MAX_SIZE || bounds.height > dragLayer.MAX_SIZE)
		{
			AffineTransform tx = new AffineTransform();

			if (bounds.width > dragLayer.MAX_SIZE)
				xScale = (double)dragLayer.MAX_SIZE / (double)bounds.width;
			if (bounds.height > dragLayer.MAX_SIZE)
				yScale = (double)dragLayer.MAX_SIZE / (double)bounds.height;
			tx.scale(xScale, yScale);
			g.setTransform(tx);
		}
		// The clip is given in canvas units and is transformed by the scale set above, so it
		// covers exactly the downscaled image.
		g.setClip(0, 0, bounds.width, bounds.height);
		child.paintDraggingTile(g);
		// Records whether the canvas was high-res when painted. The panel compares this to
		// re-snapshot once a sharper rendering is available.
		highRes = child.isHighRes();
	}
}
