package onyx.preflight.source;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComponent;

import onyx.core.page.IPageTile;
import onyx.core.page.PreviewMode;
import onyx.core.source.ISourceTile;
import onyx.core.sourceimage.ISourceImage;
import onyx.cutfile.ICutShape;
import onyx.framework.ui.IVisualProxy;

/**
 * Draws one tile in the page preview: its preview image (or, until that is ready, its stub
 * image), its cut paths, or just its outline, as the preview mode of the tile asks, and a frame
 * when the tile is selected. The page preview sets the bounds of the canvas.
 */
public class TileCanvas extends JComponent implements IVisualProxy
{
	private static final long serialVersionUID = -4308337163571290157L;

	private static final Color SELECTION_COLOR = new Color(40, 110, 230);
	private static final Color WIREFRAME_FILL = new Color(235, 235, 235);
	private static final Color CUT_PATH_COLOR = Color.RED;

	private final IPageTile tile;

	/** Rendered tiles of the tile's images, shared with the tile; may be null. */
	private final Map<?, ?> tileCache;

	/** The source image shown, and its pixels. */
	private ISourceImage shownImage;
	private BufferedImage image;
	private boolean highRes;

	public TileCanvas(IPageTile tile)
	{
		this(tile, null);
	}

	/**
	 * @param tile the tile drawn
	 * @param tileCache the cache of rendered tiles of the tile's images; it is emptied when the
	 *        image shown changes
	 */
	public TileCanvas(IPageTile tile, Map<?, ?> tileCache)
	{
		this.tile = tile;
		this.tileCache = tileCache;
		setOpaque(false);
	}

	/**
	 * @return the tile drawn by this canvas
	 */
	public IPageTile getTile()
	{
		return tile;
	}

	public JComponent getComponent()
	{
		return this;
	}

	/**
	 * Takes up the tile's current images and redraws.
	 */
	public void updateProxy(Object host)
	{
		loadImage();
		repaint();
	}

	/**
	 * @return true when the full preview image is shown, false while only the stub (or nothing)
	 *         is available
	 */
	public boolean isHighRes()
	{
		synchronized (this)
		{
			return highRes;
		}
	}

	/**
	 * Paints the tile into a snapshot used while it is dragged; the graphics are set up for the
	 * size of this canvas.
	 */
	public void paintDraggingTile(Graphics2D g)
	{
		paintTile(g, getWidth(), getHeight());
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			paintTile(g2, getWidth(), getHeight());
		}
		finally
		{
			g2.dispose();
		}
	}

	/**
	 * Picks the preview image of the tile, or its stub while the preview is not ready.
	 */
	private void loadImage()
	{
		ISourceImage preview = tile.getPreviewSourceImage();
		boolean isHigh = preview != null;
		ISourceImage source = isHigh ? preview : tile.getStubSourceImage();

		synchronized (this)
		{
			highRes = isHigh;
			if (source == shownImage)
			{
				return;
			}
			shownImage = source;
			image = null;
		}

		BufferedImage pixels = null;
		if (source != null)
		{
			try
			{
				pixels = source.getBufferedImage();
			}
			catch (RuntimeException e)
			{
				// An image that cannot be rendered is drawn as an outline.
				pixels = null;
			}
		}
		synchronized (this)
		{
			if (shownImage == source)
			{
				image = pixels;
			}
		}
		if (tileCache != null)
		{
			tileCache.clear();
		}
	}

	private void paintTile(Graphics2D g, int width, int height)
	{
		if (width <= 0 || height <= 0)
		{
			return;
		}
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		boolean loaded;
		synchronized (this)
		{
			loaded = shownImage != null;
		}
		if (!loaded)
		{
			loadImage();
		}
		BufferedImage pixels;
		synchronized (this)
		{
			pixels = image;
		}

		PreviewMode mode = tile.getPreviewMode();
		if (mode == null)
		{
			mode = PreviewMode.IMAGE_PREVIEW;
		}
		switch (mode)
		{
			case WIREFRAME_PREVIEW:
			case LAYOUT_PREVIEW:
				paintOutline(g, width, height);
				break;
			case CUT_PREVIEW:
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, width, height);
				paintCutPaths(g, width, height);
				break;
			case CUT_IMAGE_PREVIEW:
				paintImage(g, pixels, width, height);
				paintCutPaths(g, width, height);
				break;
			case IMAGE_PREVIEW:
			default:
				paintImage(g, pixels, width, height);
				break;
		}

		if (tile.isSelected())
		{
			g.setColor(SELECTION_COLOR);
			g.setStroke(new BasicStroke(2f));
			g.drawRect(1, 1, width - 2, height - 2);
		}
	}

	private void paintImage(Graphics2D g, BufferedImage pixels, int width, int height)
	{
		if (pixels == null)
		{
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(0, 0, width - 1, height - 1);
			return;
		}
		g.drawImage(pixels, 0, 0, width, height, null);
	}

	private void paintOutline(Graphics2D g, int width, int height)
	{
		g.setColor(WIREFRAME_FILL);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(0, 0, width - 1, height - 1);
		g.drawLine(0, 0, width - 1, height - 1);
		g.drawLine(0, height - 1, width - 1, 0);
		String description = tile.getDescription();
		if (description != null)
		{
			g.setColor(Color.BLACK);
			g.drawString(description, 4, Math.min(height - 4, g.getFontMetrics().getAscent() + 4));
		}
	}

	/**
	 * Draws the cut paths of a source tile, scaled from the tile's image size to the canvas.
	 */
	private void paintCutPaths(Graphics2D g, int width, int height)
	{
		if (!(tile instanceof ISourceTile))
		{
			return;
		}
		ISourceTile sourceTile = (ISourceTile) tile;
		Collection<ICutShape> paths = sourceTile.getCutPaths();
		if (paths == null || paths.isEmpty())
		{
			return;
		}
		Dimension imgSize = sourceTile.getImgSize();
		AffineTransform old = g.getTransform();
		if (imgSize != null && imgSize.width > 0 && imgSize.height > 0)
		{
			g.scale((double) width / imgSize.width, (double) height / imgSize.height);
		}
		g.setColor(CUT_PATH_COLOR);
		g.setStroke(new BasicStroke(0f));
		for (ICutShape path : paths)
		{
			if (path != null && path.getShape() != null)
			{
				g.draw(path.getShape());
			}
		}
		g.setTransform(old);
	}
}
