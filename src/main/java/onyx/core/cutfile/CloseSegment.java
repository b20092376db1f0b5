/*
 * Represents a close-path segment that carries only its CLOSE type. It has no coordinates, so
 * every point getter returns null, and code reading a path must check getSegmentType before using
 * any point.
 */
package onyx.core.cutfile;

import java.awt.Point;

import onyx.cutfile.IPathSegment;

/**
 * Close path segment
 * 
 *
 */
public class CloseSegment implements IPathSegment
{
	@Override
	public Type getSegmentType()
	{
		return IPathSegment.Type.CLOSE;
	}

	@Override
	public Point getStartPoint()
	{
		return null;
	}

	@Override
	public Point getEndPoint()
	{
		return null;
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
