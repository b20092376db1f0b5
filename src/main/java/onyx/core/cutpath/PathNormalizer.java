/*
 * Simplifies and filters cut paths. normalizeCutPath drops points that stay within a tolerance of
 * a straight chord. removeSmallerThan discards paths whose bounding box is small in both
 * dimensions. removeInnerPaths discards paths lying wholly inside another path's shape.
 * normalizeCutPaths applies normalizeCutPath to each path and keeps the non-null results.
 */
package onyx.core.cutpath;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.LinkedList;

import onyx.core.cutfile.CutPath;
import onyx.cutfile.ICutPath;

public class PathNormalizer {
	public static LinkedList<ICutPath> normalizeCutPaths(double tolerance, LinkedList<ICutPath> paths) {
		if(paths == null)
			return null;
		if(paths.size() == 0)
			return paths;
		LinkedList<ICutPath> normalPaths = new LinkedList<ICutPath>();
		ICutPath normalPath;
		for(ICutPath path: paths) {
			if((normalPath=normalizeCutPath(tolerance, path)) != null)
				normalPaths.add(normalPath);
		}
		return normalPaths;
	}

	public static ICutPath normalizeCutPath(double tolerance, ICutPath path) {
		if(path == null)
			return null;
		// The points are copied into a new list, so consuming them here leaves the input path
		// unchanged.
		LinkedList<Point> test = new LinkedList<Point>(path.getPoints());
		LinkedList<Point> ret = new LinkedList<Point>();
		Point start = null;
		LinkedList<Point> trash = new LinkedList<Point>();
		// Each pass emits one vertex. For example, with tolerance 0.5, the points
		// (0,0),(1,0),(2,1),(3,0) become (0,0),(2,1),(3,0): (1,0) is about 0.45 from the chord to
		// (2,1), but (2,1) is 1 from the chord to (3,0).
		while(test.size() > 1) {
			if(start == null) {
				start = test.removeFirst();
				ret.add(start);
			}
			
			if(trash.size() == 0)
				trash.add(test.removeFirst());
			
			// ptSegDist measures distance to the segment from start to the candidate, so a point
			// beyond either end is measured to that end.
			while((test.size() > 0) && (getMaxPointDistanceFromLine(start, trash, test.peek())) <= tolerance)
				trash.add(test.removeFirst());
			// The last absorbed point becomes a kept vertex and the start of the next chord.
			ret.add(trash.getLast());
			start = trash.getLast();
			trash.clear();
		}
		
		// The final point is always kept.
		while(test.size() > 0)
			ret.add(test.removeFirst());

		return CutPath.createPath(ret);
	
	}

	/**
	 * Returns 0 when the list is empty.
	 */
	public static double getMaxPointDistanceFromLine(Point s, LinkedList<Point> l, Point e) {
		Line2D line = new Line2D.Double(s, e);
		double dist = 0;
		for(Point p: l)
			dist = Math.max(dist, line.ptSegDist(p));
		return dist;
	}

	public static LinkedList<ICutPath> removeSmallerThan(int threshold, int threshold2, LinkedList<ICutPath> paths) {
		if(paths == null)
			return null;
		if(paths.size() == 0)
			return paths;

		LinkedList<ICutPath> newPaths = new LinkedList<ICutPath>();
		for(ICutPath path: paths) {
			Rectangle rect = path.calculateBoundingBox();
			// A path is dropped only when both its width and its height are under their
			// thresholds.
			if(rect.width < threshold && rect.height < threshold2)
				continue;
			newPaths.add(path);
		}
		// When every path is removed, the result is null rather than an empty list.
		if(newPaths.size() > 0)
			return newPaths;
		
		return null;
	}

	public static LinkedList<ICutPath> removeInnerPaths(LinkedList<ICutPath> paths) {
		if(paths == null)
			return null;
		if(paths.size() <= 1)
			return paths;
		
		LinkedList<ICutPath> ret = new LinkedList<ICutPath>();
		LinkedList<ICutPath> pathList = new LinkedList<ICutPath>();
		for(ICutPath path: paths) {
			pathList.add(path);
			ret.add(path);
		}

		// Iteration runs over the input list, so removals from ret do not disturb it.
		for(ICutPath path: paths) {
			Shape s = path.createShape();
			for(ICutPath path2: paths) {
				if(path.equals(path2))
					continue;
				boolean contained = true;
				for(Point p: path2.getPoints())
					if(!s.contains(p.x, p.y)) {
						contained = false; break;
					}
				if(contained)
					ret.remove(path2);
			}
		}
		return ret;
	}

}
