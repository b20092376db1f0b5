package onyx.core.placement.bestfit;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Stack;

/**
 * Tracks the top edge of the placed rectangles across the width of the container,
 * with a history of changes that can be rolled back
 */
public class Skyline {
	private int[] skyline;
	private Stack<Change> changes;
	
	/**
	 * Initializes the skyline to specified width
	 * 
	 * @param width is the length to initialize the skyline to (take it as the width of the container)
	 */
	public Skyline(final int width) {
		skyline = new int[width];
		changes = new Stack<Change>();
	}
	
	/**
	 * Copy Constructor
	 * @param s the skyline object we wish to copy
	 */
	public Skyline(final Skyline s) {
		skyline = s.skyline.clone();
		changes = new Stack<Change>();
		Stack<Change> temp = new Stack<Change>();
		
		while (!s.changes.empty()) {
			temp.push(s.changes.pop());
		}
		while (!temp.empty()) {
			Change c = temp.pop();
			s.changes.push(c);
			changes.push(c);
		}
	}
	
	/**
	 * Finds the width of the gap that we can put a shirt into
	 * 
	 * @param x specifies the position along the X axis of this skyline that we want to grab the width of
	 * @return the width of the gap we can place a shirt into
	 */
	public int getAvailableWidth(final int x) {
		// Counts the run of equal heights starting at x; for heights [2,2,2,5] and x = 0 this is
		// 3.
		int width = 0;
		int y = skyline[x];
		
		while (x + width < skyline.length && skyline[x+width] == y) {
			width++;
		}
		
		return width;
	}
	
	/**
	 * Finds the lowest point in the skyline
	 * 
	 * @return the index of the lowest point
	 */
	public int findLowestGap() {
		int lowest = 0;
		
		for (int x = 0; x < skyline.length; x++) {
			// Strict comparison returns the leftmost of several equally low columns.
			if (skyline[x] < skyline[lowest]) {
				lowest = x;
			}
		}
		
		return lowest;
	}
	
	/**
	 * Raises the skyline at the specified gapIndex to be level with the lowest gap next to the specified gapIndex
	 * 
	 * @param gapIndex is the index of the gap on the skyline that we wish to raise
	 */
	public void raiseGap(final int gapIndex) {
		int widthToRise = getAvailableWidth(gapIndex);
		// A board edge counts as infinitely high, so the gap rises to the lower real neighbour.
		// For a gap at height 1 with neighbours 4 and 3, it rises to 3.
		int leftSkyline = (gapIndex == 0) ? Integer.MAX_VALUE : skyline[gapIndex-1],
			rightSkyline = (gapIndex + widthToRise == skyline.length) ? Integer.MAX_VALUE : skyline[gapIndex + widthToRise],
			rise = (rightSkyline < leftSkyline) ? rightSkyline : leftSkyline;
		
		// The stored rectangle keeps the old height in y so rollBack can restore it.
		changes.add(new Change(new Rectangle(gapIndex, skyline[gapIndex], widthToRise, rise), ChangeType.RAISE));
		for (int x = gapIndex; x < gapIndex + widthToRise; x++) {
			skyline[x] = rise;
		}
	}
	
	/**
	 * Gets the height of the skyline at the specified x index
	 * 
	 * @param x specifies the position along the X axis of this skyline
	 * @return the height of the skyline at position x along the X axis or -1 if out of bounds
	 */
	public int getHeight(final int x) {
		if (x >= 0 && x < skyline.length) {
			return skyline[x];
		}
		return -1;
	}
	
	/**
	 * Adds a rectangle to the skyline at gapIndex using specified policy
	 * 
	 * @param gapIndex is the index of the gap we're adding a rectangle to
	 * @param size is the size of the rectangle we are adding
	 * @param policy defines the way the rectangle is added to the skyline
	 * @return a Point containing the location of the top left corner of the added rectangle
	 */
	public Point addRectangle(final int gapIndex, final Dimension size, final POLICY policy) {
		// Out-of-range gaps return (-1, -1) and leave the skyline unchanged.
		if (gapIndex >= 0 && gapIndex <= skyline.length && gapIndex + size.width <= skyline.length) {
			Point loc = new Point(gapIndex, getHeight(gapIndex));
			int width, leftSkyline, rightSkyline;
			
			switch (policy) {
				case SHORTEST:
					width = getAvailableWidth(gapIndex);
					
					// SHORTEST treats edges as height 0 and pushes the rectangle toward the lower
					// side. In a gap of width 5 holding a rectangle of width 3, x moves right by 2
					// when the right side is lower.
					leftSkyline = (gapIndex == 0) ? 0 : getHeight(gapIndex - 1);
					rightSkyline = (gapIndex + width == skyline.length) ? 0 : getHeight(gapIndex + width);
					
					if (rightSkyline < leftSkyline) {
						loc = new Point(loc.x + (width - size.width), loc.y);
					}
					break;
				case TALLEST:
					width = getAvailableWidth(gapIndex);
					
					// TALLEST treats edges as infinitely high and pushes the rectangle toward the
					// higher side.
					leftSkyline = (gapIndex == 0) ? Integer.MAX_VALUE : getHeight(gapIndex - 1);
					rightSkyline = (gapIndex + width == skyline.length) ? Integer.MAX_VALUE : getHeight(gapIndex + width);
					
					if (rightSkyline > leftSkyline) {
						loc = new Point(loc.x + (width - size.width), loc.y);
					}
					break;
				case LEFTMOST:
					break;
			}
			
			// y records the height before the add, which rollBack restores.
			changes.add(new Change(new Rectangle(new Point(loc.x, skyline[loc.x]), size), ChangeType.ADD));
			for (int x = loc.x; x < loc.x + size.width; x++) {
				skyline[x] += size.height;
			}
			
			return loc;
		}
		
		return new Point(-1, -1);
	}
	
	/**
	 * Removes the specified rectangle (i.e. reverses the add)
	 * 
	 * @param rect is the rectangle to be removed
	 */
	public void removeRectangle(final Rectangle rect) {
		// rect.y must be the rectangle's top-left height from addRectangle, so rollBack can
		// restore y + height.
		changes.add(new Change(rect, ChangeType.REMOVE));
		
		for (int i=0; i < rect.width; i++) {
			skyline[rect.x + i] -= rect.height;
		}
	}
	
	/**
	 * Rollback the changes to the skyline (only until the last add/remove was reversed)
	 */
	public void rollBack() {
		// Undoes RAISE changes back to and including the most recent ADD or REMOVE, then stops;
		// an ADD also takes back the RAISE changes just before it, which made room for it.
		boolean added = false;
		while (!changes.empty()) {
			Change top = changes.pop();
			switch (top.type) {
				case ADD:
				case RAISE:
					for (int x = top.rectangle.x; x < top.rectangle.x + top.rectangle.width; x++) {
						skyline[x] = top.rectangle.y;
					}
					break;
				case REMOVE:
					for (int x = top.rectangle.x; x < top.rectangle.x + top.rectangle.width; x++) {
						skyline[x] = top.rectangle.y + top.rectangle.height;
					}
					break;
			}
			added |= top.type == ChangeType.ADD;
			if (top.type == ChangeType.REMOVE || (added && (changes.empty() || changes.peek().type != ChangeType.RAISE))) {
				break;
			}
		}
	}
	
	/**
	 * Policy for adding rectangles
	 */
	public enum POLICY {
		LEFTMOST, SHORTEST, TALLEST
	}
	
	protected enum ChangeType {
		ADD, REMOVE, RAISE;
	}
	
	protected class Change {
		protected Rectangle rectangle;
		protected ChangeType type;
		
		protected Change(Rectangle rectangle, ChangeType type) {
			this.rectangle = rectangle;
			this.type = type;
		}
	}
}
