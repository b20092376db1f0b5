/*
 * Describes a straight line-to path segment: the two endpoints are held as doubles by
 * Line2D.Double, and the IPathSegment getters report them as new integer Points. A line-to segment
 * has no control points, so both control point getters return null.
 */
package onyx.core.cutfile;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import onyx.cutfile.IPathSegment;

public class LineToSegment extends Line2D.Double implements IPathSegment
{
	private static final long serialVersionUID = -204281889369124720L;

	public LineToSegment(Point2D p1, Point2D p2)
	{
		super(p1, p2);
	}
	
	public LineToSegment(int x1, int y1, int x2, int y2)
	{
		super(x1, y1, x2, y2);
	}

	@Override
	public Type getSegmentType()
	{
		return Type.LINE_TO;
	}

	@Override
	public Point getStartPoint()
	{
		// The int casts truncate toward zero, so 2.7 becomes 2 and -2.7 becomes -2. Each call
		// builds a new Point.
		return new Point((int)super.getP1().getX(), (int)super.getP1().getY());
	}

	@Override
	public Point getEndPoint()
	{
		return new Point((int)super.getP2().getX(), (int)super.getP2().getY());
	}
	
	@Override
	public Point getFirstControlPoint()
	{
		return null;
	}

	@Override
	public Point getSecondControlPoint()
	{
		return null;
	}
}
