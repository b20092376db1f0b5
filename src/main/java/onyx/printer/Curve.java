/*
 * Keeps an ordered list of points indexed by position, which can hold null slots when a point is
 * placed past the current end. Equality and hashing walk the list slot by slot, so two curves
 * match only when they hold the same points at the same indexes. Cloning and the copy constructor
 * both go through copyFrom, which gives the new curve its own list while still sharing the point
 * objects.
 */
package onyx.printer;

import java.awt.geom.Point2D;
import java.util.Vector;

public class Curve implements Cloneable
{
    /**
     * Slot order matters: equals and hashCode compare by index, and addPoint writes to an exact
     * index rather than appending.
     */
    private Vector<Point2D.Double> points = new Vector<Point2D.Double>();

    public Curve()
    {
    }

    /**
     * Adds every array element as given and in order, without the null and duplicate checks that
     * addPoint applies.
     */
    public Curve(Point2D.Double[] points)
    {
        this();
        
        for (Point2D.Double p : points)
        {
            this.points.add(p);
        }
    }
    
    protected Curve(Curve other)
    {
        this();
        copyFrom(other);
    }
    
    /**
     * Ignores null and any point already present; Point2D equality compares coordinates. An index
     * past the end grows the list and leaves null gaps: on an empty curve, addPoint(2, p) gives
     * size 3 with slots 0 and 1 null. An index inside the list replaces the point stored there,
     * and a negative index makes set throw.
     */
    public void addPoint(int index, Point2D.Double p)
    {
        if (p == null || points.contains(p))
            return;
        
        if (index >= points.size())
        {
            if (index >= points.capacity())
                points.ensureCapacity(index + 1);

            points.setSize(index + 1);
        }
        
        points.set(index, p);
    }
    
    public void clear()
    {
        points.clear();
    }
    
    public void remove(Point2D.Double point)
    {
        points.remove(point);
    }

    /**
     * Returns a new Vector, so callers can add or remove points without changing this curve. The
     * Point2D objects are the same ones held here, so moving one also moves this curve's point.
     */
    public Vector<Point2D.Double> getPoints()
    {
        return new Vector<Point2D.Double>(points);
    }
    
    public String toString()
    {
        return "Curve: " + points.size() + " points";
    }
    
    /**
     * Compares slot by slot on x and y, and a null slot matches only another null slot.
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        
        if (obj instanceof Curve)
        {
            Curve other = (Curve) obj;
            if (points != null && other.points != null)
            {
                int len = points.size();
                if (len != other.points.size())
                    return false;

                for (int i = 0; i < len; i++)
                {
                    Point2D.Double p1 = points.get(i);
                    Point2D.Double p2 = other.points.get(i);
                    if (p1 != null && p2 != null)
                    {
                        if (p1.x != p2.x || p1.y != p2.y)
                            return false;
                    }
                    else if (p1 != null || p2 != null)
                    {
                        return false;
                    }
                }
                
                return true;
            }
            else if (points == null && other.points == null)
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Combines each slot's hash in order, counting a null slot as 0, so the same points in a
     * different order give a different result.
     */
    public int hashCode()
    {
        int result = 17;
        if (points != null)
        {
            for (Point2D.Double p : points)
            {
                // addPoint may leave empty slots
                result = 37 * result + (p != null ? p.hashCode() : 0);
            }
        }

        return result;
    }
    
    /**
     * Replaces the list with a new Vector sized to match other's and copies each slot's reference,
     * nulls included. clone() relies on this: super.clone() leaves the clone pointing at the same
     * Vector, and without the new one a change to either curve would show in both. A null other
     * leaves this curve unchanged.
     */
    protected void copyFrom(Curve other)
    {
        if (other == null)
            return;
        
        points = new Vector<Point2D.Double>();
        int len = other.points == null ? 0 : other.points.size();
        if (len > 0)
        {
            points.setSize(len);
            for (int i = 0; i < len; i++)
            {
                Point2D.Double p = other.points.get(i);
                points.set(i, p);
            }
        }
    }
  
    /**
     * Object.clone is a shallow copy; copyFrom(this) then gives the copy its own list.
     */
    public Curve clone()
    {
        try
        {
            Curve clone = (Curve) super.clone();
            clone.copyFrom(this);
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // won't happen
        }
        
        throw new InternalError();
    }
}
