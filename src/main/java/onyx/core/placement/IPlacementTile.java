package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A tile that a placement strategy puts on a page.
 */
public interface IPlacementTile
{
	/** @return the size of the tile (mm) */
	public Dimension getSize();

	/** @return the area the tile takes at its placement (mm) */
	public Rectangle getArea();

	/** @return where the tile is placed */
	public PlacementLocation getPlacement();

	/** Places the tile. */
	public void setPlacement(PlacementLocation location);

	/** @return true when the user may move the tile */
	public boolean isMoveable();

	/** @return true when the tile may overlap others */
	public boolean isAbleToOverlap();
}
