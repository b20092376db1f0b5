/*
 * Orders a layer's paths for cutting by the chosen sort type. Only TOP_TO_BOTTOM reorders
 * anything: it returns a new list arranged in rows from top to bottom, left to right within a row.
 * NEAREST_PATH and SHORTEST_DISTANCE hand back the input collection itself.
 */
package onyx.core.cutfile;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;

import onyx.cutfile.ICutPath;

public class CutPathSorter
{
    public enum SortType {NEAREST_PATH, SHORTEST_DISTANCE, TOP_TO_BOTTOM};

    public static Collection<ICutPath> sortPaths(SortType sortType,
	    Collection<ICutPath> paths)
    {
	Collection<ICutPath> sortedPaths = paths;

	switch (sortType)
	{
	case NEAREST_PATH:
	    sortedPaths = nearestPathSort(paths);
	    break;

	case SHORTEST_DISTANCE:
	    sortedPaths = shortestDistanceSort(paths);
	    break;

	case TOP_TO_BOTTOM:
	    sortedPaths = topToBottomSort(paths);
	    break;

	default:
	    break;
	}

	return sortedPaths;
    }

    private static Collection<ICutPath> nearestPathSort(
	    Collection<ICutPath> paths)
    {
	return paths;
    }

    private static Collection<ICutPath> shortestDistanceSort(
	    Collection<ICutPath> paths)
    {
	return paths;
    }

    private static Collection<ICutPath> topToBottomSort(
	    Collection<ICutPath> paths)
    {
	// Each comparison takes the integer bounds of a fresh shape copy, and rows are measured from
	// path a's top, not fixed bands: with a at (500,2000), b at (100,2600) is in a's row and comes
	// first by x, while b at (0,3500) lies below the row, so a comes first.
	TreeSet<ICutPath> sortedPathsSet = new TreeSet<ICutPath>(
		new Comparator<ICutPath>()
		{
		    @Override
		    public final int compare(ICutPath a, ICutPath b)
		    {
			Rectangle pathA = a.createShape().getBounds();
			Rectangle pathB = b.createShape().getBounds();

			int before = -1;
			int after = 1;

			// Paths whose tops lie within 1000 units of each other
			// are treated as one row and ordered left to right.
			int rowTop = pathA.y - 1000;
			int rowBottom = pathA.y + 1000;

			if (pathB.y > rowTop && pathB.y < rowBottom)
			{
			    if (pathA.x < pathB.x)
			    {
				return before;
			    }
			    if (pathA.x > pathB.x)
			    {
				return after;
			    }
			}
			else
			{
			    if (rowTop > pathB.y)
			    {
				return after;
			    }
			    if (rowBottom < pathB.y)
			    {
				return before;
			    }
			}

			// Never return 0, will prune elements from the
			// set and they won't get in the CutLayer
			return before;
		    }
		});
	sortedPathsSet.addAll(paths);

	LinkedList<ICutPath> sortedPaths = new LinkedList<ICutPath>();
	for (ICutPath path : sortedPathsSet)
	{
	    sortedPaths.add(path);
	}

	assert sortedPaths.size() == paths.size();

	return sortedPaths;
    }
}
