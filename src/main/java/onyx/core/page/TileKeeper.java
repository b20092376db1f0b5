package onyx.core.page;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.utils.Resolution;

/**
 * A class used to keep track of the local PlacedChilds that a layer needs to
 * print from line to line. The layer is split at break points into
 * TileRegions, each holding the children that overlap its range of lines.
 */
public class TileKeeper {
	/** Break points, and the children(TileRegions) that exist between them. */
	ArrayList<TileRegion> regions;

	/** Resolution of the children, to determine where the break point lies. */
	Resolution res;

	/** The region used in the last line of printing. */
	int currRegion = 0;

	/** The size of the space to be printed. */
	Rectangle printSize;

	/**
	 * Default Constructor
	 * 
	 * @param children
	 *            all the PlacedChildren that will be included in this layer.
	 * @param res
	 *            the resolution of the space being printed.
	 */
	public TileKeeper(Collection<PlacedChild> children, Resolution res, Rectangle printSize) {
		this.regions = new ArrayList<TileRegion>();
		this.res = res;
		this.printSize = printSize;
		this.regions.add(new TileRegion(0));
		addChildren(children);
	}

	/**
	 * Removes all TileRegions, then adds and sets a baseline TileRegion with
	 * start = 0.
	 */
	public void clear() {
		regions.clear();
		regions.add(new TileRegion(0));
		currRegion = 0;
	}

	/**
	 * Called to access all of the local TileRegions used.
	 * 
	 * @return the TileRegions as an ArrayList
	 */
	public ArrayList<TileRegion> getRegions() {
		return regions;
	}

	/**
	 * Called to find the TileRegion whose breakpoint is beneath the given line.
	 * 
	 * @param line
	 *            the printed line.
	 * @return the TileRegion whose startPoint immediately precedes the given
	 *         line position.
	 */
	public int findIntersect(int line) {
		// This needs at least one region, and the region at start 0 is always kept. A line before
		// every start gives -1.
		return findIntersectImpl(line, 0, regions.size() - 1);
	}

	/**
	 * Traverses through all the regions, and returns the LAST one that has the
	 * target line beneath it.
	 */
	private int findIntersectImpl(int line, int indexStart, int indexEnd) {
		// When the range is empty or has one element, the last region starting at or before the
		// line is its index or the one before it.
		if ((indexEnd - indexStart) <= 0) {
			if (line < regions.get(indexStart).start) {
				return indexStart - 1;
			} else {
				return indexStart;
			}
		}

		int currIndex = indexStart + (((indexEnd - indexStart) / 2));

		if (line == regions.get(currIndex).start) {
			return currIndex;
		} else if (line > regions.get(currIndex).start) {
			return findIntersectImpl(line, currIndex + 1, indexEnd);
		} else {
			// If currIndex equals indexStart, the end index falls below the start index, and the
			// base case above handles it.
			return findIntersectImpl(line, indexStart, currIndex - 1);
		}
	}

	/**
	 * Retrieves all PlacedChild objects that overlap the given line.
	 * 
	 * @param line
	 *            the line to be used to find PlacedChilds that lie along it.
	 * @return the PlacedChilds that should be printed at that line.
	 */
	public Collection<PlacedChild> getChildrenAtLine(int line) {
		currRegion = findIntersect(line);

		return regions.get(currRegion).getChildren();
	}

	/**
	 * Calls insert on all PlacedChildren in the given collection.
	 */
	public void addChildren(Collection<PlacedChild> children) {
		for (PlacedChild child : children) {
			this.insert(child);
		}
	}

	/**
	 * Checks for the start value of the next region. If the current region is
	 * the last one, it returns the height of the space being printed.
	 * 
	 * @return the number of the next occuring break point.
	 */
	public int getNextBreakPoint() {
		if (currRegion < regions.size() - 1) {
			return regions.get(currRegion + 1).start;
		} else {
			return printSize.height;
		}
	}

	/**
	 * Splits the regions that need to be grouped with another based on the new
	 * child placed in the overlap, then adds this PlacedChild to all of the
	 * TileRegions that it overlaps with.
	 * 
	 * @param child
	 *            to be added to the TileKeeper
	 */
	public void insert(PlacedChild child) {
		// Scale from the child's position units to lines at the vertical
		// resolution.
		double scale = res.getResY() / 2540.0;

		// Find where the child starts printing. The PlacedChild has a position
		// and has scale which specifies the spacing of the line used to print
		// its image. This I turn it into an int that corresponds to lines of
		// the PrintableSpace.
		int intPoint = (int) Math.floor(Math.floor(scale * child.y) / scale);
		// Do the same to find where the line where the PlacedChild stops.
		int endPoint = (int) Math.floor(Math.floor(scale * (child.y + child.placeable.getSize().height - 1)) / scale);

		// Make intPoint into a new break point.
		int indexInt = findIntersect(intPoint);

		// indexInt will point to the region that intersects at line = indexInt
		TileRegion intRegion = regions.get(indexInt);
		// If this is the case, then intRegion will already have a breakpoint at
		// intPoint, and we don't need to split a new region
		if (intRegion.start != intPoint) {
			splitRegion(intRegion, intPoint);
		}

		// Make endPoint into a break point IF it is
		// not at the end of the printSize object.
		int indexEnd = findIntersect(endPoint);

		// indexEnd will point to the region that intersects at line = endPoint
		TileRegion endRegion = regions.get(indexEnd);
		// This checks to see that the break point we're looking for isn't
		// The size of the printable space
		if (endPoint < printSize.height) {
			// This checks to see if endRegion is the last region
			if (endRegion == regions.get(regions.size() - 1)) {
				splitRegion(endRegion, endPoint + 1);
			} else {
				// If the region below endRegion starts at endPoint + 1, the
				// TileRegion has already been made.
				if ((endPoint + 1) != regions.get(indexEnd + 1).start) {
					splitRegion(endRegion, endPoint + 1);
				}
			}
		}

		// Add child to all intersecting TileRegions
		// Get the new TileRegions that bound the impacted PrintableSpace range.
		int indexIntersectInt = findIntersect(intPoint);
		int indexIntersectEnd = findIntersect(endPoint);

		for (int i = indexIntersectInt; i <= indexIntersectEnd; i++) {
			regions.get(i).addChild(child);
		}
	}

	/**
	 * Convenience method used to keep insert clean
	 * 
	 * @param r
	 *            The region to split
	 * @param start
	 *            the new region's start point.
	 */
	private void splitRegion(TileRegion r, int start) {
		// While separating into a new region, copy over the children of r.
		TileRegion nextRegion = new TileRegion(start);
		// Populate nextRegion with the appropriate children.
		nextRegion.addAllChildren(r.getChildren()); // It will contain all in r

		if (r == regions.get(regions.size() - 1)) {
			regions.add(nextRegion);
		} else {
			int regionIndex = regions.indexOf(r);
			regions.add((regionIndex + 1), nextRegion);
		}
	}
}
