package onyx.core.cutpath.contourtrace;

import java.awt.Point;

/**
 * The eight neighbours of a pixel, as offsets in image coordinates (y grows downwards).
 */
public enum DirectionalPoint {
	TOP_LEFT(-1, -1),
	TOP(0, -1),
	TOP_RIGHT(1, -1),
	RIGHT(1, 0),
	BOTTOM_RIGHT(1, 1),
	BOTTOM(0, 1),
	BOTTOM_LEFT(-1, 1),
	LEFT(-1, 0);

	private final int dx;
	private final int dy;

	DirectionalPoint(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * @return a new point, the neighbour of origin in this direction
	 */
	public Point getPoint(Point origin) {
		return new Point(origin.x + dx, origin.y + dy);
	}
}
