package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import onyx.core.source.ISourceTile;
import onyx.framework.localization.LanguageResourceKey;

/**
 * implementation of placement strategy which centers content horizontally.
 */

@LanguageResourceKey("core/placement")
public class CenterHorizontalPlacementStrategy
    extends BasicPlacement
    implements IPlacementStrategy
{

    /**
     * Pages are filled in order, starting at page 0. Tiles are sorted largest first, so each page
     * is seeded with the biggest tile that still fits. If a page takes no tile, every remaining
     * tile gets a retile request and the loop ends, leaving those tiles at page -1.
     */
    @Override
    public boolean placeAll(IPlacementContainer container_p)
    {
        ArrayList<IPlacementTile> lal_tiles = container_p.getAllPlacementTiles();

        // sort tiles to put the bigger content first
        lal_tiles = sortTiles(lal_tiles);

        // set previous placement to -1 to make sure that no tiles overlap on
        // more than one page.
        invalidateAll(container_p, lal_tiles);

        // This holds the number of unplaced tiles before each page, so a page that placed nothing
        // can be detected.
        int li_lastCount = lal_tiles.size();

        int li_count = 0; // current page of content
        // keep positioning until all source tiles have been successfully
        // positioned
        while (lal_tiles.size() > 0)
        {
            // The largest free rectangle is found with no aspect-ratio weighting, since the tile
            // size is null. It can return null when no rectangle exists on the page.
            Rectangle lr_firstRect = getLargestArea(container_p, li_count, null, null);
            // The returned corners mark where further rows can start below the centered row. A
            // null result means no remaining tile fitted the surface.
            ArrayList<Point> lal_fixed = putFirst(container_p, li_count, lal_tiles, lr_firstRect);
            // place tiles around the first centered tile
            while (lal_fixed != null && lal_fixed.size() != 0)
            {
                // Each corner becomes a candidate rectangle that reaches to the bottom-right of
                // the first surface. The first one that accepts a tile replaces the corner list
                // for the next round.
                Rectangle[] lar_rects = getAllRectangles(container_p, lal_fixed, lr_firstRect, true, true);
                for (int li_rect = 0; li_rect < lar_rects.length; li_rect++)
                {
                    lal_fixed = putFirst(container_p, li_count, lal_tiles, lar_rects[li_rect]);
                    if (lal_fixed != null)
                    {
                        break;
                    }
                }
            }

            // No tile was removed while filling this page, so the remaining ones cannot fit as
            // they are.
            if (li_lastCount == lal_tiles.size())
            {
                // couldn't fit any more tiles on that page so request a
                // retile of the remaining ones
                for (IPlacementTile lt_tile : lal_tiles)
                {
                    ((ISourceTile) lt_tile).getSource().retileRequested();
                }
                break;
            }

            li_lastCount = lal_tiles.size();
            li_count++;
        }
        return true;
    }

    /**
     * Position first tile to position in a center aligned layout fashion
     * 
     * @return the corners below the placed tiles
     */
    private ArrayList<Point> putFirst(IPlacementContainer container_p,
        int pi_page, ArrayList<IPlacementTile> pal_tiles_p,
        Rectangle pr_surface_p)
    {
        ArrayList<Point> lal_fixed = new ArrayList<Point>();
        IPlacementTile lt_currtile = null;
        // check if next tile in order fits in the available area
        for (int li_tile = 0; li_tile < pal_tiles_p.size(); li_tile++)
        {
            if (doesFit(pal_tiles_p.get(li_tile), pr_surface_p))
            {
                lt_currtile = pal_tiles_p.get(li_tile);

                break;
            }
        }

        if (lt_currtile == null)
        {
            return null;
        }

        // calculate free space on the given surface
        int li_freeSpaceLeft = (pr_surface_p.width - lt_currtile.getSize().width) / 2;
        int li_freeSpaceRight = (pr_surface_p.width - lt_currtile.getSize().width)
            - li_freeSpaceLeft;

        // placement location is relative to the top left corner of the page so
        // add the part of the page that is used up by the pr_surface
        container_p.setTilePlacement(lt_currtile,
            new PlacementLocation(pi_page, new Point(li_freeSpaceLeft
                + pr_surface_p.x, pr_surface_p.y)));

        // The tile is removed only after its placement is set, so later fit checks skip it.
        pal_tiles_p.remove(lt_currtile);

        // update position coordinates as will be recording the areas down from
        // the new coordinates
        int li_space = container_p.getHorizontalSpaceBetweenTiles();

        // The left strip loses one horizontal gap so the right-justified neighbours keep a space
        // from the centered tile. Its height is limited to the centered tile's height, so side
        // tiles stay within that row.
        Rectangle lr_freeLeft = new Rectangle(pr_surface_p.x, pr_surface_p.y,
            li_freeSpaceLeft - li_space,
            lt_currtile.getSize().height);
        // free space x should also take into account the space on the left of
        // centered tile
        Rectangle lr_freeRight = new Rectangle(pr_surface_p.x
            + li_freeSpaceLeft + lt_currtile.getSize().width + li_space,
            pr_surface_p.y, li_freeSpaceRight - li_space,
            lt_currtile.getSize().height);

        // The true flag right-justifies tiles against the centered tile.
        ArrayList<Point> lal_fixedOnLeft = put(container_p, pi_page, pal_tiles_p, lr_freeLeft, true);
        // place tiles on the left of the first tile
        while (lal_fixedOnLeft != null && lal_fixedOnLeft.size() != 0)
        {
            Rectangle[] lar_rects = getAllRectangles(container_p, lal_fixedOnLeft, lr_freeLeft, true, true);            
            for (int li_rect = 0; li_rect < lar_rects.length; li_rect++)
            {
                lal_fixedOnLeft = put(container_p, pi_page, pal_tiles_p, lar_rects[li_rect], true);
                if (lal_fixedOnLeft != null)
                {
                    break;
                }
            }
        }
        
        // place tiles on the right of the first tile
        ArrayList<Point> lal_fixedOnRight = put(container_p, pi_page, pal_tiles_p, lr_freeRight, false);
        while (lal_fixedOnRight != null && lal_fixedOnRight.size() != 0)
        {
            Rectangle[] lar_rects = getAllRectangles(container_p, lal_fixedOnRight, lr_freeRight, false, true);            
            for (int li_rect = 0; li_rect < lar_rects.length; li_rect++)
            {
                lal_fixedOnRight = put(container_p, pi_page, pal_tiles_p, lar_rects[li_rect], false);
                if (lal_fixedOnRight != null)
                {
                    break;
                }
            }
        }
        
        // The corner below the centered row is always returned, even when nothing fitted on the
        // right.
        if (lal_fixedOnRight == null)
        {
            lal_fixedOnRight = new ArrayList<Point>();
        }
        
        // bottom left corner of the row of the centered tile
        lal_fixedOnRight.add(new Point(pr_surface_p.x, pr_surface_p.y + lt_currtile.getSize().height));
        return lal_fixedOnRight;
    }

    /**
     * Recursively fills a strip beside a placed tile with the first tile that fits. With the
     * justify flag set, the tile is aligned to the strip's right edge and filling moves leftwards;
     * otherwise it is aligned to the left edge and moves rightwards. Returns the corners below the
     * tiles placed, or null if none fit.
     */
    private ArrayList<Point> put(IPlacementContainer container_p, int pi_page, ArrayList<IPlacementTile> pal_tiles_p, Rectangle pr_surface_p, boolean pb_justify_p)
    {
        ArrayList<Point> lal_fixed = null;
        IPlacementTile lt_currtile = null;
        // check if next tile in order fits in the available area
        for (int li_tile = 0; li_tile < pal_tiles_p.size(); li_tile++)
        {
            if (doesFit(pal_tiles_p.get(li_tile), pr_surface_p))
            {
                lt_currtile = pal_tiles_p.get(li_tile);

                break;
            }
        }

        if (lt_currtile == null)
        {
            return null;
        }

        if (pb_justify_p)
        {
            // right justify tiles that are on the left of the first tile
            Point lp_location = new Point(pr_surface_p.x + pr_surface_p.width - lt_currtile.getSize().width, pr_surface_p.y);                        
            container_p.setTilePlacement(lt_currtile,
                new PlacementLocation(pi_page, lp_location));
        }
        else
        {
            // left justify tiles on the right of the first tile
            container_p.setTilePlacement(lt_currtile,
                new PlacementLocation(pi_page, pr_surface_p.getLocation()));            
        }
        pal_tiles_p.remove(lt_currtile);

        // update position coordinates as will be recording the areas down from
        // the new coordinates
        Rectangle lr_adjusted = getAdjustedBounds(lt_currtile.getSize(), pr_surface_p);
        // The remaining width, minus one gap, becomes the strip for the next tile in the same row.
        Rectangle lr_innerRect = getInnerBounds(container_p, lt_currtile.getSize(), lr_adjusted, pb_justify_p);

        lal_fixed = put(container_p, pi_page, pal_tiles_p, lr_innerRect, pb_justify_p);
        // place tiles next to the placed tile
        while (lal_fixed != null && lal_fixed.size() != 0)
        {
            Rectangle[] lar_rects;
            if (pb_justify_p)
            {
                // reduce width of rectangle to include space for the newly
                // placed justified tile
                Rectangle lr_rect = new Rectangle(lr_adjusted);
                // In the right-justified case the rows under this tile exclude the column it
                // occupies on the right.
                lr_rect.width = lr_adjusted.width - lt_currtile.getSize().width;
                lar_rects = getAllRectangles(container_p, lal_fixed, lr_rect, pb_justify_p, false);                
            }
            else
            {
                lar_rects = getAllRectangles(container_p, lal_fixed, lr_adjusted, pb_justify_p, false);                
            }
            for (int li_rect = 0; li_rect < lar_rects.length; li_rect++)
            {
                lal_fixed = put(container_p, pi_page, pal_tiles_p, lar_rects[li_rect], pb_justify_p);
                if (lal_fixed != null)
                {
                    break;
                }
            }
        }
        if (lal_fixed == null)
        {
            lal_fixed = new ArrayList<Point>();
        }
        // The corner below this tile at the strip's left x is where a further row under it may
        // start.
        lal_fixed.add(new Point(lr_adjusted.x, lr_adjusted.y + lt_currtile.getSize().height));
        return lal_fixed;
    }

    /**
     * before putting tiles in places make sure to reset all placement coordinates
     */
    private void invalidateAll(IPlacementContainer container_p,
        ArrayList<IPlacementTile> pal_tiles_p)
    {
        // set previous placement to -1
        PlacementLocation lpl_loc = new PlacementLocation( -1,
            new Point(0, 0));

        for (IPlacementTile lt_tile : pal_tiles_p)
        {
            container_p.setTilePlacement(lt_tile, lpl_loc);
        }        
    }

    /**
     * returns true if current tile fits in the given free space
     */
    private boolean doesFit(IPlacementTile pt_tile_p,
        Rectangle pr_freeSpace_p)
    {
        // tile does not fit in the free space
        if ( pr_freeSpace_p.getWidth() < pt_tile_p.getSize().getWidth() || 
             pr_freeSpace_p.getHeight() < pt_tile_p.getSize().getHeight())
        {
        	return false;
        }

        return true;
    }

    /**
     * get dimensions of inner rectangle (free space for retiling) from the outer rectangle
     */
    private Rectangle getInnerBounds(IPlacementContainer container_p,
        Dimension pds_curtileSize_p, Rectangle pr_surface_p, boolean pb_justify_p)
    {
        // For right-justified strips the inner strip keeps the same x, because the tile sits at
        // the right end. Otherwise it starts after the tile and one gap. In both cases the width
        // shrinks by the tile width plus one gap, e.g. width 200, tile 50 and gap 10 give 140.
        int li_space = container_p.getHorizontalSpaceBetweenTiles();

        int li_x = 0;
        if (pb_justify_p)
        {
            li_x = pr_surface_p.x;            
        }
        else
        {
            li_x = pr_surface_p.x + pds_curtileSize_p.width + li_space;
        }
        int li_y = pr_surface_p.y;
        int li_width = pr_surface_p.width - pds_curtileSize_p.width - li_space;
        int li_height = pds_curtileSize_p.height;

        return new Rectangle(li_x, li_y, li_width, li_height);
    }

    /**
     * return bounds adjusted to the size of the last added element
     */
    private Rectangle getAdjustedBounds(Dimension pds_curtileSize_p,
        Rectangle pr_bbox_p)
    {
        // adjust height only
        int li_x = pr_bbox_p.x;
        int li_y = pr_bbox_p.y;
        int li_width = pr_bbox_p.width;
        // The height is never increased beyond the surface, only clipped to the tile.
        int li_height = Math.min( pds_curtileSize_p.height, pr_bbox_p.height);

        return new Rectangle(li_x, li_y, li_width, li_height);
    }

    /**
     * Builds one rectangle per corner, starting one vertical gap below that corner and reaching to
     * the right and bottom edges of the current rectangle. The width or height can come out as
     * zero or negative, and such a rectangle then fits no tile. One horizontal gap is subtracted
     * only for right-justified rows that are not the first level.
     */
    private Rectangle[] getAllRectangles(IPlacementContainer container_p, ArrayList<Point> lal_corners, Rectangle pr_currRect_p, boolean pb_justify_p, boolean first)
    {
        Rectangle[] lar_rects = new Rectangle[lal_corners.size()];        
        int li_space = container_p.getHorizontalSpaceBetweenTiles();
        for (int li_rect = 0; li_rect < lal_corners.size(); li_rect++)
        {
            // get position
            int li_xNewY = (int) lal_corners.get(li_rect).getX();
            int li_yNewY = (int) lal_corners.get(li_rect).getY() + container_p.getVerticalSpaceBetweenTiles();
    
            int li_width;
            if (pb_justify_p && !first)
            {
                li_width = (int) (pr_currRect_p.getWidth() - (li_xNewY - pr_currRect_p.getX()) - li_space);
            }
            else
            {
                li_width = (int) (pr_currRect_p.getWidth() - (li_xNewY - pr_currRect_p.getX()));
            }
            int li_height = (int) (pr_currRect_p.getHeight() - (li_yNewY - pr_currRect_p.getY()));

            lar_rects[li_rect] = new Rectangle(li_xNewY, li_yNewY, li_width, li_height);
        }
        return lar_rects;
    }

    private Rectangle getLargestArea(IPlacementContainer container_p,
        int pi_page_p, Rectangle pr_surface_p, Dimension pds_tile_p)
    {
        // When no surface is given, the page's first placement area is used.
        Rectangle lr_height = (pr_surface_p != null)? pr_surface_p : container_p.getPlacementArea(pi_page_p).get(0);
        ArrayList<Rectangle> ll_currFreeSurface =  getAllRectangles(container_p, pi_page_p, lr_height);                    
        // Descending order puts the largest free area first.
        Collections.sort(ll_currFreeSurface, 
            new RectangleSizeRatioComparator(pds_tile_p, true));        

        if (ll_currFreeSurface.size() > 0)
        {
            return ll_currFreeSurface.get(0);
        }

        return null;
    }
    /**
     * for the given page get the rectangles that contain the biggest possible
     * free space
     */
    private ArrayList<Rectangle> getAllRectangles(IPlacementContainer container_p,
        int pi_page_p, Rectangle pr_surface_p)
    {
    	Rectangle lr_height = (pr_surface_p != null)? pr_surface_p : container_p.getPlacementArea(pi_page_p).get(0);
        // get the tiles already positioned on the page
    	ArrayList<IPlacementTile> lal_existing = container_p.getAllPlacementTiles(pi_page_p);
    	ArrayList<Rectangle> lal_rectangles = new ArrayList<Rectangle>();
    	
    	// Only the first tile already on the page splits the area. Tiles found inside each split
    	// region are handled recursively by getRects.
    	if (lal_existing.size() > 0)
    	{
	    	IPlacementTile lr_first = lal_existing.get(0);
	    	
	    	// get free space when first element is added
	    	lal_rectangles = getRects(container_p, pi_page_p, lr_height, 
	    			   			      new Rectangle(lr_first.getPlacement().getLocation(), lr_first.getSize()));
    	}
    	else
    	{
    		lal_rectangles.add(lr_height);
    	}
    	return lal_rectangles;
    }
    
    /**
     * Splits the surface into top, left, right and bottom regions around the given tile. Top and
     * bottom span the full surface width, while left and right span its full height, so the
     * regions overlap at the corners. A region is kept only if it is strictly larger than the
     * minimum area in both dimensions. If it intersects a placed tile, it is split again around
     * the first such tile.
     */
    private ArrayList<Rectangle> getRects(IPlacementContainer container_p, int pi_page_p, Rectangle pr_surface_p, 
    		Rectangle pr_first_p)
    {
		ArrayList<Rectangle> lal_rectangles = new ArrayList<Rectangle>();
    	
    	if (pr_first_p == null)
		{
			lal_rectangles.add(pr_surface_p);
			return lal_rectangles;
		}
		
		// area above the first tile
		Rectangle lr_top = new Rectangle(pr_surface_p.x, pr_surface_p.y,
										 pr_surface_p.width, 
										 (int)
										 (pr_first_p.y - pr_surface_p.y));        
		if (lr_top.width > MIN_PLACEMENT_AREA.width &&
		    lr_top.height > MIN_PLACEMENT_AREA.height)
		{
			// split the area further around the first tile found in it
			if (isChildInRectangle(container_p, pi_page_p, null, lr_top))
			{
				// This can be null when a placed tile lacks a placement, and the region is then
				// dropped.
				IPlacementTile[] lr_children = getChildrenInRectangle(container_p, pi_page_p, lr_top);
				if (lr_children != null && lr_children.length > 0)
				{
					lal_rectangles.addAll(getRects(container_p, pi_page_p, lr_top, getArea(lr_children[0])));
				}			
			}
			else
			{
				lal_rectangles.add(lr_top);
			}
		} 
			
		// area on the left of the first tile
		Rectangle lr_left = new Rectangle(pr_surface_p.x, pr_surface_p.y,
			 							(int)
										(pr_first_p.x - pr_surface_p.x), 
										pr_surface_p.height);        
		if (lr_left.width > MIN_PLACEMENT_AREA.width &&
			lr_left.height > MIN_PLACEMENT_AREA.height)
		{
			// split the area further around the first tile found in it
			if (isChildInRectangle(container_p, pi_page_p, null, lr_left))
			{
				IPlacementTile[] lr_children = getChildrenInRectangle(container_p, pi_page_p, lr_left);
				if (lr_children != null && lr_children.length > 0)
				{
					lal_rectangles.addAll(getRects(container_p, pi_page_p, lr_left, getArea(lr_children[0])));
				}			
			}
			else
			{
				lal_rectangles.add(lr_left);
			}
		} 
		
		// area on the right of the first tile
		Rectangle lr_right = new Rectangle((int)
				(pr_first_p.x + pr_first_p.width), pr_surface_p.y,
				(int)
 				(pr_surface_p.x + pr_surface_p.width - pr_first_p.x - pr_first_p.width), 
				pr_surface_p.height);        

		if (lr_right.width > MIN_PLACEMENT_AREA.width &&
			lr_right.height > MIN_PLACEMENT_AREA.height)
		{
			// split the area further around the first tile found in it
			if (isChildInRectangle(container_p, pi_page_p, null, lr_right))
			{
				IPlacementTile[] lr_children = getChildrenInRectangle(container_p, pi_page_p, lr_right);
				if (lr_children != null && lr_children.length > 0)
				{
					lal_rectangles.addAll(getRects(container_p, pi_page_p, lr_right, getArea(lr_children[0])));
				}			
			}
			else
			{
				lal_rectangles.add(lr_right);
			}
		}
		
		// area below the first tile
		Rectangle lr_bottom = new Rectangle(pr_surface_p.x, (int)
					(pr_first_p.y + pr_first_p.height),
					pr_surface_p.width, 
					(int)
					(pr_surface_p.y + pr_surface_p.height - pr_first_p.y - pr_first_p.height));        
		if (lr_bottom.width > MIN_PLACEMENT_AREA.width &&
			lr_bottom.height > MIN_PLACEMENT_AREA.height)
		{
			// split the area further around the first tile found in it
			if (isChildInRectangle(container_p, pi_page_p, null, lr_bottom))
			{
				IPlacementTile[] lr_children = getChildrenInRectangle(container_p, pi_page_p, lr_bottom);
				if (lr_children != null && lr_children.length > 0)
				{
					lal_rectangles.addAll(getRects(container_p, pi_page_p, lr_bottom, getArea(lr_children[0])));
				}			
			}
			else
			{
	        	lal_rectangles.add(lr_bottom);
			}
        } 
		
		return lal_rectangles;
    }
        
    /**
     * returns elements on/in given rectangle
     */
    private IPlacementTile[] getChildrenInRectangle(IPlacementContainer container_p, int pi_page_p, 
    		Rectangle pr_area_p)
    {
    	ArrayList<IPlacementTile> lal_children = container_p.getAllPlacementTiles(pi_page_p);
    	// Tiles are matched by bounding-box intersection, so a tile only partly inside the area
    	// still counts.
    	ArrayList<IPlacementTile> lal_res = new ArrayList<IPlacementTile>();
    	
    	Rectangle lr_bbox = new Rectangle();
		
		try
		{
			for (IPlacementTile lt_tile: lal_children)
			{
				lr_bbox.setLocation(lt_tile.getPlacement().getLocation());
				lr_bbox.setSize(lt_tile.getSize());
		    	if (lr_bbox.intersects(pr_area_p))
		    	{
		    		lal_res.add(lt_tile);    		
		    	}
			}
			
			 IPlacementTile[] lal_neighbors = new IPlacementTile[lal_res.size()];
			 for (int li_temp = 0; li_temp< lal_neighbors.length; li_temp++)
			 {
			 	lal_neighbors[li_temp] = lal_res.get(li_temp);
			 }
			              
			 return lal_neighbors;
		}
		catch(NullPointerException npe)
		{
		}
		// A null placement or size on any tile makes the whole lookup return null instead of a
		// partial list.
		return null;
    }
    
	/**
	 * return true when a child is in rectangle except the given child
	 */
	private boolean isChildInRectangle(IPlacementContainer container_p, int pi_page_p, IPlacementTile pt_tile_p,
			   									  Rectangle pr_area_p)
	{
	    ArrayList<IPlacementTile> lal_children = container_p.getAllPlacementTiles(pi_page_p);
	    for (IPlacementTile lt_tile: lal_children)
	    {
	    	// the initial target (parent) is also in the list of neighbors
	    	if (lt_tile != pt_tile_p)
	    	{
			Rectangle lr_bbox = new Rectangle(lt_tile.getPlacement().getLocation(), lt_tile.getSize());    		
	    		if (lr_bbox.intersects(pr_area_p))
	    		{
	    			return true;
	    		}
	    	}
	    }
	    return false;
	}    
    /**
     * sort tiles for positioning by height and then width.
     * larger tiles go first.
     */
    protected ArrayList<IPlacementTile> sortTiles(ArrayList<IPlacementTile> pal_tiles_p)
    {
        ArrayList<IPlacementTile> lal_sorted = new ArrayList<IPlacementTile>();
        for (IPlacementTile lt_tile : pal_tiles_p)
        {
            lal_sorted.add(lt_tile);
        }
        Collections.sort(lal_sorted, new TileComparator());                      
            
        return lal_sorted;
    }
    
    private Rectangle getArea(IPlacementTile pt_child_p)
    {
    	return new Rectangle(pt_child_p.getPlacement().getLocation(),
			   				 pt_child_p.getSize());
    }

    @SuppressWarnings("unchecked")
    public static class RectangleSizeRatioComparator 
    	implements Comparator<Rectangle> 
    {
        /**
         * An aspect ratio of zero, which happens when no dimension is given, turns off ratio fitting,
         * so plain areas are compared.
         */
        double aspectRatio;
        boolean descending = true;

        /**
         * A dimension with height 0 gives an infinite or NaN ratio.
         */
        public RectangleSizeRatioComparator(Dimension pds_aspectRatio_p, boolean pb_descending_p)
        {
        	if (pds_aspectRatio_p != null)
        	{
         	   aspectRatio = (double) pds_aspectRatio_p.width/ (double) pds_aspectRatio_p.height;                
        	}
        	else
        	{
        		aspectRatio = 0;
        	}
    	
            descending = pb_descending_p;
        }
    
        @Override
        public int compare(Rectangle first_p, Rectangle second_p)
        {
        	Rectangle lr_first = null;
        	Rectangle lr_second = null;
    	
        	// Each rectangle is first shrunk to the largest inner box with the tile's aspect ratio, so
        	// areas are compared by how much of the tile shape they can hold.
        	if (aspectRatio > 0)
        	{
            	lr_first = adjustedRect(first_p);
            	lr_second = adjustedRect(second_p);
        	}
        	else
        	{
        		lr_first = new Rectangle(first_p);
        		lr_second = new Rectangle(second_p);
        	}
    	
            // The areas are multiplied in double to avoid int overflow on large rectangles.
            double first = (double) lr_first.width * lr_first.height;
            double second = (double) lr_second.width * lr_second.height;
        
            if (first > second)
            {
                if (descending)
                {
                    return -1;
                }
                else
                {
                    return 1;
                }
            }
            else if (first < second)
            {
                if (descending)
                {
                    return 1;
                }
                else
                {
                    return -1;
                }
            }
            else
            {
                return 0;
            }
        }
    
        /**
         * Keeps whichever side limits the fit and derives the other from the ratio. For example,
         * 100x100 with a ratio of 2 becomes 100x50.
         */
        public Rectangle adjustedRect(Rectangle pr_original_p)
        {
            Rectangle lr_result = new Rectangle(pr_original_p);
        
            if (lr_result.width < lr_result.height * aspectRatio)
            {
                lr_result.height = (int) (lr_result.width / aspectRatio);
            }
            else
            {
                lr_result.width = (int) (lr_result.height * aspectRatio);                
            }

            return lr_result;
        }
    }

    @SuppressWarnings("unchecked")
    public static class TileComparator 
        implements Comparator<IPlacementTile>
    {
        /**
         * compare two tiles s.t. the one with highest size is first in list
         */
        @Override
        public int compare(IPlacementTile rt_p, IPlacementTile lt_p)
        {
            int result = 0;
        
            // compare the sizes first
            if (
              (result = compareHeight(rt_p, lt_p)) == 0)
            {
                result = compareWidth(rt_p, lt_p);
            }

            // Only the sign of the difference is kept, inverted, so the order is descending.
            if (result == 0)
            {
                result = 0;
            }
            else if (result < 0)
            {
                result = 1;
            }
            else if (result > 0)
            {
                result = -1;
            }

            return result;
        }
    
        /**
         * difference of the tile heights
         */
        protected int compareHeight(IPlacementTile rt_p,
            IPlacementTile lt_p)
        {
            return (((int) rt_p.getSize().getHeight()) -
                    ((int) lt_p.getSize().getHeight()));
        }

        /**
         * difference of the tile widths
         */
        protected int compareWidth(IPlacementTile rt_p,
            IPlacementTile lt_p)
        {
            return (((int) rt_p.getSize().getWidth()) -
                    ((int) lt_p.getSize().getWidth()));
        }    
    }
}
