package onyx.core.placement.bestfit;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BestFit {
    private Skyline skyline;
    private ArrayList<IBestFitPlaceable> original;
    private ArrayList<IBestFitPlaceable> tiles;
    private ArrayList<IBestFitPlaceable> placedTiles;
    private Dimension containerSize;
    private SORT_TYPE sortType;
    private Skyline.POLICY policy;
    private boolean rotate;
    private ArrayList<IBestFitPlaceable> rotateTried = new ArrayList<IBestFitPlaceable>();

    /**
     * Initializes BestFit for given dimensions of the board
     * @param containerSize - The size of the board used to work out when pieces are out of bounds
     */
    public BestFit(final Dimension containerSize, final boolean rotate) {
        this.containerSize = containerSize;
        // The skyline has one column per unit of container width, so every placed width must fit
        // within containerSize.width.
        this.skyline = new Skyline(containerSize.width);
        this.tiles = new ArrayList<IBestFitPlaceable>();
        this.placedTiles = new ArrayList<IBestFitPlaceable>();
        this.rotate = rotate;
    }

    /**
     * Loads the BestFit algorithm with a list of objects to place on the board
     * @param list - Onyx Garments to place on the board
     */
    public void load(final ArrayList<IBestFitPlaceable> list) {
        // The list is copied, so later changes to the caller's list do not affect the input; the
        // elements themselves are shared.
        original = new ArrayList<IBestFitPlaceable>(list);
    }
    
    /**
     * Iterates over every possible combination of sorting type and 
     * placement algorithm and finds the most efficient
     * @return a list of all the Onyx Garments on the board with their new locations in the module
     */
    public ArrayList<IBestFitPlaceable> start() {
    	ArrayList<IBestFitPlaceable> solution = new ArrayList<IBestFitPlaceable>();
        int minHeight = Integer.MAX_VALUE;
        
        // A single item skips the search and is placed once with LEFTMOST and width ordering,
        // since every combination would give the same height.
        if (original.size() == 1) {
            policy = Skyline.POLICY.LEFTMOST;
            sortType = SORT_TYPE.BY_WIDTH;
            tiles.add(original.get(0));
            
            if (rotate) {
	            rotateLandscape();
	        }
            
	        placeRectangleList();
	        
	        placedTiles.get(0).setBestPlacement();
	        solution.add(placedTiles.get(0));
        }
        else {
	        // Every sort type is tried with every policy, so 3 x 3 = 9 full placements are run and
	        // the lowest wins.
	        for (SORT_TYPE type : SORT_TYPE.values()) {
	        	sortType = type;
	        	
	            for (Skyline.POLICY placement : Skyline.POLICY.values()) {
	                policy = placement;
	                
	                //reset our variables for another sort
	                tiles.clear();
	                placedTiles.clear();
	                rotateTried.clear();
	                // A fresh skyline is needed because rollBack history and heights from the
	                // previous combination must not leak into this one.
	                skyline = new Skyline(containerSize.width);
	                	                
	                for (IBestFitPlaceable t : original) {
	                    tiles.add(t);
	                }                
	                
	                if (rotate) {
	                	rotateLandscape();
	                }
	                
			        // Rotation happens before sorting so the sort sees each tile's landscape
			        // dimensions.
			        sortList(type);
			        
			        int placementHeight = placeRectangleList();			        
			        if (rotate) {
			        	placementHeight = optimize();
			        }
			                
			        // A strict comparison keeps the first combination that reaches a given height,
			        // in enum order.
			        if (placementHeight < minHeight) {
			        	minHeight = placementHeight;                
		                
		                // The winning positions are saved on each tile before later combinations
		                // move the same objects again.
		                for (IBestFitPlaceable t : placedTiles) {
		                    t.setBestPlacement();
		                }
		                
		                solution = new ArrayList<IBestFitPlaceable>(placedTiles);
	                }
	            }
	        }
        }
        // Tiles are shared across all combinations, so each one is reset to the saved best
        // placement before returning.
        for (IBestFitPlaceable t : solution) {
            t.useBestPlacement();
        }
        
        return solution;
    }
    
    /**
     * Let's the end of the module for rotatable shirts by testing to see if their rotation
     * can decrease the total length of the board by moving a shirt to the top and seeing if 
     * it can move it landscape
     * @return the height of the longest shirt on the board
     */
    private int optimize() {
        IBestFitPlaceable shirt;
        // Only the topmost tile is considered, and only while it is rotatable and rotating it does
        // not make it narrower.
        while ((shirt = findHighestRectangle()) != null && shirt.isRotatable() && !rotateTried.contains(shirt)
        		&& shirt.rotatedWidth() >= shirt.width()) {
            int beforeOptimize = getHeight(placedTiles);
            
            skyline.removeRectangle(new Rectangle(shirt.getLocation(), shirt.dimensions()));
            placedTiles.remove(shirt);
            tiles.add(shirt);
            shirt.tryRotate(containerSize.width);
            // Marking the tile as tried stops the loop from picking the same tile forever; the mark
            // lasts for this combination only, since the tiles are shared by all combinations.
            rotateTried.add(shirt);	//don't try to rotate the shirt again
            
            // If re-placing the rotated tile makes the board taller than before the removal, the
            // skyline is rolled back to just after the removal and the tile is rotated back and
            // placed again.
            if (placeRectangleList() > beforeOptimize) {
            	skyline.rollBack();
            	placedTiles.remove(shirt);
            	tiles.add(shirt);
            	shirt.tryRotate(containerSize.width);
            	placeRectangleList();
            	break;
            }
        }
        return getHeight(placedTiles);
    }

    /**
     * Uses the BestFit algorithm to place all Onyx Garment on the board
     * @return the height of the longest shirt in the board
     */
    private int placeRectangleList() { 
        // This loop ends only when every tile is placed; a gap that no tile fits is raised until
        // it merges with a neighbour and becomes wider.
        while (!tiles.isEmpty()) {
            //find the lowest point in the skyline
            int lowestIndex = skyline.findLowestGap();
            IBestFitPlaceable bestFit;

            //find the best shirt for our lowest gap
            switch (sortType) {
            case BY_AREA:
                bestFit = findBestFitArea(skyline.getAvailableWidth(lowestIndex));
                break;
            default:
                bestFit = findBestFit(skyline.getAvailableWidth(lowestIndex));
                break;
            }              	
            
            if (bestFit != null) {
                placeRectangle(bestFit, lowestIndex);
            }
            else {
                skyline.raiseGap(lowestIndex);
            }
        }
        
        // An empty board has height 0.
        if (findHighestRectangle() == null) {
            return 0;
        }
        
        return findHighestRectangle().getPlacementHeight();
    }
    
    /**
     * Returns the most top Onyx Garment on the board
     * @return the most top Onyx Garment
     */
    private IBestFitPlaceable findHighestRectangle() {
        if (placedTiles.size() == 0) {
            return null;
        }

        IBestFitPlaceable maxHeightRect = placedTiles.get(0);
        for (IBestFitPlaceable rect : placedTiles) {
            if (rect.getPlacementHeight() > maxHeightRect.getPlacementHeight()) {
                maxHeightRect = rect;
            }
        }
        
        return maxHeightRect;
    }
    
    /**
     * Sorts the available list of Onyx Garments left the be placed using a sorting type
     * @param type - a sorting type to base the sort upon
     */
    private void sortList(final SORT_TYPE type) {
        Collections.sort(this.tiles, new Sort(type));
    }
    
    /**
     * Rotates all shirts in the list to landscape 
     * so the BestFit can use it most effectively
     */
    private void rotateLandscape() {
        for (IBestFitPlaceable sh : tiles) {
            // Only tiles whose rotated width is larger are rotated, so each tile lies with its
            // wider side along the board.
            if (sh.rotatedWidth() > sh.width()) {
                sh.tryRotate(containerSize.width);
            }
        }
    }
    
    /**
     * Finds an IBestFitPlaceable with the most similar length to the space in the gap
     * @param gapWidth - how much space we have to work with
     * @return an IBestFitPlaceable with a similar length that attempts to minimize the waste
     */
    private IBestFitPlaceable findBestFit(final int gapWidth) {
        IBestFitPlaceable takeSmallerSide = null;
        for (IBestFitPlaceable sh : tiles) {
            // An exact width match is returned at once, before any rotated candidate.
            if (sh.width() == gapWidth) {
                return sh;
            }
            else if (sh.width() > gapWidth) {
            	if (rotate && sh.isRotatable() && !rotateTried.contains(sh)) {
	                if (sh.rotatedWidth() == gapWidth) {
	                	if (sh.tryRotate(gapWidth)) {
	                		return sh;
	                	}
	                }
	                else if (sh.rotatedWidth() < gapWidth) {
	                    // Among tiles that only fit when rotated, the one with the greatest height
	                    // is kept as the fallback.
	                    if (takeSmallerSide == null || sh.height() > takeSmallerSide.height()) {
	                        takeSmallerSide = sh;
	                    }
	                }
            	}
            }
            else if (takeSmallerSide == null) {
            	return sh;
            }
            else if (takeSmallerSide.rotatedWidth() > sh.width()) {
            	if (takeSmallerSide.tryRotate(gapWidth)) {
            		return takeSmallerSide;
            	}
            	continue;
            }
            else {
            	return sh;
            }
        }
        if (takeSmallerSide != null) {
        	if (takeSmallerSide.tryRotate(gapWidth)) {
        		return takeSmallerSide;
        	}
        }
        
        return null;
    }
    
    /**
     * Finds an IBestFitPlaceable with a close length and an above average area to that of the space in the gap
     * @param gapWidth - how much space we have to place the Onyx Garment
     * @return an IBestFitPlaceable with a close length and an above average area
     */
    private IBestFitPlaceable findBestFitArea(final int gapWidth) {
        // Same search as findBestFit, but candidates are ranked by area instead of width.
        IBestFitPlaceable takeSmallerSide = null;
        IBestFitPlaceable area = null;
        for (IBestFitPlaceable sh : tiles) {
            if (sh.width() == gapWidth) {
                return sh;
            }
            else if (sh.width() > gapWidth) {
            	if (rotate && sh.isRotatable() && !rotateTried.contains(sh)) {
	                if (sh.rotatedWidth() == gapWidth) {
	                	if (sh.tryRotate(gapWidth)) {
	                		return sh;
	                	}
	                }
	                else if (sh.rotatedWidth() < gapWidth) {
	                    if (takeSmallerSide == null || sh.area() > takeSmallerSide.area()) {
	                        takeSmallerSide = sh;
	                    }
	                }
            	}
	            }
            else if ((takeSmallerSide == null || takeSmallerSide.area() <= sh.area()) &&
                     (area == null || sh.area() > area.area())) {
                area = sh;
            }
        }

        if (area != null) { // a shirt narrower than the gap was found
            if (takeSmallerSide != null && takeSmallerSide.area() > area.area()) {
                // the rotatable shirt covers more area, so rotate it into the gap and take that
            	if (takeSmallerSide.tryRotate(gapWidth)) {
            		return takeSmallerSide;
            	}
            }
            return area;
        }

        if (takeSmallerSide != null) {
        	if (takeSmallerSide.tryRotate(gapWidth)) {
        		return takeSmallerSide;
        	}
        }
        return null;
    }

    /**
     * Places an Onyx Garment on the board at the given gap index
     * @param shirt - the Onyx garment we wish to place
     * @param gapIndex - the gap index we wish to place the Onyx Shirt
     */
    private void placeRectangle(final IBestFitPlaceable shirt, final int gapIndex) {

        shirt.setLocation(skyline.addRectangle(gapIndex, shirt.dimensions(), policy));
        // A tile is removed from the pending list only after it is recorded as placed.
        if (placedTiles.add(shirt)) {
            tiles.remove(shirt);
        }
    }
    
    /**
     * Returns the height of the tallest shirt in the list
     * @param shirts - the list of shirts wish to work out the tallest shirt from
     * @return the height of the highest shirt
     */
    public static int getHeight(final ArrayList<IBestFitPlaceable> shirts) {
    	// An empty list gives 0.
    	int max = 0;

        for (IBestFitPlaceable shirt : shirts) {
            if (shirt.getPlacementHeight() > max) {
                max = shirt.getPlacementHeight();
            }
        }
        return max;
    }
    /**
     * Types of sorts that can be performed on the list and 
     * which should be tried by the BestFit algorithm 
     */
    public enum SORT_TYPE {
        BY_WIDTH, BY_HEIGHT, BY_AREA
    }

    static class Sort implements Comparator<IBestFitPlaceable> {
        private SORT_TYPE type;

        public Sort(final SORT_TYPE type) {
            this.type = type;
        }

        @Override
        public int compare(final IBestFitPlaceable p1, final IBestFitPlaceable p2) {
            switch (type) {
            case BY_HEIGHT:
                return Integer.valueOf(p1.height()).compareTo(p2.height());
            case BY_WIDTH:
                return Integer.valueOf(p1.width()).compareTo(p2.width());
            default:
                return Integer.valueOf(p1.area()).compareTo(p2.area());
            }
        }
    }
}
