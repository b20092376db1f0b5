package onyx.core.page;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import onyx.core.placement.IPlacementTile;
import onyx.core.placement.PlacementLocation;

/* A PlacedChild instance specifies where a placeable is to be placed
 ** on a page.
 */

public class PlacedChild implements Comparable<PlacedChild>, IPlacementTile
{
    /**
     * Public and mutable; ChildPrintingTracker reads y and the size only when a child is added, so
     * moving a child afterwards does not update it.
     */
    public IPlaceable placeable;

    public int x;
    public int y;

    /**
     * Built from the placeable's current size, which follows its zoom, and newly allocated on each
     * call.
     */
    public Rectangle getBounds()
    {
        return new Rectangle(new Point(x, y), this.placeable.getSize());
    }

    public PlacedChild(IPlaceable placeable, int x, int y)
    {
        this.placeable = placeable;
        this.x = x;
        this.y = y;
    }

    /**
     * Compares this child to some other child by x coordinate.
     */
    public int compareTo(PlacedChild o2)
    {
        {
            // Orders by x only, so children at the same x but different y compare as 0; this
            // ordering is not consistent with equals.
            if ( x < o2.x )
            {
                return -1;
            }
            else if ( x == o2.x )
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
    }

    /**
     * Sets the location of the object
     *
     * @param p the top left corner point of the logical rectangle.
     */
    public void setLocation(Point p)
    {

        this.x = p.x;
        this.y = p.y;

    }

    @Override
    public void setPlacement(PlacementLocation location)
    {
    }

    @Override
    public Rectangle getArea()
    {
        return new Rectangle(new Point(x, y), this.placeable.getSize());
    }

    @Override
    public Dimension getSize()
    {
        return placeable.getSize();
    }

    @Override
    public boolean isMoveable()
    {
        return true;
    }

    @Override
    public PlacementLocation getPlacement()
    {
        return null;
    }

    public boolean isSelectable()
    {
        return true;
    }

    public boolean isSelected()
    {
        return false;
    }

    public void setSelected(boolean selected)
    {
    }

    @Override
    public boolean isAbleToOverlap()
    {
        return false;
    }
}
