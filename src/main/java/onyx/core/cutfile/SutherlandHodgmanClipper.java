package onyx.core.cutfile;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import onyx.framework.utils.LineUtils;

/**
 * Clips a shape against an axis-aligned rectangle, one edge at a time, using the
 * Sutherland-Hodgman method.
 */
public class SutherlandHodgmanClipper
{
	private static final double FLATNESS = 0.1;

	/** The edges of the clipping rectangle. */
	private static enum Edge { TOP, RIGHT, LEFT, BOTTOM }

	/**
	 * Each pass takes the previous pass's output as its input. Curves are flattened and
	 * coordinates truncated to int on every pass, so the result is always a single polyline made
	 * of straight lines.
	 */
	public static Shape cropShape(Shape shape, Rectangle bounds)
	{
		shape = clampToEdge(shape, bounds, Edge.TOP);
		shape = clampToEdge(shape, bounds, Edge.RIGHT);
		shape = clampToEdge(shape, bounds, Edge.LEFT);
		shape = clampToEdge(shape, bounds, Edge.BOTTOM);
		return shape;
	}
	
	/**
	 * The input is treated as one open point chain. When the shape has several subpaths, they are
	 * joined end to end.
	 */
	private static Shape clampToEdge(Shape shape, Rectangle bounds, Edge edge)
	{
		//Convert the "Shape" interface to an array
		ArrayList<Point2D> coordinates = convertShapeToArray(shape);	
		
		//copy to a new array and get ready
		ArrayList<Point2D> cliped = new ArrayList<Point2D>();
		
		//1. Examine the first point. If it's inside, add it, and continue. If not continue searching.
		if (coordinates.size() > 0)
		{
			if (isInside(coordinates.get(0), bounds, edge))
			{
				cliped.add(coordinates.get(0));
			}
		}
		
		//2.  Sutherland-Hodgman clipping:
		//  Start with the second point in the list. If it and the first are
		//inside then it is also inside and append it. If its outside and the
		//previous is inside append the intersection point, and if it is inside and the previous is
		//outside, first find the intersection point on the clamping edge, 
		//and then append it, and the original point.
		for (int index = 0; index < (coordinates.size() - 1); index++)
		{
			Point2D first = coordinates.get(index+0);
			Point2D second = coordinates.get(index+1);
			
			boolean firstInSideBounds = isInside(first, bounds, edge);
			boolean secondInSideBounds = isInside(second, bounds, edge);
			
			//Both points inside the bounds
			if (firstInSideBounds && secondInSideBounds)
			{
				cliped.add(second);
			}
			//Our first is inside, but our second is outside
			else if (firstInSideBounds && !secondInSideBounds)
			{
				Point2D intersectPoint = findIntersection(first, second, bounds, edge);
				if (intersectPoint != null)
				{
					cliped.add(intersectPoint);
				}
			}
			//Our first is outside, but our second is inside
			else if (!firstInSideBounds && secondInSideBounds)
			{
				Point2D intersectPoint = findIntersection(first, second, bounds, edge);
				if (intersectPoint != null)
				{
					cliped.add(intersectPoint);
				}
				cliped.add(second);
			}
		}
		
		//3. Convert back to a shape, and return.
		return convertArrayToShape(cliped);
	}
	
	/**
	 * The top and left edges are inclusive and the bottom and right edges are exclusive. A null
	 * point or null bounds counts as outside.
	 */
	private static boolean isInside(Point2D point, Rectangle bounds, Edge edge)
	{
		if (point == null) return false;
		if (bounds == null) return false;
		
		switch (edge)
		{
		case TOP:
			{
				if (point.getY() >= bounds.y)
					return true;
				else
					return false;
			}
		case BOTTOM:
			{
				if (point.getY() < (bounds.y + bounds.height))
					return true;
				else
					return false;
			}
		case LEFT:
			{
				if (point.getX() >= bounds.x)
					return true;
				else
					return false;
			}
		case RIGHT:
			{
				if (point.getX() < (bounds.x + bounds.width))
					return true;
				else
					return false;
			}
		default:
			break;
		}
		
		return true;
	}

	/**
	 * The crossing is snapped onto the edge line. This removes drift when the helper rounds to a
	 * Point.
	 */
	private static Point2D findIntersection(Point2D first, Point2D second, Rectangle bounds, Edge edge)
	{
		//Define our rectangle vertices
		Point2D.Double tl = new Point2D.Double(bounds.x, bounds.y);
		Point2D.Double tr = new Point2D.Double(bounds.x + bounds.width, bounds.y);
		Point2D.Double bl = new Point2D.Double(bounds.x, bounds.y + bounds.height);
		Point2D.Double br = new Point2D.Double(bounds.x + bounds.width, bounds.y + bounds.height);
		
		
		switch (edge)
		{
			case TOP:
			{
				Point inter = LineUtils.findLineIntersectionPoint(first, second, tl, tr);
				inter.setLocation(inter.getX(), bounds.y);
				return inter;
			}
			case BOTTOM:
			{
				Point inter = LineUtils.findLineIntersectionPoint(first, second, bl, br);
				inter.setLocation(inter.getX(), bounds.y + bounds.height);
				return inter;
			}
			case LEFT:
			{
				Point inter = LineUtils.findLineIntersectionPoint(first, second, tl, bl);
				inter.setLocation(bounds.x, inter.getY());
				return inter;
			}
			case RIGHT:
			{
				Point inter = LineUtils.findLineIntersectionPoint(first, second, tr, br);
				inter.setLocation(bounds.x + bounds.width, inter.getY());
				return inter;
			}
			default:
				break;
		}

		return null;
	}
	
	private static ArrayList<Point2D> convertShapeToArray(Shape data)
	{
		ArrayList<Point2D> coordinates = new ArrayList<Point2D>();
		
		double[] points = new double[6];
		int subpathStart = 0;
		
		// Curves are flattened to line segments that stay within 0.1 units of the curve, under the
		// identity transform.
		PathIterator iter = data.getPathIterator(new AffineTransform(), FLATNESS);
		
		while (iter.isDone() == false)
		{
			int type = iter.currentSegment(points);
			
			switch (type)
			{
				case PathIterator.SEG_MOVETO:
				{
					subpathStart = coordinates.size();
					coordinates.add(new Point2D.Double((int)points[0], (int)points[1]));
				} break;
				
				case PathIterator.SEG_LINETO:
				{
					coordinates.add(new Point((int)points[0], (int)points[1]));
				} break;
				
				case PathIterator.SEG_CLOSE:
				{
					// A close is recorded by repeating the start point of the current subpath.
					if (coordinates.size() > subpathStart)
					{
						coordinates.add(coordinates.get(subpathStart));
					}
				} break;

				default:
				{
					//do nothing
				}
			}
			
			iter.next();
		}
		
		// A single point cannot form an edge, so it gives an empty list.
		if (coordinates.size() > 1)
		{
			return coordinates;
		}
		
		return new ArrayList<Point2D>();
	}
	
	private static Shape convertArrayToShape(ArrayList<Point2D> coordinates)
	{
		GeneralPath path = new GeneralPath();
		boolean first = true;
		
		for (Point2D coord : coordinates)
		{
			// The first point becomes the moveTo and all later points are lineTo. An empty list
			// gives an empty path.
			if (first)
			{
				path.moveTo((float)coord.getX(), (float)coord.getY());
				first = false;
			}
			else
			{
				path.lineTo((float)coord.getX(), (float)coord.getY());
			}
		}
		
		return path;
	}
}
