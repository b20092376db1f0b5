package onyx.cutfile;

import java.awt.Point;

/**
 * The path elements used to build paths are the same as those used by the PathIterator interface.
 * Each segment is specified by a type, together with the coordinates of the endpoint of the segment
 * and any interior points.
 */
public interface IPathSegment
{
	/**
	 * Mirrors the PathIterator segment kinds SEG_MOVETO, SEG_LINETO, SEG_QUADTO, SEG_CUBICTO and
	 * SEG_CLOSE.
	 */
	public static enum Type
	{
		MOVE_TO,
		LINE_TO,
		QUAD_TO,
		CUBIC_TO,
		CLOSE;
	}
	
	/**
	 * Returns the type of this cut path segment.
	 */
	Type getSegmentType();
	
	/**
	 * Returns the start point of this cut path segment.
	 * Returns null if the segment has only one point (e.g. {@link Type.CLOSE}).
	 */
	Point getStartPoint();
	
	/**
	 * Returns the end point of this cut path segment.
	 */
	Point getEndPoint();
	
	/**
	 * Returns the first control point of this cut path segment (the second of the three points of a quadratic segment).
	 * If the segment doesn't use this point type null is returned (e.g. {@link Type.LINE_TO}).
	 */
	Point getFirstControlPoint();
	
	/**
	 * Returns the second control point of this segment (the third point of a cubic segment).
	 * If the segment doesn't use this point type null is returned (e.g. {@link Type.LINE_TO}).
	 */
	Point getSecondControlPoint();

}
