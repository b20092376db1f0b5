package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Places single tiles in a placement container.
 */
public interface IPlacement
{
	/**
	 * Free areas smaller than this (mm) are not used for placing; set from the settings.
	 */
	public static final Dimension MIN_PLACEMENT_AREA = new Dimension(1270, 1270);

	/**
	 * @return the rectangle the tile would take when put at the requested location of the page
	 */
	public Rectangle getRectangle(IPlacementContainer container, int page, IPlacementTile tile, Point requestedLocation);
}
