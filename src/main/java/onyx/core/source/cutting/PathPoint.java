package onyx.core.source.cutting;

/**
 * One segment of a path as a PathIterator reports it: the segment type (SEG_MOVETO, SEG_LINETO,
 * ...) and its coordinates. The coordinates are copied, because iterators reuse their array.
 */
public class PathPoint {

	private final int type;
	private final double[] points;

	public PathPoint(int type, double[] points) {
		this.type = type;
		this.points = points.clone();
	}

	public int getType() {
		return type;
	}

	public double[] getPoints() {
		return points;
	}
}
