/*
 * Packs tiles into a container's numbered placement areas, largest first, and writes each tile's
 * area number and location back through the container. placeAll drives the work: for each area in
 * turn it asks getLargestArea for the biggest free rectangle left around tiles already placed
 * there, then calls put to fill that rectangle row by row. put places one tile, recursively fills
 * the strip beside it, then fills the spaces under that row's shorter tiles, and returns vacancy
 * points where the next rows can start. The sorted tile list is shared by every call and shrinks
 * as tiles are placed. The placement strategy decides whether tiles line up on the left or the
 * right edge.
 */
package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import onyx.core.source.ISourceTile;
import onyx.framework.localization.LanguageResourceKey;

@LanguageResourceKey("core/placement")
public class AutoPlacementStrategy extends BasicPlacement implements IPlacementStrategy {

	/**
	 * getRects keeps a free strip only when both its width and height are strictly greater than
	 * 317, so a strip exactly 317 wide is dropped.
	 */
	public static final Dimension MIN_PLACEMENT_AREA = new Dimension(317, 317);

	/**
	 * Compared only against AUTO_RIGHT; any other value places tiles at the left edge of their
	 * rectangle.
	 */
	private PlacementStrategy placementStrategy;

	/**
	 * Creates a new AutoPlacementStrategy object with the given placement strategy.
	 * 
	 * @param placementStrategy
	 */
	public AutoPlacementStrategy(PlacementStrategy placementStrategy) {
		this.placementStrategy = placementStrategy;
	}
	
	public PlacementStrategy getStrategy() {
		return placementStrategy;
	}

	/**
	 * Algorithm:
	 * 1) All tiles are sorted by size (largest first) and each tile is set to -1 (invalid placement)
	 * 2) All placement areas are eligible to receive tiles.  Get the largest free rectangle for the placement area.
	 * 3) Place first tile that fits in the container.
	 * 4) Adjust bounds for placement (move right and height to tile height)
	 * 5) For inner area, find all vacancies.
	 * 6) Fill each vacancy.  
	 * 7) Generate bottom area, fill vacancies.
	 */
	public boolean placeAll(IPlacementContainer container) {
		// Works on a sorted copy, so removing placed tiles below leaves the container's own list
		// unchanged.
		ArrayList<IPlacementTile> tiles = sortTiles(container.getAllPlacementTiles());
		invalidateAll(container, tiles);
		// Tile count before the pass, so a pass that placed nothing can be detected.
		int last = tiles.size();
		int index = 0;
		// Each pass fills one placement area, numbered by index, and removes the tiles it places;
		// the loop ends when tiles run out or a pass places nothing.
		while (tiles.size() > 0) {
			// Null bounds make getLargestArea use the area's first rectangle, and a null size
			// makes the ranking use plain area.
			Rectangle startRect = getLargestArea(container, index, null, null);
			// put returns null when no tile fits startRect; otherwise each vacancy becomes a
			// rectangle reaching startRect's right and bottom edges, without the AUTO_RIGHT
			// margin, and the first one that takes a tile supplies the next vacancies, until none
			// takes a tile.
			ArrayList<Point> vacancies = put(container, index, tiles, startRect);
			if (vacancies != null) {
				do {
					for (Rectangle innerRect : getAllRectangles(container, vacancies, startRect, true)) {
						if ( ( vacancies = this.put(container, index, tiles, innerRect)) != null) {
							break;
						}
					}
				} while (vacancies != null && vacancies.size() != 0);
			}

			
			// If a full pass over this area placed nothing, every remaining tile gets a retile
			// request and the loop ends, leaving those tiles at area -1.
			if (last == tiles.size()) {
				for (IPlacementTile tile : tiles) {
					((ISourceTile) tile).getSource().retileRequested();
				}
				break;
			}
			last = tiles.size();
			index++;
		}
		// Returns true even when tiles were left unplaced.
		return true;
	}

	/**
	 * Because tiles are sorted largest first, the first tile that fits r is the biggest one that
	 * fits. A non-null result ends with the point just under this tile's row at the row's left
	 * edge.
	 */
	private ArrayList<Point> put(IPlacementContainer container, int index, ArrayList<IPlacementTile> tiles, Rectangle r) {
		IPlacementTile put = null;

		// find tile that fits
		for (int i = 0; i < tiles.size(); i++) {
			if (this.doesFit(tiles.get(i), r)) {
				put = tiles.get(i);
				break;
			}
		}

		// No fit
		if (put == null) {
			return null;
		}

		// Set placement
		if (placementStrategy == PlacementStrategy.AUTO_RIGHT) {
			// With AUTO_RIGHT the tile's right edge meets r's right edge, e.g. r at x=0 and 1000
			// wide with a 300-wide tile gives x=700.
			Point loc = new Point(r.x + r.width - put.getSize().width,  r.y);
			container.setTilePlacement(put, new PlacementLocation(index, loc));
		} else {
			container.setTilePlacement(put, new PlacementLocation(index, r.getLocation()));
		}
		tiles.remove(put);

		// Create bounds to search for more vacancies
		Rectangle innerArea = getAdjustedBounds(put.getSize(), r);
		ArrayList<Point> vacancies = put(container, index, tiles, getInnerBounds(container, put.getSize(), innerArea));

		// Vacancy points left in the band become areas under the smaller tiles; with AUTO_RIGHT
		// the band is narrowed by the placed tile's width so those areas stay left of it. The loop
		// stops once no area takes a tile, because put then returns null.
		while (vacancies != null && vacancies.size() != 0) {
			Rectangle[] vacantAreas;
			if (placementStrategy == PlacementStrategy.AUTO_RIGHT) {
				Rectangle leftBounds = new Rectangle(innerArea);
				leftBounds.width = innerArea.width - put.getSize().width;
				vacantAreas = getAllRectangles(container, vacancies, leftBounds, false);
			} else {
				vacantAreas = getAllRectangles(container, vacancies, innerArea, false);
			}

			for (Rectangle vacant : vacantAreas) {
				if ( (vacancies = this.put(container, index, tiles, vacant)) != null) {
					break;
				}
			}
		}

		if (vacancies == null) {
			vacancies = new ArrayList<Point>();
		}


		// This point is appended on every path, so a non-null result is never empty, and callers
		// treat it as the start of the next row below.
		int x = innerArea.x;
		int y = innerArea.y + put.getSize().height;

		vacancies.add(new Point(x, y));

		return vacancies;
	}

	private void invalidateAll(IPlacementContainer container, ArrayList<IPlacementTile> allTiles) {
		// Every tile gets this same location object, area -1 at the origin, and tiles never placed
		// keep it.
		PlacementLocation loc = new PlacementLocation(-1, new Point(0,0));
		for (IPlacementTile tile : allTiles) {
			container.setTilePlacement(tile, loc);
		}
	}
	
	private boolean doesFit(IPlacementTile t, Rectangle r) {
		// A tile whose size equals r's exactly still fits.
		if (r.getWidth() < t.getSize().getWidth() || r.getHeight() < t.getSize().getHeight()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Space beside the placed tile in its row, e.g. full (0,0,1000,200), a 300x200 tile and a gap
	 * of 10 give (310,0,690,200); with AUTO_RIGHT x stays at full.x because the tile sits at the
	 * right end.
	 */
	private Rectangle getInnerBounds(IPlacementContainer container, Dimension expanded, Rectangle full) {
		int space = container.getHorizontalSpaceBetweenTiles();
		int x = (placementStrategy == PlacementStrategy.AUTO_RIGHT) ? full.x : full.x + expanded.width + space; 
		int y = full.y;
		int width = full.width - expanded.width - space;
		int height = expanded.height;
		return new Rectangle( x, y, width, height);
	}

	private Rectangle getAdjustedBounds(Dimension expanded, Rectangle wrapped) {
		int x = wrapped.x;
		int y = wrapped.y;
		int width = wrapped.width;
		int height = Math.min(expanded.height, wrapped.height);
		return new Rectangle(x, y, width, height); 
	}

	/**
	 * Each vacancy point, moved down by the vertical gap, becomes a rectangle reaching innerArea's
	 * right and bottom edges, e.g. innerArea (0,0,1000,200), point (310,150) and a gap of 10 give
	 * (310,160,690,40). AUTO_RIGHT also takes off the horizontal gap unless ignoreAutoRight is
	 * set.
	 */
	private Rectangle[] getAllRectangles(IPlacementContainer container, ArrayList<Point> vacancies, Rectangle innerArea, boolean ignoreAutoRight) {
		Rectangle[] bounds = new Rectangle[vacancies.size()];

		int space = container.getHorizontalSpaceBetweenTiles();
		
		for (int i = 0; i < vacancies.size(); i++) {
			// x, y = empty placement area left corner.
			int x = (int)vacancies.get(i).getX();
			int y = (int)vacancies.get(i).getY() + container.getVerticalSpaceBetweenTiles();
			int width;
			
			if (placementStrategy == PlacementStrategy.AUTO_RIGHT && !ignoreAutoRight) {
				width = (int)(innerArea.getWidth() - (x - innerArea.getX()) - space);
			} else {
				width = (int)(innerArea.getWidth() - (x - innerArea.getX()));
			}
			
			int height = (int)(innerArea.getHeight() - (y - innerArea.getY()));
			bounds[i] = new Rectangle(x, y, width, height);
		}
		return bounds;
	}

	/**
	 * Returns null when no free rectangle is found. A given container_size ranks rectangles by the
	 * largest part of them that has its aspect ratio.
	 */
	private Rectangle getLargestArea(IPlacementContainer container, int placementArea, Rectangle bounds, Dimension container_size) {
		if (bounds == null) {
			bounds = container.getPlacementArea(placementArea).get(0);
		}
		ArrayList<Rectangle> allRectangles = getAllRectangles(container, placementArea, bounds);
		Collections.sort(allRectangles, new RectangleSizeRatioComparator(container_size, true));
		if (allRectangles.size() > 0) {
			return allRectangles.get(0);
		}
		return null;
	}

	/**
	 * The whole area is free when it holds no tiles; otherwise it is split around the first tile
	 * the container lists for that area.
	 */
	private ArrayList<Rectangle> getAllRectangles(IPlacementContainer container, int index, Rectangle placementArea) {
		if (placementArea == null) {
			placementArea = container.getPlacementArea(index).get(0);
		}
		ArrayList<IPlacementTile> collidingTiles = container.getAllPlacementTiles(index);
		ArrayList<Rectangle> areas = new ArrayList<Rectangle>();
		if (collidingTiles.size() > 0) {
			IPlacementTile tile = collidingTiles.get(0);
			PlacementLocation loc = tile.getPlacement();
			areas = this.getRects(container, index, placementArea, new Rectangle(loc.getLocation(), tile.getSize()));   
		} else {
			areas.add(placementArea);
		}
		return areas;
	}

	/**
	 * Cuts placementArea into four overlapping strips around collidingArea, e.g. area
	 * (0,0,1000,1000) and tile (400,400,200,200) give top (0,0,1000,400), left (0,0,400,1000),
	 * right (600,0,400,1000) and bottom (0,600,1000,400). A strip that overlaps another tile is
	 * split again around the first such tile. Rectangle.intersects needs real overlap, so
	 * collidingArea, which only touches the strips' edges, is not counted inside them.
	 */
	private ArrayList<Rectangle> getRects(IPlacementContainer container, int index, Rectangle placementArea, Rectangle collidingArea) {
		ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();

		// no colliding area, the whole placement area is free
		if (collidingArea == null) {
			rectangles.add(placementArea);
			return rectangles;
		}

		// top vacancy
		Rectangle top = new Rectangle(placementArea.x, placementArea.y, placementArea.width, collidingArea.y - placementArea.y);
		if (top.width > MIN_PLACEMENT_AREA.width && top.height > MIN_PLACEMENT_AREA.height) {
			if (this.isChildInRectangle(container, index, null, top)) {
				IPlacementTile[] children = this.getChildrenInRectangle(container, index, top);
				if (children != null && children.length > 0) {
					rectangles.addAll( this.getRects(container, index, top, getArea(children[0])) );
				}
			} else {
				rectangles.add(top);
			}
		}

		// left vacancy
		Rectangle left = new Rectangle(placementArea.x, placementArea.y, collidingArea.x - placementArea.x, placementArea.height);
		if (left.width > MIN_PLACEMENT_AREA.width && left.height > MIN_PLACEMENT_AREA.height) {
			if (this.isChildInRectangle(container, index, null, left)) {
				IPlacementTile[] children = this.getChildrenInRectangle(container, index, left);
				if (children != null && children.length > 0) {
					rectangles.addAll( this.getRects(container, index, left, getArea(children[0])) );
				}
			} else {
				rectangles.add(left);	
			}
		}

		// right vacancy
		Rectangle right = new Rectangle(collidingArea.x + collidingArea.width, placementArea.y, placementArea.x + placementArea.width - collidingArea.x - collidingArea.width, placementArea.height);
		if (right.width > MIN_PLACEMENT_AREA.width && right.height > MIN_PLACEMENT_AREA.height) {
			if (this.isChildInRectangle(container, index, null, right)) {
				IPlacementTile[] children = this.getChildrenInRectangle(container, index, right);
				if (children != null && children.length > 0) {
					rectangles.addAll(this.getRects(container, index, right, getArea(children[0])));
				}
			} else {
				rectangles.add(right);
			}
		}

		// bottom vacancy
		Rectangle bottom = new Rectangle(placementArea.x, collidingArea.y + collidingArea.height, placementArea.width, placementArea.y + placementArea.height - collidingArea.y - collidingArea.height);
		if (bottom.width > MIN_PLACEMENT_AREA.width && bottom.height > MIN_PLACEMENT_AREA.height) {
			if (this.isChildInRectangle(container, index, null, bottom)) {
				IPlacementTile[] children = this.getChildrenInRectangle(container, index, bottom); 
				if (children != null && children.length > 0) {
					rectangles.addAll(this.getRects(container, index, bottom, getArea(children[0])));
				}
			} else {
				rectangles.add(bottom);
			}
		}
		return rectangles;
	}

	/**
	 * If a NullPointerException is thrown while reading tile placements or sizes, this returns
	 * null, which getRects handles by dropping the strip.
	 */
	private IPlacementTile[] getChildrenInRectangle(IPlacementContainer container, int index, Rectangle area) {
		ArrayList<IPlacementTile> allTiles = container.getAllPlacementTiles(index);
		ArrayList<IPlacementTile> tiles = new ArrayList<IPlacementTile>();
		
		Rectangle childRect = new Rectangle();
		try {
			for (IPlacementTile tile : allTiles) {
				childRect.setLocation(tile.getPlacement().getLocation());
				childRect.setSize(tile.getSize());
				if (childRect.intersects(area)) {
					tiles.add(tile);
				}
			}
			IPlacementTile[] andSides = new IPlacementTile[tiles.size()];
			for (int i = 0; i < andSides.length; i++) {
				andSides[i] = tiles.get(i);
			}
			return andSides;
		} catch ( NullPointerException ex) {
			return null;
		}
	}

	/**
	 * getRects passes null as child, so every tile in the area counts.
	 */
	private boolean isChildInRectangle(IPlacementContainer container, int index, IPlacementTile child, Rectangle area) {
		ArrayList<IPlacementTile> allTiles = container.getAllPlacementTiles(index);
		for (IPlacementTile tile : allTiles) {
			if (tile != child) {
				Rectangle childRect = new Rectangle(tile.getPlacement().getLocation(), tile.getSize());
				if (childRect.intersects(area)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shallow copy, so the tiles themselves are shared with the caller's list.
	 */
	protected ArrayList<IPlacementTile> sortTiles(ArrayList<IPlacementTile> tiles) {
		ArrayList<IPlacementTile> clone = new ArrayList<IPlacementTile>();
		for (IPlacementTile i : tiles) {
			clone.add(i);
		}
		Collections.sort(clone, new TileComparator());
		return clone;
	}

	private Rectangle getArea(IPlacementTile tile) {
		return new Rectangle(tile.getPlacement().getLocation(), tile.getSize());
	}

	public static class TileComparator implements Comparator<IPlacementTile> {

		// Tiles with a large height come first, if their height is equal,
		// the tile with a greater width comes first.
		public int compare(IPlacementTile tile1, IPlacementTile tile2) {
			int comparison = 0;
			if ((comparison = compareHeight(tile1, tile2)) == 0 ) {
				comparison = compareWidth(tile1, tile2);
			}
			if (comparison == 0) {
				return 0;
			} else if (comparison < 0) {
				return 1;
			} else if (comparison > 0) {
				return -1;
			}
			return 0;
		}

		protected int compareHeight(IPlacementTile tile1, IPlacementTile tile2) {
			return ( (int)tile1.getSize().getHeight() - (int)tile2.getSize().getHeight());
		}

		protected int compareWidth(IPlacementTile tile1, IPlacementTile tile2) {
			return ( (int)tile1.getSize().getWidth() - (int)tile2.getSize().getWidth());
		}
	}

	public static class RectangleSizeRatioComparator implements Comparator<Rectangle> {

		double aspectRatio;
		boolean descending;

		/**
		 * Stores width divided by height, and a null dimension gives 0, which switches off the
		 * adjustment in compare.
		 */
		public RectangleSizeRatioComparator(Dimension aspectRatio, boolean descending) {
			if ( aspectRatio != null) {
				this.aspectRatio = (double)aspectRatio.width / (double)aspectRatio.height;
			} else {
				this.aspectRatio = 0.0;
			}
			this.descending = descending;
		}

		public int compare(Rectangle rect1, Rectangle rect2) {
			Rectangle r1, r2;
			if (aspectRatio > 0.0) {
				r1 = adjustedRect(rect1);
				r2 = adjustedRect(rect2);
			} else {
				r1 = new Rectangle(rect1);
				r2 = new Rectangle(rect2);
			}

			// Areas are compared as doubles so large widths and heights cannot overflow int;
			// descending puts the larger area first.
			double area1 = (double)r1.width * (double)r1.height;
			double area2 = (double)r2.width * (double)r2.height;

			if (area1 > area2) {
				if (descending) {
					return -1;
				} else {
					return 1;
				}
			} else if (area1 < area2) {
				if (descending) {
					return 1;
				} else {
					return -1;
				}
			} else {
				return 0;
			}
		}

		/**
		 * Shrinks the rectangle, keeping its corner, to the largest part with the stored ratio,
		 * e.g. ratio 2 and 300x300: 300 < 600, so the height becomes 150 and the area 45000.
		 */
		public Rectangle adjustedRect(Rectangle r1) {
			Rectangle clone = new Rectangle(r1);
			if (clone.width < clone.height * this.aspectRatio) {
				clone.height = (int)(clone.width / aspectRatio);
			} else {
				clone.width = (int)(clone.height * aspectRatio);
			}
			return clone;
		}
	}
}
