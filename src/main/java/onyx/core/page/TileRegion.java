package onyx.core.page;

import java.util.Collection;
import java.util.TreeSet;

/**
 * A TileRegion is a band of lines running from start up to the next region's start. Its children
 * are ordered by PlacedChild's natural ordering.
 */
public class TileRegion {
	/**
	 * Collection of all tiles that overlap the regions range, sorted by their
	 * x-position in the printspace.
	 */
	TreeSet<PlacedChild> children = new TreeSet<PlacedChild>();

	/** The minimum PlacedChild break that exists in this TileRegion */
	public int start;

	/**
	 * Constructor.
	 * 
	 * @param start
	 *            the start line value.
	 */
	public TileRegion(int start) {
		this.start = start;
	}

	/**
	 * Adds a PlacedChild to the children collection, children are ordered by
	 * their x-position. If a PlacedChild is equal to a currently stored one it
	 * will not be added.
	 */
	public void addChild(PlacedChild t) {
		children.add(t);
	}

	/**
	 * Adds all of the PlacedChilds stored in a Collection object to the
	 * children collection, the PlacedChilds shall be ordered by their
	 * x-position.
	 */
	public void addAllChildren(Collection<PlacedChild> t) {
		children.addAll(t);
	}

	/**
	 * @return all of the PlacedChilds that lie between this TileRegion's break
	 *         point and the following one.
	 */
	public Collection<PlacedChild> getChildren() {
		// This returns the live set, so changes made through it alter this region.
		return children;
	}

	/**
	 * Removes a PlacedChild from this TileRegion
	 * 
	 * @param t
	 *            the PlacedChild to remove
	 */
	public void removeChild(PlacedChild t) {
		children.remove(t);
	}

	/**
	 * The starting x-position that the TileRegion covers.
	 * 
	 * @return The x-position of the PlacedChild with the smallest x-position
	 *         amoung those within the TileRegion, or -1 if it has no children.
	 */
	public int getRegionStart() {
		if (children.isEmpty())
			return -1;

		return children.first().x;
	}

	/**
	 * The ending x-position that the TileRegion covers
	 * 
	 * @return The largest ending x-position amoung PlacedChilds in the
	 *         TileRegion, or -1 if it has no children.
	 */
	public int getRegionEnd() {
		if (children.isEmpty())
			return -1;

		PlacedChild last = children.last();
		// Start from the child ordered last by compareTo and take the largest end among all
		// children, since that order need not follow x and width.
		int end = last.x + last.placeable.getSize().width;
		for (PlacedChild c : children)
			end = Math.max(end, c.x + c.placeable.getSize().width);
		return end;
	}
}
