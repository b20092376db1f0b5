package onyx.preflight.source;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JComponent;

import onyx.core.marks.OverlapMarkInfo;
import onyx.core.padding.Padding;
import onyx.core.page.PreviewMode;
import onyx.core.placement.PlacementLocation;
import onyx.core.process.IRipable;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.source.SourceTileChangeListener;
import onyx.core.sourceimage.ISourceImage;
import onyx.cutfile.ICutShape;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/**
 * A further copy of a tile (the copies setting of a source page): it shows and prints the
 * image of the original tile, but has its own placement, selection and copy number.
 */
public class TileCopy implements ISourceTile
{
	private final ISourceTile original;
	private final Object lock = new Object();
	private PlacementLocation location;
	private int copy;
	private boolean selected;
	private boolean moveable;
	private boolean scalable;
	private transient TileCanvas proxy;

	/**
	 * @param original the tile this is a copy of
	 * @param copy the number of the copy, 1 being the original
	 */
	public TileCopy(ISourceTile original, int copy)
	{
		this.original = original;
		this.copy = copy;
		// The page index -1 marks a tile that has not been placed yet.
		this.location = new PlacementLocation(-1, 0, 0);
		this.selected = original.isSelected();
		this.moveable = original.isMoveable();
		this.scalable = original.isScalable();
	}

	// *** own state ***

	public PlacementLocation getPlacement()
	{
		synchronized (lock)
		{
			return location;
		}
	}

	public void setPlacement(PlacementLocation loc)
	{
		synchronized (lock)
		{
			location = loc;
		}
	}

	public Rectangle getArea()
	{
		synchronized (lock)
		{
			if (location == null)
			{
				return null;
			}
			Dimension size = getSize();
			return new Rectangle(location.getX(), location.getY(), size.width, size.height);
		}
	}

	public int getCopy()
	{
		synchronized (lock)
		{
			return copy;
		}
	}

	public void setCopy(int copy)
	{
		synchronized (lock)
		{
			this.copy = copy;
		}
	}

	public boolean isSelectable()
	{
		return true;
	}

	public boolean isSelected()
	{
		synchronized (lock)
		{
			return selected;
		}
	}

	public void setSelected(boolean selected)
	{
		synchronized (lock)
		{
			this.selected = selected;
		}
	}

	public boolean isMoveable()
	{
		synchronized (lock)
		{
			return moveable;
		}
	}

	public void setMoveable(boolean moveable)
	{
		synchronized (lock)
		{
			this.moveable = moveable;
		}
	}

	public boolean isScalable()
	{
		synchronized (lock)
		{
			return scalable;
		}
	}

	public void setScalable(boolean scalable)
	{
		synchronized (lock)
		{
			this.scalable = scalable;
		}
	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		TileCanvas canvas;
		synchronized (lock)
		{
			if (proxy == null)
			{
				proxy = new TileCanvas(this);
			}
			canvas = proxy;
		}
		canvas.updateProxy(this);
		return canvas.getComponent();
	}

	/**
	 * Releases the copy's view; the original tile is left as it is.
	 */
	public void cleanup()
	{
		synchronized (lock)
		{
			proxy = null;
		}
	}

	public String getDescription()
	{
		return original.getDescription() + " #" + getCopy();
	}

	// *** shared with the original tile ***

	public Dimension getSize()
	{
		return original.getSize();
	}

	public boolean isAbleToOverlap()
	{
		return original.isAbleToOverlap();
	}

	public PreviewMode getPreviewMode()
	{
		return original.getPreviewMode();
	}

	public double getCurrentZoom()
	{
		return original.getCurrentZoom();
	}

	public ISourceImage getStubSourceImage()
	{
		return original.getStubSourceImage();
	}

	public ISourceImage getPreviewSourceImage()
	{
		return original.getPreviewSourceImage();
	}

	public ISourceImage getPrintSourceImage(Resolution printRes)
	{
		return original.getPrintSourceImage(printRes);
	}

	public Collection<IRipable> getAllRipables()
	{
		return original.getAllRipables();
	}

	public ISource getSource()
	{
		return original.getSource();
	}

	public ISourcePage getSourcePage()
	{
		return original.getSourcePage();
	}

	public int[] getPixel(int x, int y)
	{
		return original.getPixel(x, y);
	}

	public void refreshRequested()
	{
		original.refreshRequested();
	}

	public Point getOffset()
	{
		return original.getOffset();
	}

	public Point getIndex()
	{
		return original.getIndex();
	}

	public int getNumSamples()
	{
		return original.getNumSamples();
	}

	public Dimension getImgSize()
	{
		return original.getImgSize();
	}

	public OverlapMarkInfo getOverlapMarkInfo()
	{
		return original.getOverlapMarkInfo();
	}

	public void addSourceTileChangeListener(SourceTileChangeListener l)
	{
		original.addSourceTileChangeListener(l);
	}

	public void removeSourceTileChangeListener(SourceTileChangeListener l)
	{
		original.removeSourceTileChangeListener(l);
	}

	public void flipTileHorizontal()
	{
		original.flipTileHorizontal();
	}

	public void flipTileVertical()
	{
		original.flipTileVertical();
	}

	public void setRotateFlip(RotateFlip rotateFlip)
	{
		original.setRotateFlip(rotateFlip);
	}

	public RotateFlip getRotateFlip()
	{
		return original.getRotateFlip();
	}

	public void zoomChanged()
	{
		TileCanvas canvas;
		synchronized (lock)
		{
			canvas = proxy;
		}
		if (canvas != null)
		{
			canvas.updateProxy(this);
		}
	}

	public Padding getPadding()
	{
		return original.getPadding();
	}

	public void setLeftOverlap(boolean hasOverlap)
	{
		original.setLeftOverlap(hasOverlap);
	}

	public void setRightOverlap(boolean hasOverlap)
	{
		original.setRightOverlap(hasOverlap);
	}

	public void setTopOverlap(boolean hasOverlap)
	{
		original.setTopOverlap(hasOverlap);
	}

	public void setBottomOverlap(boolean hasOverlap)
	{
		original.setBottomOverlap(hasOverlap);
	}

	public Collection<ICutShape> getCutPaths()
	{
		return original.getCutPaths();
	}

	public boolean hasWeedBorder()
	{
		return original.hasWeedBorder();
	}

	@Override
	public String toString()
	{
		return getDescription();
	}
}
