/*
 * Wraps a double-precision point so that lists of points can be sorted by ascending x.
 */
package onyx.mediamanager.utils;

import java.awt.geom.Point2D;

/*
 * Sortable point
 * 
 */
public class SortablePoint extends Point2D.Double implements Comparable<SortablePoint>
{
	private static final long serialVersionUID = -1094642429427649609L;

	/*
	 * Constructor
	 */
	public SortablePoint(double x, double y)
	{
		super(x, y);
	}

	/*
	 * Sort the points by x
	 */
	@Override
	public int compareTo(SortablePoint p) 
	{
		// Only x is compared, so points that share an x compare equal whatever their y.
		if (x < p.getX())
			return -1;
		else if (x == p.getX())
			return 0;
		return 1;
	}
};
