/*
 * Finds a free spot for one rectangular tile inside the first placement area of a page and records
 * it through the container. The first place method tries the area's origin on an empty page;
 * otherwise it cuts the free space into rectangles around existing tiles, largest first, and tries
 * each one that is big enough. The second place method asks getRectangle for a location, which
 * tries the snapped request, then a clamped one, then spots next to conflicting tiles, then the
 * largest fitting free area. Each candidate must pass isPlaceable: inside the area and clear of
 * other tiles plus the container's spacing. Locations are rounded up to the container's grid
 * increments by snapTo.
 */
package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Places tiles by trying candidate locations in a fixed order; the public place overloads write
 * the accepted location back to the container as a PlacementLocation.
 */
public class BasicPlacement implements IPlacement {

// ------------------------------------------------------------------------------
// Placement api.
// ------------------------------------------------------------------------------
    public boolean place(IPlacementContainer container, int page, IPlacementTile tile) {
        // Only the first placement area of the page is used here and in every other method of this
        // class.
        ArrayList<IPlacementTile> allPlacementTiles = container.getAllPlacementTiles(page);
        Rectangle placementArea = container.getPlacementArea(page).get(0);
        if (placementArea == null) return false;
        Point location = snapTo(container, placementArea.getLocation());
        // On an empty page the snapped origin of the area is tried first; if that fails, the
        // search below still runs and sees the whole area as one free rectangle.
        if (allPlacementTiles.size() == 0) {
            if (place(container, page, tile, location)) return true;
        }
        ArrayList<Rectangle> rects = getAllRectangles(container, page, placementArea);
        // RectangleComparator sorts the largest weighted area first, so bigger free regions are
        // tried before smaller ones.
        Collections.sort(rects, new RectangleComparator());
        for (Rectangle rect : rects) {
            if (rect.width >= tile.getSize().width && rect.height >= tile.getSize().height) {
                // The rectangle's origin is only a request: place runs it through getRectangle,
                // which may move the tile elsewhere, so a true result need not mean the tile
                // landed in this rectangle.
                if (place(container, page, tile, rect.getLocation())) return true;
            }
        }
        return false;
    }


    /**
     * Returns false without touching the container when getRectangle finds no location or the
     * location it found fails isPlaceable; on success the tile's page and snapped location are
     * stored through the container.
     */
    public boolean place(IPlacementContainer container, int page, IPlacementTile tile, Point requestedLocation) {
        Rectangle placementRect = getRectangle(container, page, tile, requestedLocation);
        if (placementRect == null || !isPlaceable(container, page, tile, placementRect.getLocation())) return false;
        // A tile whose stored placement is exactly (0,0) gets the computed location; a tile with
        // any other stored coordinates gets the computed location as well.
        if (tile.getPlacement().getX() == 0 && tile.getPlacement().getY() == 0) {
            PlacementLocation location = new PlacementLocation(page, snapTo(container, placementRect.getLocation()));
            container.setTilePlacement(tile, location);
        } else {
            container.setTilePlacement(tile, new PlacementLocation(page, snapTo(container, placementRect.getLocation())));
        }
        return true;
    }

    /**
     * Bounds are checked against the page's first placement area, with the right and bottom edges
     * inclusive, so a 100-wide tile at x=400 fits an area with x=0 and width 500 exactly.
     */
    public boolean isPlaceable(IPlacementContainer container, int page, IPlacementTile tile, Point requestedLocation) {
        Rectangle placementArea = container.getPlacementArea(page).get(0);
        if (requestedLocation.x + tile.getSize().getWidth() > (placementArea.x + placementArea.width)) return false;
        if (requestedLocation.y + tile.getSize().getHeight() > (placementArea.y + placementArea.height)) return false;
        if (requestedLocation.x < placementArea.x || requestedLocation.y < placementArea.y) return false;
        int hspace = container.getHorizontalSpaceBetweenTiles();
        int vspace = container.getVerticalSpaceBetweenTiles();
        Rectangle rect = new Rectangle();
        // The tile's box is grown by the spacing on every side; with hspace 5 and vspace 5, a
        // 50x40 tile at (10,10) is tested as (5,5,60,50), so neighbours closer than the spacing
        // count as overlaps.
        rect.x = requestedLocation.x - hspace;
        rect.y = requestedLocation.y - vspace;
        rect.width = tile.getSize().width + (2 * hspace);
        rect.height = tile.getSize().height + (2 * vspace);
        // Tiles allowed to overlap skip the neighbour test but still had to pass the bounds checks
        // above.
        if (tile.isAbleToOverlap()) return true;
        // do not place tile if it was moved on top of another tile
        if (isChildInRectangle(container, page, tile, rect)) return false;
        else return true;
    }


    /**
     * Returns a rectangle of the tile's size at the first acceptable location, or null; cases are
     * tried in order and each must pass isPlaceable before it is returned.
     */
    public Rectangle getRectangle(IPlacementContainer container, int page, IPlacementTile tile, Point requestedLocation) {

        // Only the location of this rectangle is changed below; its size stays the tile's size.
        Rectangle newround = new Rectangle(new Point(0, 0), tile.getSize());
        Point newlocation = snapTo(container, requestedLocation);

        // Case 1: If we can place where the tile was requested, do that.
        if (isPlaceable(container, page, tile, newlocation)) {
            newround.setLocation(newlocation);
            return newround;
        }

        Rectangle placementArea = container.getPlacementArea(page).get(0);

        // Clamping starts from the raw requested point, not the snapped one, and the clamped point
        // is snapped afterwards.
        int newX = (int) requestedLocation.getX();
        int newY = (int) requestedLocation.getY();
        int tileWidth = (int) tile.getSize().getWidth();
        int tileHeight = (int) tile.getSize().getHeight();

        boolean changed = false;

        // Case 2: clamp to the nearest placement area if we are outside placement area
        if (newX < placementArea.x) {
            newX = placementArea.x;
            changed = true;
        } else if (newX + tileWidth > (placementArea.width + placementArea.x)) {
            // Example: with an area at x=0 and width 500 and a tile 100 wide requested at x=450,
            // newX becomes 400 so the tile ends on the right edge.
            newX = placementArea.width + placementArea.x - tileWidth;
            changed = true;
        }

        if (newY < placementArea.y) {
            newY = placementArea.y;
            changed = true;
        } else if (newY + tileHeight > (placementArea.height + placementArea.y)) {
            newY = placementArea.height + placementArea.y - tileHeight;
            changed = true;
        }

        // Because snapTo rounds up, a clamped point can move past the area's far edge again;
        // isPlaceable then rejects it and later cases are tried.
        newlocation = snapTo(container, new Point(newX, newY));

        // If no clamping was needed, the snapped request already failed in case 1, so it is not
        // tested again.
        if (changed) {
            if (isPlaceable(container, page, tile, newlocation)) {
                newround.setLocation(newlocation);
                return newround;
            }
        }

        // Case 3: fix "conflict(s)"
        IPlacementTile[] children = getChildrenInRectangle(container, page, adjustForSpacing(container, new Rectangle(newlocation, tile.getSize())));

        // A null array comes from getChildrenInRectangle catching a NullPointerException; it skips
        // straight to case 4.
        if (children != null && children.length != 0) {

            ArrayList<Point> fixes = new ArrayList<Point>();

            for (int i = 0, n = children.length; i < n; i++) {
                IPlacementTile child = children[i];
                if (child != tile) {
                    // The whole child array is passed on each pass, so the same fix points can be
                    // added once per non-self child; the first one that passes isPlaceable wins.
                    fixes.addAll(getConflictFixPoints(container, page, tile, newlocation, children));
                }
            }

            if (fixes.size() > 0) {
                for (Point p : fixes) {
                    // Fix points are snapped before testing, so the tested point can differ from
                    // the computed edge-adjacent point by up to one increment.
                    Point p2 = snapTo(container, p);
                    if (isPlaceable(container, page, tile, p2)) {
                        newround.setLocation(p2);
                        return newround;
                    }
                }
            }
        }

        // Case 4: pick largest area
        Rectangle largestRect = getLargestArea(container, page, placementArea, tile.getSize());
        if (largestRect != null) {
            if (isPlaceable(container, page, tile, largestRect.getLocation())) {
                newround.setLocation(largestRect.getLocation());
                return newround;
            }
        }

        // No suitable location found
        return null;
    }

    /**
     * Sorts the free rectangles of the area with RectangleSizeRatioComparator in descending order
     * and returns the first, or null when there are none.
     */
    private Rectangle getLargestArea(IPlacementContainer container, int page, Rectangle area, Dimension tileSize) {
        if (area == null) area = container.getPlacementArea(page).get(0);
        ArrayList<Rectangle> rects = getAllRectangles(container, page, area);
        Collections.sort(rects, new RectangleSizeRatioComparator(tileSize, true));
        if (rects.size() > 0) {
            return rects.get(0);
        }
        return null;
    }

    /**
     * The box always includes the area's origin, since min and max start there; tiles at
     * (50,60,20,20) and (100,30,10,10) in an area at (0,0) give (0,0,110,80).
     */
    private Rectangle getTileBoundingBox(IPlacementContainer container, int page) {
        ArrayList<IPlacementTile> allPlacementTiles = container.getAllPlacementTiles(page);
        Rectangle area = container.getPlacementArea(page).get(0);
        if (allPlacementTiles.size() == 0) return new Rectangle(area.x, area.y, 0, 0);
        int minX = area.x;
        int minY = area.y;
        int maxX = area.x;
        int maxY = area.y;
        for (IPlacementTile tile : container.getAllPlacementTiles(page)) {
            Rectangle tileRec = tile.getArea();
            minX = Math.min(minX, tileRec.x);
            minY = Math.min(minY, tileRec.y);
            maxX = Math.max(maxX, (tileRec.x + tileRec.width));
            maxY = Math.max(maxY, (tileRec.y + tileRec.height));
        }
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Rounds each coordinate up to the next multiple of its increment unless it is already on one;
     * with increment 10, x=23 becomes 23-3+10=30 and x=30 stays 30. A zero increment leaves that
     * coordinate unchanged.
     */
    private Point snapTo(IPlacementContainer container, Point p) {
        int newx = p.x;
        int newy = p.y;
        if (container.getHorizontalIncrement() != 0) {
            int xhori = p.x % container.getHorizontalIncrement();
            if (xhori != 0) {
                newx = p.x - xhori + container.getHorizontalIncrement();
            }
        }
        if (container.getVerticalIncrement() != 0) {
            int yhori = p.y % container.getVerticalIncrement();
            if (yhori != 0) {
                newy = p.y - yhori + container.getVerticalIncrement();
            }
        }
        return new Point(newx, newy);
    }

// ------------------------------------------------------------------------------
// Helper functions
// ------------------------------------------------------------------------------

    private boolean isChildInRectangle(final IPlacementContainer container, final int page, final IPlacementTile tileToIgnore, final Rectangle rectangle) {
        // Used with a null tileToIgnore by getRects so that every tile on the page counts.
        for (IPlacementTile placementTile : container.getAllPlacementTiles(page)) {
            if (placementTile == tileToIgnore) continue;
            // Only tile areas are tested; callers that want spacing taken into account must grow
            // the rectangle themselves.
            if (placementTile.getArea().intersects(rectangle)) return true;
        }
        return false;
    }

    /**
     * Returns the page's tiles whose areas intersect the rectangle, in the container's list order;
     * callers check for a null result.
     */
    private IPlacementTile[] getChildrenInRectangle(final IPlacementContainer container, final int page, final Rectangle rectangle) {
        final ArrayList<IPlacementTile> allChildren = container.getAllPlacementTiles(page);
        final ArrayList<IPlacementTile> children = new ArrayList<IPlacementTile>();

        try { // a missing tile list or tile area yields null
            for (IPlacementTile tile : allChildren) {
                if (tile.getArea().intersects(rectangle)) {
                    children.add(tile);
                }
            }
            IPlacementTile[] elements = new IPlacementTile[children.size()];
            for (int i = 0; i < elements.length; i++) {
                IPlacementTile pViewElement = children.get(i);
                elements[i] = pViewElement;
            }
            return elements;
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Grows the rectangle by the horizontal spacing on the left and right and by the vertical
     * spacing on the top and bottom, matching the box isPlaceable tests.
     */
    private Rectangle adjustForSpacing(IPlacementContainer container, Rectangle rect) {
        Rectangle rc = new Rectangle();
        int hspace = container.getHorizontalSpaceBetweenTiles();
        int vspace = container.getVerticalSpaceBetweenTiles();
        rc.x = rect.x - hspace;
        rc.y = rect.y - vspace;
        rc.width = rect.width + (2 * hspace);
        rc.height = rect.height + (2 * vspace);
        return rc;
    }


    /**
     * Builds candidates from every non-self child's four adjacent points, then tries every
     * combination of a collected x with a collected y. This lets a tile escape two neighbours at
     * once, such as moving right of one and below another. Only combinations that pass isPlaceable
     * are kept, nearest to p first.
     */
    protected ArrayList<Point> getConflictFixPoints(IPlacementContainer container, int page, IPlacementTile placedTile, Point p, IPlacementTile[] children) {
        Set<Integer> xs = new HashSet<Integer>();
        Set<Integer> ys = new HashSet<Integer>();
        ArrayList<Point> allFixes = new ArrayList<Point>();
        ArrayList<Point> filteredFixes = new ArrayList<Point>();

        for (int i = 0, n = children.length; i < n; i++) {
            IPlacementTile child = children[i];
            if (child != placedTile) {
                allFixes.addAll(getConflictPoints(container, placedTile, new Rectangle(p, placedTile.getSize()), child.getArea()));
            }
        }

        for (Point p1 : allFixes) {
            xs.add(p1.x);
            ys.add(p1.y);
        }

        // One Point is reused for testing and copied only when kept, so no kept entry is changed
        // by later iterations.
        Point tmp = new Point();

        for (Integer x : xs) {
            for (Integer y : ys) {
                tmp.x = x.intValue();
                tmp.y = y.intValue();
                if (isPlaceable(container, page, placedTile, tmp)) {
                    filteredFixes.add(new Point(tmp));
                }
            }
        }

        Collections.sort(filteredFixes, new BasicPlacement.PointComparator(p, placedTile.getSize()));

        return filteredFixes;
    }


    /**
     * Returns four locations for sourceTile that put it just beside targetTile with the spacing in
     * between: above, below, right and left. Example: source (100,100,50,40), target
     * (120,110,60,30) and spacing 5 give (100,65), (100,145), (185,100) and (65,100).
     */
    protected ArrayList<Point> getConflictPoints(IPlacementContainer grid, IPlacementTile placedTile, Rectangle sourceTile, Rectangle targetTile) {
        ArrayList<Point> conflictPoints = new ArrayList<Point>();

        int hspace = grid.getHorizontalSpaceBetweenTiles();
        int vspace = grid.getVerticalSpaceBetweenTiles();

        int nx = 0;
        int ny = 0;
        nx = sourceTile.x;
        ny = targetTile.y - sourceTile.height - vspace;
        conflictPoints.add(new Point(nx, ny));

        nx = sourceTile.x;
        ny = targetTile.y + targetTile.height + vspace;
        conflictPoints.add(new Point(nx, ny));

        nx = targetTile.x + targetTile.width + hspace;
        ny = sourceTile.y;
        conflictPoints.add(new Point(nx, ny));

        nx = targetTile.x - sourceTile.width - hspace;
        ny = sourceTile.y;
        conflictPoints.add(new Point(nx, ny));

        return conflictPoints;
    }

    // Returns List of Rectangles which are able to fit tile or multiple tiles
    private ArrayList<Rectangle> getAllRectangles(IPlacementContainer grid, int page, Rectangle placementRect) {

        if (placementRect == null) placementRect = grid.getPlacementArea(page).get(0);

        ArrayList<IPlacementTile> allPlacementTiles = grid.getAllPlacementTiles(page);
        ArrayList<Rectangle> _rects = new ArrayList<Rectangle>();

        if (allPlacementTiles.size() > 0) {
            // rect ( boundingbox ) , rectange ( to be sub-divided ) -> 4 rect's

            _rects = getRects(grid, page, placementRect, allPlacementTiles.get(0).getArea());
        } else {
            _rects.add(placementRect);
        }

        return _rects;
    }

    /**
     * Splits boundingBox into four strips around rectangle: top, left, right and bottom. The
     * strips span the full width or height of the box, so they overlap at the corners. Strips not
     * larger than MIN_PLACEMENT_AREA in both directions are dropped. Free strips are kept, and
     * strips holding tiles are split again around the first tile found. Example: box (0,0,500,400)
     * and tile (100,50,80,60) give top (0,0,500,50), left (0,0,100,400), right (180,0,320,400) and
     * bottom (0,110,500,290).
     */
    private ArrayList<Rectangle> getRects(IPlacementContainer grid, int page, Rectangle boundingBox, Rectangle rectangle) {

        ArrayList<Rectangle> ret = new ArrayList<Rectangle>();

        if (rectangle == null) {
            ret.add(boundingBox);
            return ret;
        }


        // 1. top
        Rectangle topRect = new Rectangle(boundingBox.x, boundingBox.y, boundingBox.width, rectangle.y - boundingBox.y);
        if (topRect.width > MIN_PLACEMENT_AREA.width && topRect.height > MIN_PLACEMENT_AREA.height) {
            if (isChildInRectangle(grid, page, null, topRect)) {
                // returns unsorted list
                IPlacementTile[] tiles = getChildrenInRectangle(grid, page, topRect);
                if (tiles != null) {
                    if (tiles.length > 0) {
                        // Recursion uses the strip as the new bounding box and the first
                        // intersecting tile as the cutter; the other tiles in the strip are found
                        // in deeper calls.
                        ret.addAll(getRects(grid, page, topRect, tiles[0].getArea())); //  all rectangles from topRect
                    }
                }
            } else {
                ret.add(topRect);
            }
        }

        // 2. left
        Rectangle leftRect = new Rectangle(boundingBox.x, boundingBox.y, rectangle.x - boundingBox.x, boundingBox.height);
        if (leftRect.width > MIN_PLACEMENT_AREA.width && leftRect.height > MIN_PLACEMENT_AREA.height) {
            if (isChildInRectangle(grid, page, null, leftRect)) {
                // returns unsorted list
                IPlacementTile[] tiles = getChildrenInRectangle(grid, page, leftRect);
                if (tiles != null) {
                    if (tiles.length > 0) {
                        ret.addAll(getRects(grid, page, leftRect, tiles[0].getArea())); //  all rectangles from leftRect
                    }
                }
            } else {
                ret.add(leftRect);
            }
        }

        // 3. right
        Rectangle rightRect = new Rectangle(rectangle.x + rectangle.width, boundingBox.y, (boundingBox.x + boundingBox.width) - (rectangle.x + rectangle.width), boundingBox.height);
        if (rightRect.width > MIN_PLACEMENT_AREA.width && rightRect.height > MIN_PLACEMENT_AREA.height) {
            if (isChildInRectangle(grid, page, null, rightRect)) {
                // returns unsorted list
                IPlacementTile[] tiles = getChildrenInRectangle(grid, page, rightRect);
                if (tiles != null) {
                    if (tiles.length > 0) {
                        ret.addAll(getRects(grid, page, rightRect, tiles[0].getArea())); //  all rectangles from rightRect
                    }
                }
            } else {
                ret.add(rightRect);
            }
        }

        // 4. bottom
        Rectangle bottomRect = new Rectangle(boundingBox.x, rectangle.y + rectangle.height, boundingBox.width, (boundingBox.y + boundingBox.height) - (rectangle.y + rectangle.height));
        if (bottomRect.width > MIN_PLACEMENT_AREA.width && bottomRect.height > MIN_PLACEMENT_AREA.height) {
            if (isChildInRectangle(grid, page, null, bottomRect)) {
                // returns unsorted list
                IPlacementTile[] tiles = getChildrenInRectangle(grid, page, bottomRect);
                if (tiles != null) {
                    if (tiles.length > 0) {
                        ret.addAll(getRects(grid, page, bottomRect, tiles[0].getArea())); //  all rectangles from bottomRect
                    }
                }
            } else {
                ret.add(bottomRect);
            }
        }

        return ret;
    }

// ------------------------------------------------------------------------------
// Comparators
// ------------------------------------------------------------------------------

    protected static class RectangleComparator implements Comparator<Rectangle> {
        /**
         * Sorts larger scores first, where the score is width times height times the integer
         * quotient width/height. For example, 300x200 gives 300/200=1 and a score of 60000, while
         * 200x300 gives 0 and a score of 0. The quotient is computed in int before it is widened
         * to double.
         */
        public int compare(Rectangle o1, Rectangle o2) {

            double ratio1 = o1.width / o1.height;
            double ratio2 = o2.width / o2.height;

            double r1 = o1.width * o1.height * ratio1;
            double r2 = o2.width * o2.height * ratio2;

            if (r1 > r2) {
                return -1;
            } else if (r1 < r2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders points by Euclidean distance from the reference point, nearest first; equal distances
     * compare as 0, so sorting keeps their earlier order.
     */
    protected static class PointComparator implements Comparator<Point> {
        private Point refPoint;
        private Dimension size;

        public PointComparator(Point basePoint, Dimension size) {
            refPoint = basePoint;
            this.size = size;
        }

        public int compare(Point o1, Point o2) {
            double disTancePoint1 = 0;
            double disTancePoint2 = 0;
            double diffX1;
            double diffY1;

            double diffX2;
            double diffY2;

            diffX1 = o1.x - refPoint.x;
            diffY1 = o1.y - refPoint.y;

            disTancePoint1 = Math.sqrt(diffX1 * diffX1 + diffY1 * diffY1);

            diffX2 = o2.x - refPoint.x;
            diffY2 = o2.y - refPoint.y;

            disTancePoint2 = Math.sqrt(diffX2 * diffX2 + diffY2 * diffY2);

            if (disTancePoint1 > disTancePoint2) {
                return 1;
            } else if (disTancePoint1 < disTancePoint2) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Compares rectangles by the area of the largest box with the given aspect ratio that fits
     * inside them, or by plain area when there is no positive ratio; descending puts the larger
     * first.
     */
    public static class RectangleSizeRatioComparator
      implements Comparator<Rectangle>
    {
      double aspectRatio = 0.0D;
      boolean descending = false;

      public RectangleSizeRatioComparator(Dimension ratioDimension, boolean descending)
      {
        // A null dimension leaves aspectRatio at 0, which selects plain area comparison in
        // compare.
        if (ratioDimension != null)
          this.aspectRatio = ((double) ratioDimension.width / ratioDimension.height);
        this.descending = descending;
      }

      /**
       * Shrinks one side so the copy has the aspect ratio. With ratio 2, 300x100 becomes 200x100
       * (area 20000), and 120x200 becomes 120x60 (area 7200). The argument itself is not changed.
       */
      public Rectangle adjustedRect(Rectangle r) {
        Rectangle result = new Rectangle(r);
        if (result.width < result.height * this.aspectRatio) {
          result.height = (int)(result.width / this.aspectRatio);
        }
        else {
          result.width = (int)(result.height * this.aspectRatio);
        }
        return result;
      }

      public int compare(Rectangle o1, Rectangle o2)
      {
        if (this.aspectRatio > 0.0D) {
          Rectangle r1 = adjustedRect(o1); Rectangle r2 = adjustedRect(o2);

          // Areas are computed in double so that large rectangles do not overflow int.
          double area1 = (double) r1.width * r1.height;
          double area2 = (double) r2.width * r2.height;

          if (area1 > area2) {
            if (this.descending) {
              return -1;
            }
            return 1;
          }

          if (area1 < area2) {
            if (this.descending) {
              return 1;
            }
            return -1;
          }
          return 0;
        }
        Rectangle r1 = new Rectangle(o1);
        Rectangle r2 = new Rectangle(o2);

        double area1 = (double) r1.width * r1.height;
        double area2 = (double) r2.width * r2.height;
        if (area1 > area2) {
          if (this.descending) {
            return -1;
          }
          return 1;
        }

        if (area1 < area2) {
          if (this.descending) {
            return 1;
          }
          return -1;
        }
        return 0;
      }
    }

    public static class TileComparator
      implements Comparator<IPlacementTile>
    {
      /**
       * Orders taller tiles first and, at equal height, wider tiles first by negating the sign of
       * the height or width difference; 100x80 before 100x60 gives a result of -1.
       */
      public int compare(IPlacementTile o1, IPlacementTile o2)
      {
        int result = compareHeight(o1, o2);
        if (result == 0) {
          result = compareWidth(o1, o2);
        }

        if (result == 0) {
          return 0;
        }
        if (result < 0) {
          return 1;
        }
        if (result > 0) return -1;

        return 0;
      }

      protected int compareHeight(IPlacementTile o1, IPlacementTile o2)
      {
        // Heights are truncated to int before subtracting, so differences below one count as
        // equal.
        return (int)o1.getSize().getHeight() - (int)o2.getSize().getHeight();
      }

      protected int compareWidth(IPlacementTile o1, IPlacementTile o2) {
        return (int)o1.getSize().getWidth() - (int)o2.getSize().getWidth();
      }
    }
}
