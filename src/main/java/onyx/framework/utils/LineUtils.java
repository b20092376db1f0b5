package onyx.framework.utils;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Intersections of lines and line segments, rounded to whole points.
 */
public class LineUtils
{
	/**
	 * The crossing of the infinite lines through p1-p2 and p3-p4, rounded to a Point; null when the
	 * lines are parallel (or one of them is a single point).
	 */
	public static Point findLineIntersectionPoint(Point2D p1, Point2D p2, Point2D p3, Point2D p4)
	{
		double d = denominator(p1, p2, p3, p4);
		if (d == 0)
			return null;
		double t = ((p3.getX() - p1.getX()) * (p4.getY() - p3.getY())
			- (p3.getY() - p1.getY()) * (p4.getX() - p3.getX())) / d;
		return toPoint(p1, p2, t);
	}

	/**
	 * The crossing of the segments p1-p2 and p3-p4, rounded to a Point; null when the segments do
	 * not cross or are parallel.
	 */
	public static Point findSegIntersectionPoint(Point2D p1, Point2D p2, Point2D p3, Point2D p4)
	{
		double d = denominator(p1, p2, p3, p4);
		if (d == 0)
			return null;
		double t = ((p3.getX() - p1.getX()) * (p4.getY() - p3.getY())
			- (p3.getY() - p1.getY()) * (p4.getX() - p3.getX())) / d;
		double u = ((p3.getX() - p1.getX()) * (p2.getY() - p1.getY())
			- (p3.getY() - p1.getY()) * (p2.getX() - p1.getX())) / d;
		if (t < 0 || t > 1 || u < 0 || u > 1)
			return null;
		return toPoint(p1, p2, t);
	}

	/**
	 * Cross product of the directions of the two lines; 0 when they are parallel.
	 */
	private static double denominator(Point2D p1, Point2D p2, Point2D p3, Point2D p4)
	{
		return (p2.getX() - p1.getX()) * (p4.getY() - p3.getY())
			- (p2.getY() - p1.getY()) * (p4.getX() - p3.getX());
	}

	/**
	 * The point at parameter t along p1-p2, rounded.
	 */
	private static Point toPoint(Point2D p1, Point2D p2, double t)
	{
		return new Point((int) Math.round(p1.getX() + t * (p2.getX() - p1.getX())),
			(int) Math.round(p1.getY() + t * (p2.getY() - p1.getY())));
	}
}
