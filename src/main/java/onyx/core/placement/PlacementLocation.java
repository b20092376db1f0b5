/*
 * Immutable page number and x/y position, read through getters.
 */
package onyx.core.placement;

import java.awt.Point;

public class PlacementLocation {
	private final int page;
	private final int x, y;
	
	public PlacementLocation(int page, Point loc) {
		// A null point is stored as 0,0 instead of failing.
		this(page, loc != null ? loc.x : 0, loc != null ? loc.y : 0);
	}
	
	public PlacementLocation(int page, int xMM, int yMM) {
		this.page = page;
		this.x = xMM;
		this.y = yMM;
	}
	
	public int getX() {
		return this.x;
	}
	
	public int getY() {
		return this.y;
	}
	
	/**
	 * Returns a new Point each call, so changing it leaves this location unchanged.
	 */
	public Point getLocation() {
		return new Point(this.x, this.y);
	}
	
	public int getPage() {
		return this.page;
	}
	
	public String toString() {
		return "[Page: " + this.page + " Location: " + this.x + "x" + this.y + " hmm]";
	}
}
