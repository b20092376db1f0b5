package onyx.core.cutpath.contourtrace;

import java.awt.Point;
import java.awt.image.Raster;
import java.util.LinkedList;

import onyx.cutfile.ICutPath;
import onyx.framework.activeobject.Worker;

/**
 * Traces the contours that start in one image tile and lazily loads that tile's raster.
 */
public class PavlidisContourTrace$TileTracker {
	Point tileLoc;
	Raster raster;
	boolean isGenerating;
	
	// Pavlidis position.
	Point position;
	Point min, max;
	
	final PavlidisContourTrace trace;

	public PavlidisContourTrace$TileTracker(PavlidisContourTrace t, Point tileLoc) {
		this.trace = t;
		isGenerating = false;
		this.tileLoc = tileLoc;
	}
	
	/**
	 * Trackers that are generating are not registered again, so repeated loads do not fill the
	 * active list.
	 */
	public void load() {
		if(!isGenerating)
			trace.loadTileTracker(this);
		if(raster == null) {
			raster = trace.image.getTile(tileLoc.x, tileLoc.y);
		}
	}
	
	public void unload() {
		if(raster != null)
			raster = null;
	}
	
	// Traces every path that starts in this tile; returns null when the worker asks to terminate.
	final LinkedList<ICutPath> generate(Worker worker) {
		load();
		min = new Point(raster.getMinX(), raster.getMinY());
		// max is exclusive, one past the last pixel of the raster.
		max = new Point(raster.getMinX()+raster.getWidth(), raster.getMinY()+raster.getHeight());			

		position = new Point(min.x, min.y);
		isGenerating = true;
		LinkedList<ICutPath> result = new LinkedList<ICutPath>();

		// find all the paths contained from tile.
		while((position = findStart()) != null) {
			if(worker != null && worker.checkTerminate()) {
				result = null;
				break;
			}
			LinkedList<Point> path = new LinkedList<Point>();
			// Marks the start pixel as claimed so findStart and the scans never pick it again.
			trace.points.add(new Point(position));
			path.addFirst(new Point(position));
			path = scanLeft(path, position, false);
			// If the forward scan did not close the loop, the trace goes the other way from the
			// start, adding pixels to the head of the path.
			if(!path.getFirst().equals(path.getLast()))
				path = scanLeft(path, position, true);			
			ICutPath cp = trace.createCutPath(path, trace.res);
			if(cp != null)
				result.add(cp);
		}
		unload();
		isGenerating = false;
		return result;
	}

	public Point findStart() {
		// Resumes from the current position, so pixels already scanned are not read again.
		while(position.y < max.y) {
			while(position.x < max.x) {
				if(isPathPixel(position))
					return new Point(position);
				position.x++;
			}
			position.x = min.x;
			position.y++;
		}
		return null;
	}
	
	// Follows the contour from start, adding pixels to the head of the path when reverse is set.
	public LinkedList<Point> scanLeft(LinkedList<Point> path, Point start, boolean reverse) {
		load();
		Point init = new Point(start);
		PavlidisContourTrace$Facing d = PavlidisContourTrace$Facing.EAST;
		// Counts failed rotations; after four facings with no step, the trace stops.
		int result = 0;
		
		PavlidisPoints p1p2p3;
		while(true) {			
			p1p2p3 = trace.getP1P2P3(init, d);
			// The p1 branch adds p2 first when p2 is free, so the path keeps 4-connected steps
			// around the corner.
			if(p1p2p3.p1 != null && trace.isValidPathPixel(p1p2p3.p1)) {					
				if(trace.isValidPathPixel(p1p2p3.p2))
					trace.addPixelToPath(p1p2p3.p2, path, reverse);
					
				trace.addPixelToPath(p1p2p3.p1, path, reverse);
				init = p1p2p3.p1;
				d = rotate90CounterClockwise(d);
				result = 0;
				continue;
			}
			
			if(p1p2p3.p2 != null && trace.isValidPathPixel(p1p2p3.p2)) {
				trace.addPixelToPath(p1p2p3.p2, path, reverse);
				init = p1p2p3.p2;
				result = 0;
				continue;
			}

			if(p1p2p3.p3 != null && trace.isValidPathPixel(p1p2p3.p3)) {
				Point a = trace.getRight(init, d);
				if(trace.isValidPathPixel(a))
					trace.addPixelToPath(a, path, reverse);
					
				trace.addPixelToPath(p1p2p3.p3, path, reverse);
				init = p1p2p3.p3;
				result = 0;
				continue;
			}
			
			if(result == 3)
				// No valid edge point around found, return the path we have found.
				break;
				
			// Stepping back onto the start pixel closes the contour.
			if(p1p2p3.p1 != null && p1p2p3.p1.equals(start) || p1p2p3.p2 != null && p1p2p3.p2.equals(start)
					|| p1p2p3.p3 != null && p1p2p3.p3.equals(start)) {
				trace.addPixelToPath(start, path, reverse);
				break;
			}
					
			d = rotate90Clockwise(d);
			++result;
		}
	
		// While the tile is generating, its raster stays loaded until generate ends.
		if(!isGenerating)
			unload();

		return path;
	}

	public boolean isPathPixel(Point p) {
		load();
		int px[] = new int[1];
		try {
			raster.getPixel(p.x, p.y, px);
		} catch(ArrayIndexOutOfBoundsException e) { return false; }
		// Only band 0 is compared against black. A pixel that was already claimed is also
		// rejected.
		if(pixelsEqual(px, PavlidisContourTrace.black) || trace.points.contains(p))
			return false;
		return true;
	}

	public void setPathPixel(Point p) {
		trace.points.add(p);
	}
	
	public boolean pixelsEqual(int[] one, int[] two) {
		if(one[0] == two[0])
			return true;
		return false;
	}
	
	public PavlidisContourTrace$TileTracker getRelativeTileTracker(Point p) {
		// Picks the neighbouring tile key by which side of this tile's bounds p lies on; returns
		// null for points inside the bounds.
		if(p.x < min.x && p.y < min.y) {
			return trace.map.get(new Point(tileLoc.x-1, tileLoc.y-1));
		} else if(p.x < min.x && p.y > max.y) {
			return trace.map.get(new Point(tileLoc.x-1, tileLoc.y+1));
		} else if(p.x < min.x) {
			return trace.map.get(new Point(tileLoc.x-1, tileLoc.y));
		} else if(p.x > max.x && p.y < min.y) {
			return trace.map.get(new Point(tileLoc.x+1, tileLoc.y-1));
		} else if(p.x > max.x && p.y > max.y) {
			return trace.map.get(new Point(tileLoc.x+1, tileLoc.y+1));
		} else if(p.x > max.x) {
			return trace.map.get(new Point(tileLoc.x+1, tileLoc.y));
		} else if(p.y < min.y) {
			return trace.map.get(new Point(tileLoc.x, tileLoc.y-1));
		} else if(p.y > max.y) {
			return trace.map.get(new Point(tileLoc.x, tileLoc.y+1));
		}
		return null;
	}
	
	public PavlidisContourTrace$Facing rotate90Clockwise(PavlidisContourTrace$Facing f) {
		if(f == PavlidisContourTrace$Facing.NORTH)
			return PavlidisContourTrace$Facing.EAST;
		else if(f == PavlidisContourTrace$Facing.EAST)
			return PavlidisContourTrace$Facing.SOUTH;
		else if(f == PavlidisContourTrace$Facing.SOUTH)
			return PavlidisContourTrace$Facing.WEST;
		else 
			return PavlidisContourTrace$Facing.NORTH;
	}

	public PavlidisContourTrace$Facing rotate90CounterClockwise(PavlidisContourTrace$Facing f) {
		if(f == PavlidisContourTrace$Facing.NORTH)
			return PavlidisContourTrace$Facing.WEST;
		else if(f == PavlidisContourTrace$Facing.EAST)
			return PavlidisContourTrace$Facing.NORTH;
		else if(f == PavlidisContourTrace$Facing.SOUTH)
			return PavlidisContourTrace$Facing.EAST;
		else 
			return PavlidisContourTrace$Facing.SOUTH;
	}
}
