/*
 * Describes a move-to path segment stored as a Line2D.Double from the start point to the end
 * point, with both ends reported as new integer Points. Because the segment has no control points,
 * both control point getters return null.
 */
package onyx.core.cutfile;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import onyx.cutfile.IPathSegment;

public class MoveToSegment extends Line2D.Double implements IPathSegment
{
	private static final long serialVersionUID = -3479459393920714210L;
	
	public MoveToSegment(Point2D p1, Point2D p2)
	{
		super(p1, p2);
	}
	
	public MoveToSegment(int x1, int y1, int x2, int y2)
	{
		super(x1, y1, x2, y2);
	}

	@Override
	public Type getSegmentType()
	{
		return Type.MOVE_TO;
	}

	@Override
	public Point getStartPoint()
	{
		// The int casts truncate toward zero rather than rounding, so 5.9 becomes 5.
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
		// Null here means there is no control point, so callers must check for null before using
		// the result.
		return null;
	}

	@Override
	public Point getSecondControlPoint()
	{
		return null;
	}
}
