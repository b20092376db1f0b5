package onyx.core.placement;

import java.util.Comparator;

/**
 * Orders tiles by their placement: by page, then top to bottom, then left to right.
 */
class PositionComparator implements Comparator<IPlacementTile>
{
	public int compare(IPlacementTile o1, IPlacementTile o2)
	{
		PlacementLocation l1 = o1.getPlacement();
		PlacementLocation l2 = o2.getPlacement();
		if (l1.getPage() != l2.getPage())
			return l1.getPage() - l2.getPage();
		if (l1.getY() != l2.getY())
			return l1.getY() - l2.getY();
		return l1.getX() - l2.getX();
	}
}
