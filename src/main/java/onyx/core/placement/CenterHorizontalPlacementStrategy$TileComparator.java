package onyx.core.placement;

import java.util.Comparator;

@SuppressWarnings("unchecked")
public class CenterHorizontalPlacementStrategy$TileComparator 
    implements Comparator<IPlacementTile>
{
    /**
     * compare two tiles s.t. the one with highest size is first in list
     */
    @Override
    public int compare(IPlacementTile rt_p, IPlacementTile lt_p)
    {
        int result = 0;
        
        // compare the sizes first
        if (
          (result = compareHeight(rt_p, lt_p)) == 0)
        {
            result = compareWidth(rt_p, lt_p);
        }

        // Only the sign of the difference is kept, inverted, so the order is descending.
        if (result == 0)
        {
            result = 0;
        }
        else if (result < 0)
        {
            result = 1;
        }
        else if (result > 0)
        {
            result = -1;
        }

        return result;
    }
    
    /**
     * difference of the tile heights
     */
    protected int compareHeight(IPlacementTile rt_p,
        IPlacementTile lt_p)
    {
        return (((int) rt_p.getSize().getHeight()) -
                ((int) lt_p.getSize().getHeight()));
    }

    /**
     * difference of the tile widths
     */
    protected int compareWidth(IPlacementTile rt_p,
        IPlacementTile lt_p)
    {
        return (((int) rt_p.getSize().getWidth()) -
                ((int) lt_p.getSize().getWidth()));
    }    
}
