package onyx.core.cutpath.contourtrace;

import java.awt.Point;

/**
 * The three neighbours the Pavlidis tracer looks at in front of it: front-left (p1), front (p2) and
 * front-right (p3).
 */
public class PavlidisPoints {
	public final Point p1;
	public final Point p2;
	public final Point p3;

	public PavlidisPoints(Point p1, Point p2, Point p3) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
	}
}
