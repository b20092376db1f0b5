package onyx.core.placement;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * The pages a placement strategy places tiles on, with the tiles to place.
 */
public interface IPlacementContainer
{
	/** @return the areas of the page that tiles may be placed in (mm) */
	public ArrayList<Rectangle> getPlacementArea(int page);

	/** @return the vertical gap kept between tiles (mm) */
	public int getVerticalSpaceBetweenTiles();

	/** @return the horizontal gap kept between tiles (mm) */
	public int getHorizontalSpaceBetweenTiles();

	/** @return the vertical step of positions tried (mm), 0 for none */
	public int getVerticalIncrement();

	/** @return the horizontal step of positions tried (mm), 0 for none */
	public int getHorizontalIncrement();

	/** @return the tiles on the page; -1 for the tiles of all pages */
	public ArrayList<IPlacementTile> getAllPlacementTiles(int page);

	/** @return all tiles to place */
	public ArrayList<IPlacementTile> getAllPlacementTiles();

	/** Places a tile. */
	public void setTilePlacement(IPlacementTile tile, PlacementLocation location);

	/** Takes a tile off its page. */
	public void removePlacementTile(IPlacementTile tile);

	/** @return the last page used */
	public int getMaxPage();
}
