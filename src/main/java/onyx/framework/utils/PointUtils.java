package onyx.framework.utils;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class PointUtils {

	public PointUtils() {
	}
	
	/**
	 * Determines the maximum x and y values of the list of points
	 * @param points the points to evaluate
	 * @return a point containing the max x and max y.
	 */
	public static Point getMaxIndex(Collection<Point> points)
	{
		Point result = new Point();
		if (points == null) return result;
		for (Point p : points)
		{
			// The result starts at (0,0), so when every point is negative the maximum stays 0.
			if (result.x < p.x) result.x = p.x;
			if (result.y < p.y) result.y = p.y;
		}
		return result;
	}
	
	/**
	 * Determines the minimum x and y values of the list of points
	 * @param points the points to evaluate
	 * @return a point containing the min x and min y.
	 */
	public static Point getMinIndex(Collection<Point> points)
	{
		// The minimum search starts from the maxima, so each coordinate only moves down. If points
		// is null or empty, the result is (0,0).
		Point result = getMaxIndex(points);
		if (points == null) return result;
		for (Point p : points)
		{
			if (result.x > p.x) result.x = p.x;
			if (result.y > p.y) result.y = p.y;
		}
		return result;
	}
	
	/**
	 * Determines the point that is farthest away from the origin (0, 0)
	 * @param points the list of points to consider
	 * @return the point farthest away from the origin
	 */
	public static Point getMaxDistance(Collection<Point> points)
	{
		if (points == null) return null;
		LinkedList<Point> temp = new LinkedList<Point>(points);
		Collections.sort(temp, new MaxPointComp());
		// Sorting ascending by distance from the origin leaves the farthest point last. An empty
		// collection makes getLast throw NoSuchElementException.
		return temp.getLast();
	}

	/**
	 * This class is written as a Comparator for any java.awt.Point.
	 * The ordering is based on the distance away from (0, 0).
	 */
	private static class MaxPointComp implements Comparator<Point>
	{ 
		public MaxPointComp() { }

		/**
		 * Compare function compares the two given java.awt.Point instances.  
		 * @param aP1 the first Point
		 * @param aP2 the second Point
		 */
		public int compare(Point aP1, Point aP2)
		{
			// Null points sort before all other points.
			if (aP1 == null)
			{
				if (aP2 == null)
				{
					return 0;
				}
				return -1;
			}
			else
			{
				if (aP2 == null)
				{
					return 1;
				}
			}
			if (aP1.equals(aP2)) return 0;
			Point bP = new Point();
			double dist1 = bP.distance(aP1);
			double dist2 = bP.distance(aP2);
			// Unequal points at the same distance compare as equal.
			return Double.compare(dist1, dist2);
		}

	}
}
