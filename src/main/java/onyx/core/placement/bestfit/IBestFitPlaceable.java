package onyx.core.placement.bestfit;

import java.awt.Dimension;
import java.awt.Point;

/**
 * A rectangle the best fit algorithm places; it may be rotated to fit a gap.
 */
public interface IBestFitPlaceable
{
	/** @return the width as it is turned now */
	public int width();

	/** @return the height as it is turned now */
	public int height();

	/** @return width times height */
	public int area();

	/** @return the width it would have when rotated */
	public int rotatedWidth();

	/** @return true when it may be rotated */
	public boolean isRotatable();

	/** Forbids further rotation. */
	public void dontAllowRotate();

	/**
	 * Rotates it when the rotated width fits the given width.
	 * @return true when it was rotated
	 */
	public boolean tryRotate(int maxWidth);

	/** @return the size as it is turned now */
	public Dimension dimensions();

	/** @return the bottom edge of its placement */
	public int getPlacementHeight();

	public Point getLocation();

	public void setLocation(Point location);

	/** Keeps the current placement as the best found. */
	public void setBestPlacement();

	/** Goes back to the best placement found. */
	public void useBestPlacement();
}
