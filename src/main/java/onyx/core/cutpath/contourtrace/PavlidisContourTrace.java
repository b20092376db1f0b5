package onyx.core.cutpath.contourtrace;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.image.Raster;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.media.jai.PlanarImage;

import net.jcip.annotations.GuardedBy;

import onyx.core.cutfile.CutPath;
import onyx.cutfile.ICutPath;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.Resolution;

/**
 * Traces region outlines tile by tile with the Pavlidis neighbour rule, keeping at most
 * MAX_ACTIVE_TILES rasters loaded.
 */
public class PavlidisContourTrace implements IContourTrace {
	
	//The single value to consider as black.
	// this approach will not work with MULTIBAND images.
	final static int[] black = {0};

	//The currently monitored image
	PlanarImage image;
	
	//Image resolution (pixels to mm)
	Resolution res;

	// Image tiling for manipulating large numbers of tiles without having them all loaded.
	int tilesX;
	int tilesY;
	protected HashMap<Point, TileTracker> map;
	
	//Output
	protected LinkedList<ICutPath> paths;
	
	//Pixels already claimed by a path.
	protected HashSet<Point> points;
	
	//The maximum number of tile trackers to have loaded at one time.
	private int MAX_ACTIVE_TILES = 30; 
	
	//Synchronized list of the currently loaded tile trackers.
	@GuardedBy("activeLock") private LinkedList<TileTracker> active;
	private final Object activeLock = new Object();
	
	public PavlidisContourTrace() {
		map = new HashMap<Point, TileTracker>();
		points = new HashSet<Point>();
		active = new LinkedList<TileTracker>();
	}

	public void setImage(PlanarImage image, Resolution res) {
		this.image = image;
		this.res = res;
	}
	
	/**
	 * Generates on first call; after that the cached list is returned even if the image changes.
	 */
	public LinkedList<ICutPath> getPaths() {
		if(paths == null)
			generate();
		return paths;
	}

	public void generate() {
		generate(null);
	}
	
	/**
	 * A null worker means no progress reports and no cancellation.
	 */
	private void generate(Worker worker) {
		tilesX = image.getNumXTiles();
		tilesY = image.getNumYTiles();
		
		// Generate all the tile track generators, they may not all be loaded
		//  in memory at once though.
		for(int x=0; x<tilesX; x++)
			for(int y=0; y<tilesY; y++) {
				Point p = new Point(x,y);
				map.put(p, new TileTracker(this, p));
			}
			
		// Trackers are built before paths are reset, so a second generate call adds trackers to
		// the existing map for the same tile keys.
		paths  = new LinkedList<ICutPath>();
		
		//Iterate each tile begin generating the tile start points and until
		//that completes traces them.
		int i = 0;
		int max = map.size();
		double percent;
		for(TileTracker tracker: map.values()) {
			if(worker != null) {
				// On cancel, paths holds only the tiles finished so far.
				if(worker.checkTerminate()) {
					unloadAll();
					return;
				}
				// Example: with 4 tiles, the status values sent are 0.25, 0.5, 0.75 and 1.0, each
				// sent before that tile is traced.
				percent = (double) ++i / max;
				worker.sendStatus(new ContourTracePercentStatusMessage(percent));
			}
			LinkedList<ICutPath> p = tracker.generate(worker);
			// A tile tracker returns null when it was cancelled mid-tile; that tile then adds
			// nothing.
			if(p != null)
				paths.addAll(p);
		}
	}

	protected TileTracker getTracker(int x, int y) {
		return map.get(new Point(x,y));
	}

	public void performWork(Worker worker) {
		generate(worker);
	}

	/**
	 * Builds the three adjacent pixel offsets for the given position
	 * base on the given direction. We should be on the path at the
	 * position origin at this point.
	 * 
	 * Note the points may not actually reference valid image pixels
	 * as no bounds checking is performed here.
	 * 
	 * @param origin The position to build 3 neighbors for.
	 * @param direction The facing of the neighbor preference system.
	 * @return A PavlidisPoints object with the generated points for
	 * p1,p2,and p3. Remember these may not actually refer to valid
	 * pixels in our image.
	 */
	public PavlidisPoints getP1P2P3(Point origin, Facing direction) {
		Point p1, p2, p3;
		// p1, p2 and p3 are the front-left, front and front-right neighbours relative to the
		// facing; WEST is the fallback for any other value.
		if(direction == Facing.NORTH) {
			p1 = DirectionalPoint.TOP_LEFT.getPoint(origin);
			p2 = DirectionalPoint.TOP.getPoint(origin);
			p3 = DirectionalPoint.TOP_RIGHT.getPoint(origin);
		} else if(direction == Facing.SOUTH) {
			p1 = DirectionalPoint.BOTTOM_RIGHT.getPoint(origin);
			p2 = DirectionalPoint.BOTTOM.getPoint(origin);
			p3 = DirectionalPoint.BOTTOM_LEFT.getPoint(origin);
		} else if(direction == Facing.EAST) {
			p1 = DirectionalPoint.TOP_RIGHT.getPoint(origin);
			p2 = DirectionalPoint.RIGHT.getPoint(origin);
			p3 = DirectionalPoint.BOTTOM_RIGHT.getPoint(origin);
		} else {
			p1 = DirectionalPoint.BOTTOM_LEFT.getPoint(origin);
			p2 = DirectionalPoint.LEFT.getPoint(origin);
			p3 = DirectionalPoint.TOP_LEFT.getPoint(origin);
		}
		return new PavlidisPoints(p1,p2,p3);
	}
	
	/**
	 * Gets the point directly right based on direction.
	 * @param start Position to get right of.
	 * @param d The facing of the neighbor preference system.
	 * @return The coordinates of the pixel to the direct right of the
	 * point with respect to direction. This may or may not reference
	 * a valid image pixel.
	 */
	public Point getRight(Point start, Facing d) {
		Point p;
		// Right is a quarter turn clockwise from the facing, for example EAST gives BOTTOM.
		if(d == Facing.NORTH)
			p = DirectionalPoint.RIGHT.getPoint(start);
		else if(d == Facing.SOUTH)
			p = DirectionalPoint.LEFT.getPoint(start);
		else if(d == Facing.EAST)
			p = DirectionalPoint.BOTTOM.getPoint(start);
		else
			p = DirectionalPoint.TOP.getPoint(start);
		return p;
	}
	
	/**
	 * Checks if the given point is a valid edge pixel.
	 * @param p Position to check.
	 * @return True if the pixel is not black and is not a
	 * point that overlaps an existing point.
	 */ 
	public boolean isValidPathPixel(Point p) {
		TileTracker tracker;
		// Points in no tile, for example at negative coordinates, are never path pixels.
		if((tracker=getPointsTracker(p)) != null)
			return tracker.isPathPixel(p);
		return false;
	}
	
	protected TileTracker getPointsTracker(Point p) {
		int x = image.XToTileX(p.x);
		int y = image.YToTileY(p.y);		
		return map.get(new Point(x,y));
	}

	/**
	 * Add the pixel position to the path.
	 * @param p Position of pixel to add.
	 * @param path Path to append to.
	 * @param reverse True to append to the head of the path.
	 */
	public void addPixelToPath(Point p, LinkedList<Point> path, boolean reverse) {
		// When adding points to the path we mark them as being
		// part of the path this prevents the algorithm from ever
		// doubling over on itself.
		getPointsTracker(p).setPathPixel(p);
		if(!reverse)
			path.addLast(new Point(p));
		else
			path.addFirst(new Point(p));
	}

	public void loadTileTracker(TileTracker tracker) {
		synchronized(activeLock) {
			// Oldest-first eviction. An evicted tracker that is still generating reloads its
			// raster on its next access.
			if(active.size() >= MAX_ACTIVE_TILES)
				active.removeFirst().unload();

			active.add(tracker);
		}
	}

	private void unloadAll() {
		synchronized(activeLock) {
			while(active.size() > 0)
				active.removeFirst().unload();
		}
	}

	public ICutPath createCutPath(LinkedList<Point> pixelPath, Resolution res) {
		LinkedList<Point> trimmedPath = trim(pixelPath);
		LinkedList<Point> path = new LinkedList<Point>();
		int x,y;
		// Closes a path whose ends are neighbours, including diagonal ones, since those are at
		// most about 1.41 apart, by repeating the first point.
		if(!trimmedPath.getFirst().equals(trimmedPath.getLast()) && trimmedPath.getFirst().distance(trimmedPath.getLast()) < 2)
			trimmedPath.add(new Point(trimmedPath.getFirst()));
		for(Point p: trimmedPath) {
			x = res.pixels2mmX(p.x);
			y = res.pixels2mmY(p.y);
			path.add(new Point(x,y));
		}
		return CutPath.createPath(path);
	}

	// Perform the same normalization used for lines, just with
	// an error of 0.
	public LinkedList<Point> trim(LinkedList<Point> paths) {
		if(paths == null)
			return null;
		LinkedList<Point> test = new LinkedList<Point>(paths);
		LinkedList<Point> ret = new LinkedList<Point>();
		Point start = null;
		LinkedList<Point> trash = new LinkedList<Point>();
		while(test.size() > 1) {
			if(start == null) {
				start = test.removeFirst();
				ret.add(start);
			}
			
			if(trash.size() == 0)
				trash.add(test.removeFirst());
			
			while((test.size() > 0) && (getMaxPointDistanceFromLine(start, trash, test.peek())) == 0)
				trash.add(test.removeFirst());
			
			ret.add(trash.getLast());
			start = trash.getLast();
			trash.clear();
		}
		
		while(test.size() > 0)
			ret.add(test.removeFirst());

		test = ret;
		ret = new LinkedList<Point>();
		// Keeps the last three points untouched. When points 0 and 2 are under 2 apart, point 1 is
		// dropped, point 2 is added, and point 2 also stays at the head of test.
		while(test.size() > 3) {
			// Skip the middle point when its neighbours are less than two pixels apart.
			if(test.get(0).distance(test.get(2)) < 2) {
				ret.add(test.removeFirst());
				test.removeFirst();
				ret.add(test.getFirst());
				continue;
			}
			ret.add(test.removeFirst());
		}
		
		while(test.size() > 0)
			ret.add(test.removeFirst());

		return ret;
	
	}

	public double getMaxPointDistanceFromLine(Point s, LinkedList<Point> l, Point e) {
		Line2D line = new Line2D.Double(s, e);
		double dist = 0;
		for(Point p: l)
			dist = Math.max(dist, line.ptSegDist(p));
		return dist;
	}
	

	/**
	 * Traces the contours that start in one image tile and lazily loads that tile's raster.
	 */
	public static class TileTracker {
		Point tileLoc;
		Raster raster;
		boolean isGenerating;
	
		// Pavlidis position.
		Point position;
		Point min, max;
	
		final PavlidisContourTrace trace;

		public TileTracker(PavlidisContourTrace t, Point tileLoc) {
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
			Facing d = Facing.EAST;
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
	
		public TileTracker getRelativeTileTracker(Point p) {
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
	
		public Facing rotate90Clockwise(Facing f) {
			if(f == Facing.NORTH)
				return Facing.EAST;
			else if(f == Facing.EAST)
				return Facing.SOUTH;
			else if(f == Facing.SOUTH)
				return Facing.WEST;
			else 
				return Facing.NORTH;
		}

		public Facing rotate90CounterClockwise(Facing f) {
			if(f == Facing.NORTH)
				return Facing.WEST;
			else if(f == Facing.EAST)
				return Facing.NORTH;
			else if(f == Facing.SOUTH)
				return Facing.EAST;
			else 
				return Facing.SOUTH;
		}
	}

	/**
	 * The direction the Pavlidis tracer faces while following a contour.
	 */
	public enum Facing {
		NORTH,
		EAST,
		SOUTH,
		WEST
	}
}
