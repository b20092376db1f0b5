package onyx.core.placement;

import java.util.Comparator;

/**
 * Orders tiles tallest first, then widest first for equal heights.
 */
public class BasicPlacement$TileComparator
  implements Comparator<IPlacementTile>
{
  public int compare(IPlacementTile o1, IPlacementTile o2)
  {
    int result = compareHeight(o1, o2);
    if (result == 0) {
      result = compareWidth(o1, o2);
    }

    if (result == 0) {
      return 0;
    }
    if (result < 0) {
      return 1;
    }
    if (result > 0) return -1;

    return 0;
  }

  protected int compareHeight(IPlacementTile o1, IPlacementTile o2)
  {
    // Differences of int sizes; very large sizes can overflow and flip the order.
    return (int)o1.getSize().getHeight() - (int)o2.getSize().getHeight();
  }

  protected int compareWidth(IPlacementTile o1, IPlacementTile o2) {
    return (int)o1.getSize().getWidth() - (int)o2.getSize().getWidth();
  }
}
