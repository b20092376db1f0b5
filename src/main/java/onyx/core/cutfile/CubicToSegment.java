/*
 * Represents a cubic path segment holding a start point, two control points and an end point, each
 * stored as its own java.awt.Point created in a constructor. getSegmentType reports CUBIC_TO, and
 * the getters hand back the stored Point objects themselves rather than copies.
 */
package onyx.core.cutfile;

import java.awt.Point;

import onyx.cutfile.IPathSegment;

/**
 * CubicTo path segment
 * 
 *
 */
public class CubicToSegment implements IPathSegment
{
	private Point startPoint;
	private Point controlPoint1;
	private Point controlPoint2;
	private Point endPoint;
	
	public CubicToSegment(int startX, int startY, int controlX1, int controlY1, int controlX2, int controlY2, int endX, int endY)
	{
		this.startPoint = new Point(startX, startY);
		this.controlPoint1 = new Point(controlX1, controlY1);
		this.controlPoint2 = new Point(controlX2, controlY2);
		this.endPoint = new Point(endX, endY);
	}
	
	/**
	 * Copies each given Point, so later changes to the caller's points do not alter this segment.
	 */
	public CubicToSegment(Point startPoint, Point controlPoint1, Point controlPoint2, Point endPoint)
	{
		this.startPoint = new Point(startPoint);
		this.controlPoint1 = new Point(controlPoint1);
		this.controlPoint2 = new Point(controlPoint2);
		this.endPoint = new Point(endPoint);
	}
	
	@Override
	public Type getSegmentType()
	{
		return IPathSegment.Type.CUBIC_TO;
	}

	@Override
	public Point getFirstControlPoint()
	{
		return this.controlPoint1;
	}

	@Override
	public Point getSecondControlPoint()
	{
		return this.controlPoint2;
	}

	@Override
	public Point getStartPoint()
	{
		// Returns the stored instance, so a caller that moves this Point also moves the segment's
		// start.
		return this.startPoint;
	}

	@Override
	public Point getEndPoint()
	{
		return this.endPoint;
	}

}
