package onyx.core.cutfile;

import java.awt.Point;

import onyx.cutfile.IPathSegment;

/**
 * A quadratic segment holding a single control point, so the second control point is always null.
 */
public class QuadToSegment implements IPathSegment
{
	private Point startPoint;
	private Point controlPoint;
	private Point endPoint;
	
	/**
	 * The points are copied, so later changes to the caller's Points do not alter the segment.
	 */
	public QuadToSegment(Point start, Point control, Point end)
	{
		startPoint = new Point(start);
		controlPoint = new Point(control);
		endPoint = new Point(end);
	}
	
	public QuadToSegment(int startX, int startY, int controlX, int controlY, int endX, int endY)
	{
		startPoint = new Point(startX, startY);
		controlPoint = new Point(controlX, controlY);
		endPoint = new Point(endX, endY);
	}
	
	/**
	 * A control point of the cubic curve that is the same as a quadratic one: it lies two thirds of
	 * the way from the end point beside it to the quadratic control point.
	 */
	public static Point cubicControlPoint(Point end, Point control)
	{
		return new Point((int) Math.round(end.x + 2.0 / 3.0 * (control.x - end.x)), (int) Math.round(end.y + 2.0 / 3.0 * (control.y - end.y)));
	}
	
	@Override
	public Type getSegmentType()
	{
		return Type.QUAD_TO;
	}

	@Override
	public Point getFirstControlPoint()
	{
		return controlPoint;
	}

	@Override
	public Point getSecondControlPoint()
	{
		return null;
	}

	/**
	 * The stored Point is returned itself, so changing it changes this segment.
	 */
	@Override
	public Point getStartPoint()
	{
		return startPoint;
	}

	@Override
	public Point getEndPoint()
	{
		return endPoint;
	}

}
