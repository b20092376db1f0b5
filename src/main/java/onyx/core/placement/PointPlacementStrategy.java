/*
 * Lays out placement tiles on pages by trying candidate points built from the edges of tiles that
 * are already placed. placeAll goes through the pages in order. On each page it takes the placed
 * tiles off and puts them back, first at their recorded spot and then at the first free grid
 * point. After that it puts each unplaced tile on the lowest page that accepts it, creating page
 * grids as needed. For each page, xCoordsMap and yCoordsMap hold sorted candidate coordinates, and
 * every successful place adds the new tile's near edges and its far edges plus spacing.
 * isPlaceable checks bounds and a spacing-padded collision against existingTiles, which each
 * caller refreshes for the page before testing. The getRectangle variants serve interactive moves:
 * they clamp a point into the area and search for a nearby free position.
 */
package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import onyx.core.page.IPageTile;
import onyx.core.source.ISourceTile;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.utils.ErrorLog;

/**
 * Places tiles at candidate points derived from the edges of already placed tiles.
 */

@LanguageResourceKey("core/placement")
public class PointPlacementStrategy extends BasicPlacement implements IPlacementStrategy {

	/**
	 * The drag point must move at least this far from currentPoint before getRectangle rebuilds
	 * distanceMap.
	 */
	private static final int DISTANCE_TOLERANCE = 500;

	/**
	 * Tiles of the page under test, set by place and getRectangle before any collision check;
	 * isChildInRectangle reads this list, not the container.
	 */
	private ArrayList<IPlacementTile> existingTiles;
	/**
	 * Sorted candidate x values per page; together with yCoordsMap, every (x, y) combination is a
	 * grid point tried by place.
	 */
	private HashMap<Integer, NavigableSet<Integer>> xCoordsMap = new HashMap<Integer, NavigableSet<Integer>>();
	private HashMap<Integer, NavigableSet<Integer>> yCoordsMap = new HashMap<Integer, NavigableSet<Integer>>();
	/**
	 * Top-left corners of tiles set by place, per page.
	 */
	private HashMap<Integer, Set<Point>> excludedPointsMap = new HashMap<Integer, Set<Point>>();
	/**
	 * Grid points keyed by distance from the drag point, ascending; points at the same distance
	 * overwrite each other, so one point per distance remains.
	 */
	private NavigableMap<Double, Point> distanceMap = new TreeMap<Double, Point>();
	private int hspace;
	private int vspace;
	/**
	 * Drag point at which distanceMap was last built; it is null until the first getRectangle call
	 * that reaches the neighbour search.
	 */
	private Point currentPoint;

	/**
	 * Returns false without changes when the container has no tiles; otherwise returns true,
	 * including when some tiles were handed back to their source for retiling.
	 */
	@Override
	public boolean placeAll(final IPlacementContainer container) {

		ArrayList<IPlacementTile> tiles;
		if ((tiles = container.getAllPlacementTiles()) == null || tiles.isEmpty()) {
			return false;
		}

		// Pages run from 0 through getMaxPage inclusive, so a max page of 2 gives three passes.
		int pages = container.getMaxPage() + 1;

		hspace = container.getHorizontalSpaceBetweenTiles();
		vspace = container.getVerticalSpaceBetweenTiles();

		// The grids are rebuilt on each run, so edges from an earlier layout do not become
		// candidates.
		xCoordsMap.clear();
		yCoordsMap.clear();
		excludedPointsMap.clear();

		for (int i = 0; i < pages; i++) {

			if (!xCoordsMap.containsKey(i) || container.getAllPlacementTiles(0).isEmpty()) {

				NavigableSet<Integer> xCoords = new TreeSet<Integer>();
				NavigableSet<Integer> yCoords = new TreeSet<Integer>();
				Set<Point> excluded = new HashSet<Point>();

				xCoords.add(container.getPlacementArea(i).get(0).x);
				yCoords.add(container.getPlacementArea(i).get(0).y);

				xCoordsMap.put(i, xCoords);
				yCoordsMap.put(i, yCoords);
				excludedPointsMap.put(i, excluded);

			}

			NavigableSet<Integer> xCoords = xCoordsMap.get(i);
			NavigableSet<Integer> yCoords = yCoordsMap.get(i);

			// Adding the corner again is harmless, because TreeSet ignores duplicates.
			xCoords.add(container.getPlacementArea(i).get(0).x);
			yCoords.add(container.getPlacementArea(i).get(0).y);

			ArrayList<IPlacementTile> placedTiles = new ArrayList<IPlacementTile>();
			for (IPlacementTile t : container.getAllPlacementTiles(i)) {
				placedTiles.add(t);
			}

			HashMap<IPlacementTile, PlacementLocation> pointMap = new HashMap<IPlacementTile, PlacementLocation>();

			// PositionComparator fixes the order in which tiles reclaim their spots. Each location
			// is recorded before the tile is removed so that it can be replayed. Removing all of
			// the page's tiles first stops them from blocking one another's old positions.
			Collections.sort(placedTiles, new PositionComparator());
			for (IPlacementTile t : placedTiles) {
				pointMap.put(t, t.getPlacement());
				container.removePlacementTile(t);
			}

			// The loop runs over a copy so that tiles can be dropped from placedTiles as they
			// succeed. With collapse true, tiles able to overlap skip the collision test.
			for (IPlacementTile tile : new ArrayList<IPlacementTile>(placedTiles)) {

				ErrorLog.getInstance().logDebug(placedTiles.size() + " placed tiles remaining.");

				if (place(container, i, tile, pointMap.get(tile).getLocation(), true)) {
					placedTiles.remove(tile);
				}

			}

			// Tiles that could not go back to their old point take the first free grid point
			// instead; count only feeds the debug log.
			int count = placedTiles.size();
			for (IPlacementTile tile : placedTiles) {

				ErrorLog.getInstance().logDebug(count + " placed tiles remaining.");

				if (place(container, i, tile, null, true)) {
					count--;
				}

			}

		}

		// Page -1 holds the unplaced tiles. Each one is offered to page 0, then 1, 2 and so on
		// until a page accepts it.
		ArrayList<IPlacementTile> temp = container.getAllPlacementTiles(-1);
		while (!temp.isEmpty()) {

			// Each tile restarts from page 0, so space on earlier pages is used first.
			int i = 0;

			ErrorLog.getInstance().logDebug(temp.size() + " unplaced tiles remaining.");

			IPlacementTile t = temp.remove(0);

			// collapse is false here, so even tiles able to overlap must find space free of
			// collisions.
			while (!place(container, i, t, null, false)) {

				i++;

				// place reads the page grid from these maps, so each new page index gets a grid
				// seeded with its area corner before it is tried.
				if (!xCoordsMap.containsKey(i)) { // we need to create a new
													// page

					NavigableSet<Integer> xCoords = new TreeSet<Integer>();
					NavigableSet<Integer> yCoords = new TreeSet<Integer>();
					Set<Point> excluded = new HashSet<Point>();

					xCoords.add(container.getPlacementArea(i).get(0).x);
					yCoords.add(container.getPlacementArea(i).get(0).y);

					xCoordsMap.put(i, xCoords);
					yCoordsMap.put(i, yCoords);
					excludedPointsMap.put(i, excluded);

				}

				// After 20000 pages have been tried, the tile is left out of this run and its
				// source is asked to retile instead.
				if (i == 20000) // give up on this tile and ask its source to retile
				{
					((ISourceTile) t).getSource().retileRequested();
					break;
				}

			}
		}

		return true;
	}

	/**
	 * With a point, place tries only that point. Without one, it scans grid rows by ascending y
	 * and then ascending x, and takes the first fit. On success it adds the tile's edges: a tile
	 * at (100,50) sized 200x80 with hspace 10 and vspace 5 adds x values 100 and 310 and y values
	 * 50 and 135. It returns false and changes nothing when nothing fits.
	 */
	public boolean place(final IPlacementContainer container, final int page, final IPlacementTile tile, final Point point, final boolean collapse) {

		NavigableSet<Integer> xCoords = xCoordsMap.get(page);
		NavigableSet<Integer> yCoords = yCoordsMap.get(page);
		Set<Point> excludedPoints = excludedPointsMap.get(page);

		PlacementLocation placement;

		if (point != null) {
			existingTiles = container.getAllPlacementTiles(page);

			if (isPlaceable(container, page, tile, point, collapse)) {
				// A placement of (0,0) counts as unset, so the tile gets the snapped point.
				// Otherwise its current x and y are kept and it is only assigned to this page.
				if ((placement = tile.getPlacement()).getX() == 0 && placement.getY() == 0) {
					container.setTilePlacement(tile, new PlacementLocation(page, snapTo(container, point)));
				} else {
					container.setTilePlacement(tile, new PlacementLocation(page, placement.getX(), placement.getY()));
				}

				// The area is read after setTilePlacement, so the recorded edges match the stored
				// position.
				Rectangle r = tile.getArea();
				xCoords.add(r.x);
				xCoords.add(r.x + r.width + hspace);
				yCoords.add(r.y);
				yCoords.add(r.y + r.height + vspace);
				excludedPoints.add(r.getLocation());

				return true;
			}

		} else {
			existingTiles = container.getAllPlacementTiles(page);

			// The sets are changed only just before returning, so this iteration ends before
			// anything is added.
			for (int y : yCoords) {
				for (int x : xCoords) {

					Point candidate = new Point(x, y);

					if (isPlaceable(container, page, tile, candidate, collapse)) {
						if ((placement = tile.getPlacement()).getX() == 0 && placement.getY() == 0) {
							Point snapped = snapTo(container, candidate);
							container.setTilePlacement(tile, new PlacementLocation(page, snapped));
						} else {
							container.setTilePlacement(tile, new PlacementLocation(page, placement.getX(), placement.getY()));
						}

						Rectangle r = tile.getArea();
						xCoords.add(r.x);
						xCoords.add(r.x + r.width + hspace);
						yCoords.add(r.y);
						yCoords.add(r.y + r.height + vspace);
						excludedPoints.add(r.getLocation());

						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The tile must lie fully inside the first placement area. The collision box is the tile grown
	 * by the spacing on every side: point (100,50), size 200x80 and spacing 10/5 give (90,45)
	 * sized 220x90. Rectangle.intersects is false when edges only touch, so a neighbour starting
	 * at x 310 is allowed.
	 */
	public boolean isPlaceable(final IPlacementContainer container, final int page, final IPlacementTile tile, final Point point, final boolean collapse) {

		Rectangle bounds = container.getPlacementArea(page).get(0);

		if (point.x + tile.getSize().getWidth() <= bounds.x + bounds.width && point.y + tile.getSize().getHeight() <= bounds.y + bounds.height && point.x >= bounds.x
				&& point.y >= bounds.y) {

			int horizontalSpacing = container.getHorizontalSpaceBetweenTiles();
			int verticalSpacing = container.getVerticalSpaceBetweenTiles();

			Rectangle testPlacement = new Rectangle();

			testPlacement.x = point.x - horizontalSpacing;
			testPlacement.y = point.y - verticalSpacing;
			testPlacement.width = tile.getSize().width + 2 * horizontalSpacing;
			testPlacement.height = tile.getSize().height + 2 * verticalSpacing;

			// Tiles able to overlap skip only the collision test, not the bounds test.
			if (collapse && tile.isAbleToOverlap()) {
				return true;
			}

			return !this.isChildInRectangle(page, tile, testPlacement);

		}
		return false;

	}

	/**
	 * Group variant. Tiles whose point lies outside the area are skipped instead of rejecting the
	 * group. Overlap-capable tiles inside the area are not checked for collisions.
	 */
	public boolean isPlaceable(final IPlacementContainer container, final int page, final HashMap<IPageTile, Point> tiles, final boolean collapse) {

		// A member that fits the area is rejected only if its padded box hits a tile outside the
		// group. Members that fall outside the area are not checked.
		Rectangle bounds = container.getPlacementArea(page).get(0);

		for (IPageTile tile : tiles.keySet()) {

			Point point = tiles.get(tile);

			if (point.x + tile.getSize().getWidth() <= bounds.x + bounds.width && point.y + tile.getSize().getHeight() <= bounds.y + bounds.height && point.x >= bounds.x
					&& point.y >= bounds.y) {

				int horizontalSpacing = container.getHorizontalSpaceBetweenTiles();
				int verticalSpacing = container.getVerticalSpaceBetweenTiles();

				Rectangle testPlacement = new Rectangle();

				testPlacement.x = point.x - horizontalSpacing;
				testPlacement.y = point.y - verticalSpacing;
				testPlacement.width = tile.getSize().width + 2 * horizontalSpacing;
				testPlacement.height = tile.getSize().height + 2 * verticalSpacing;

				if (collapse && tile.isAbleToOverlap()) {
					continue;
				}

				// Any single collision rejects the whole group; members of the group never block
				// each other.
				if (this.isChildInRectangle(page, tiles.keySet(), testPlacement)) {
					return false;
				}

			}

		}

		return true;

	}

	/**
	 * The tile itself is skipped, so a tile already in the container does not block its own
	 * position.
	 */
	private boolean isChildInRectangle(final int page, final IPlacementTile tile, final Rectangle bounds) {

		for (IPlacementTile t : existingTiles) {
			if (t != tile && t.getArea().intersects(bounds)) { // then we are
																// unable to
																// place
				return true;
			}
		}

		return false;
	}

	/**
	 * Group members are removed from a copy, so existingTiles itself is not changed.
	 */
	private boolean isChildInRectangle(final int page, final Set<IPageTile> excludedTiles, final Rectangle bounds) {

		ArrayList<IPlacementTile> otherTiles = new ArrayList<IPlacementTile>(existingTiles);
		otherTiles.removeAll(excludedTiles);

		for (IPlacementTile t : otherTiles) {
			if (t.getArea().intersects(bounds)) { // then we are unable to place
				return true;
			}
		}

		return false;

	}

	/**
	 * Runs the same bounds and padded-collision test as isPlaceable; getRectangle uses it for
	 * neighbour and grid candidates.
	 */
	public boolean isDragPlaceable(final IPlacementContainer container, final int page, final IPlacementTile tile, final Point point, final boolean iPageTileCollapse) {
		Rectangle bounds = container.getPlacementArea(page).get(0);
		if (point.x + tile.getSize().getWidth() <= bounds.x + bounds.width && point.y + tile.getSize().getHeight() <= bounds.y + bounds.height && point.x >= bounds.x
				&& point.y >= bounds.y) {
			int horizontalSpacing = container.getHorizontalSpaceBetweenTiles();
			int verticalSpacing = container.getVerticalSpaceBetweenTiles();
			Rectangle testPlacement = new Rectangle();
			testPlacement.x = point.x - horizontalSpacing;
			testPlacement.y = point.y - verticalSpacing;
			testPlacement.width = tile.getSize().width + 2 * horizontalSpacing;
			testPlacement.height = tile.getSize().height + 2 * verticalSpacing;
			if (iPageTileCollapse && tile.isAbleToOverlap())
				return true;
			return !this.isChildInDragRectangle(page, tile, testPlacement);
		}
		return false;

	}

	private boolean isChildInDragRectangle(final int page, final IPlacementTile tile, final Rectangle bounds) {
		for (IPlacementTile t : existingTiles) {
			if (t != tile && t.getArea().intersects(bounds)) { // then we are
																// unable to
																// place
				return true;
			}
		}
		return false;
	}

	/**
	 * Rounds each coordinate up to the next multiple of its increment, and an increment of 0
	 * leaves the coordinate as it is. With an increment of 25, x 60 gives 60 % 25 = 10, then 60 -
	 * 10 + 25 = 75, and x 75 stays at 75.
	 */
	private static Point snapTo(final IPlacementContainer container, final Point point) {

		int x = point.x;
		if (container.getHorizontalIncrement() != 0) {
			int xmod;
			if ((xmod = x % container.getHorizontalIncrement()) != 0) {
				x = x - xmod + container.getHorizontalIncrement();
			}
		}

		int y = point.y;
		if (container.getVerticalIncrement() != 0) {
			int ymod;
			if ((ymod = y % container.getVerticalIncrement()) != 0) {
				y = y - ymod + container.getVerticalIncrement();
			}
		}

		return new Point(x, y);
	}

	/**
	 * Returns a rectangle of the tile's size at a placeable spot near point, or null. It first
	 * tries the snapped point, clamped into the area one side at a time. Then it tries candidates
	 * beside other tiles, and last the cached grid points ordered by distance.
	 */
	public Rectangle getRectangle(final IPlacementContainer container, final int page, final IPlacementTile tile, final Point point, final int offset) {

		if (!xCoordsMap.containsKey(page)) {

			NavigableSet<Integer> xCoords = new TreeSet<Integer>();
			NavigableSet<Integer> yCoords = new TreeSet<Integer>();
			Set<Point> excluded = new HashSet<Point>();

			xCoords.add(container.getPlacementArea(page).get(0).x);
			yCoords.add(container.getPlacementArea(page).get(0).y);

			xCoordsMap.put(page, xCoords);
			yCoordsMap.put(page, yCoords);
			excludedPointsMap.put(page, excluded);

		}

		// The rect stays at the origin until a candidate fits. Every later return of rect happens
		// only after a neighbour candidate has set its location.
		Rectangle rect = new Rectangle(new Point(0, 0), tile.getSize());
		Point pt = snapTo(container, point);

		existingTiles = container.getAllPlacementTiles(page);
		Rectangle area = container.getPlacementArea(page).get(0);

		if (pt.x + tile.getSize().getWidth() >= area.width) {
			// The point is moved so that the tile's right edge meets the area's right edge;
			// clamped coordinates carry into the checks that follow.
			pt.setLocation(area.width + area.x - tile.getSize().width, pt.y);

			if (isPlaceable(container, page, tile, pt, true)) {
				rect.setLocation(pt);
				return rect;
			}
		}

		if (pt.x < area.x) {
			pt.setLocation(area.x, pt.y);

			if (isPlaceable(container, page, tile, pt, true)) {
				rect.setLocation(pt);
				return rect;
			}
		}

		if (pt.y + tile.getSize().getHeight() >= area.height) {
			pt.setLocation(pt.x, area.height + area.y - tile.getSize().height);

			if (isPlaceable(container, page, tile, pt, true)) {
				rect.setLocation(pt);
				return rect;
			}
		}

		if (pt.y < area.y) {
			pt.setLocation(pt.x, area.y);

			if (isPlaceable(container, page, tile, pt, true)) {
				rect.setLocation(pt);
				return rect;
			}
		}

		// MAX_VALUE means no neighbour candidate has been found yet, so the grid search below is
		// not cut short.
		Double distance = Double.MAX_VALUE;

		if (isPlaceable(container, page, tile, pt, true)) {
			rect.setLocation(pt);
			return rect;
		}

		ArrayList<Point> unassignedPoints = new ArrayList<Point>();

		// Each other tile gives four candidates: right and left of it with an hspace gap, and
		// above and below it with a vspace gap. When the rows overlap pt.y, the side candidates
		// keep pt.y, and otherwise they align with the neighbour's top; the above and below
		// candidates likewise keep pt.x only when the columns overlap.
		for (IPlacementTile placedTile : existingTiles) {
			if (placedTile != tile) {
				PlacementLocation location = placedTile.getPlacement();
				Dimension size = placedTile.getSize();

				if ((location.getY() - tile.getSize().height < pt.y && location.getY() + size.height > pt.y)) {
					unassignedPoints.add(new Point(location.getX() + size.width + hspace, pt.y));
					unassignedPoints.add(new Point(location.getX() - tile.getSize().width - hspace, pt.y));
				} else {
					unassignedPoints.add(new Point(location.getX() + size.width + hspace, location.getY()));
					unassignedPoints.add(new Point(location.getX() - tile.getSize().width - hspace, location.getY()));
				}

				if (location.getX() - tile.getSize().width < pt.x && location.getX() + size.width > pt.x) {
					unassignedPoints.add(new Point(pt.x, location.getY() - tile.getSize().height - vspace));
					unassignedPoints.add(new Point(pt.x, location.getY() + size.height + vspace));
				} else {
					unassignedPoints.add(new Point(location.getX(), location.getY() - tile.getSize().height - vspace));
					unassignedPoints.add(new Point(location.getX(), location.getY() + size.height + vspace));
				}

			}
		}

		// The candidates are ordered by PointComparator relative to pt and the tile size. The
		// first one that is drag-placeable wins, and its coordinates stay in the page grid.
		Collections.sort(unassignedPoints, new PointComparator(pt, tile.getSize()));

		for (Point p : unassignedPoints) {

			p = snapTo(container, p);
			if (!isDragPlaceable(container, page, tile, p, true)) {
				continue;
			}

			rect.setLocation(p);
			// Distance is measured from the caller's point, not the snapped or clamped one.
			distance = point.distance(p);
			xCoordsMap.get(page).add(p.x);
			yCoordsMap.get(page).add(p.y);
			break;
		}

		// The point and the point plus half the tile size are added to the grid only while
		// distanceMap is built, so they appear as candidates there and then are removed.
		if (currentPoint == null) {
			currentPoint = new Point(point);

			xCoordsMap.get(page).add(currentPoint.x + tile.getSize().width / 2);
			yCoordsMap.get(page).add(currentPoint.y + tile.getSize().height / 2);
			xCoordsMap.get(page).add(currentPoint.x);
			yCoordsMap.get(page).add(currentPoint.y);

			distanceMap.clear();
			for (int y : yCoordsMap.get(page)) {
				for (int x : xCoordsMap.get(page)) {
					distanceMap.put(Math.sqrt(Math.pow(point.y - y, 2) + Math.pow(point.x - x, 2)), new Point(x, y));
				}
			}

			xCoordsMap.get(page).remove(currentPoint.x + tile.getSize().width / 2);
			yCoordsMap.get(page).remove(currentPoint.y + tile.getSize().height / 2);
			xCoordsMap.get(page).remove(currentPoint.x);
			yCoordsMap.get(page).remove(currentPoint.y);
		}

		// The map is rebuilt only after a move of DISTANCE_TOLERANCE or more; smaller moves reuse
		// the cached map.
		if (point.distance(currentPoint) >= DISTANCE_TOLERANCE) {

			currentPoint.setLocation(point);
			xCoordsMap.get(page).add(currentPoint.x + tile.getSize().width / 2);
			yCoordsMap.get(page).add(currentPoint.y + tile.getSize().height / 2);
			xCoordsMap.get(page).add(currentPoint.x);
			yCoordsMap.get(page).add(currentPoint.y);

			distanceMap.clear();
			for (int y : yCoordsMap.get(page)) {
				for (int x : xCoordsMap.get(page)) {
					distanceMap.put(Math.sqrt(Math.pow(point.y - y, 2) + Math.pow(point.x - x, 2)), new Point(x, y));
				}
			}

			xCoordsMap.get(page).remove(currentPoint.x + tile.getSize().width / 2);
			yCoordsMap.get(page).remove(currentPoint.y + tile.getSize().height / 2);
			xCoordsMap.get(page).remove(currentPoint.x);
			yCoordsMap.get(page).remove(currentPoint.y);
		}

		// Grid points are visited nearest first. The first placeable one wins, but once the
		// distance passes that of the neighbour candidate, the neighbour rect is returned. Null
		// means no candidate fit.
		for (Double d : distanceMap.keySet()) {
			if (d > distance) {
				return rect;
			}

			Point p = snapTo(container, distanceMap.get(d));
			if (isDragPlaceable(container, page, tile, p, true)) {
				rect.setLocation(p);
				return rect;
			}
		}

		return null;
	}

	/**
	 * Clamps the dragged rectangle into the area and records the shift. It applies that shift to
	 * every group member and tests the group with collapse true. A failure is signalled by setting
	 * the size to -1,-1, and the rect is still returned.
	 */
	public Rectangle getRectangle(IPlacementContainer container, PlacementLocation position, Dimension size, HashMap<IPageTile, PlacementLocation> locations) {

		Rectangle rect = new Rectangle(position.getLocation(), size);
		Point pt = snapTo(container, position.getLocation());
		existingTiles = container.getAllPlacementTiles(position.getPage());

		Rectangle area = container.getPlacementArea(position.getPage()).get(0);

		int dx = 0;
		int dy = 0;

		// With area.x 0 and width 1000, pt.x 900 and width 200 give dx = 1000 - 1100 = -100 and a
		// new x of 800.
		if (pt.x + size.getWidth() >= area.width) {
			dx = (int) (area.width - (pt.x + size.getWidth()));
			pt.setLocation(area.width + area.x - size.width, pt.y);
			rect.setLocation(pt);
		}

		// A later clamp on the same axis replaces dx rather than adding to it.
		if (pt.x < area.x) {
			dx = area.x - pt.x;
			pt.setLocation(area.x, pt.y);
			rect.setLocation(pt);
		}

		if (pt.y + size.getHeight() >= area.height) {
			dy = (int) (area.height - (pt.y + size.getHeight()));
			pt.setLocation(pt.x, area.height + area.y - size.height);
			rect.setLocation(pt);
		}

		if (pt.y < area.y) {
			dy = area.y - pt.y;
			pt.setLocation(pt.x, area.y);
			rect.setLocation(pt);
		}

		// Each member's location is moved by the same shift as the dragged rectangle.
		HashMap<IPageTile, Point> pointMap = new HashMap<IPageTile, Point>();

		for (IPageTile b : locations.keySet()) {

			Point p = locations.get(b).getLocation();
			pointMap.put(b, new Point(p.x + dx, p.y + dy));

		}

		if (!isPlaceable(container, position.getPage(), pointMap, true)) {
			rect.setSize(-1, -1);
		}

		return rect;
	}

}
