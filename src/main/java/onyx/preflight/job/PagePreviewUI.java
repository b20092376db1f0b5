package onyx.preflight.job;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import onyx.core.page.IPageTile;
import onyx.core.page.SelectionEventMessage;
import onyx.core.placement.Grid;
import onyx.core.placement.PlacementLocation;
import onyx.core.source.ISourceTile;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.Resolution;
import onyx.printer.PageType;

/**
 * Composite user interface component made of individual pages which in turn hold 
 * the proxy components of the page tiles.  
 *
 * This composite component is used to preview the printable area and positioned drawable objects.  
 *
 * This class depends heavily on the PageManager for management of its data.  
 */
public class PagePreviewUI extends JLayeredPane implements ISubscriber, IVisualProxy {
	 
	private static final long serialVersionUID = -1646549707209000605L;
	private Dimension	uiPageSize;			// UI Page size based upon the screen resolution
	private int 		pageSpace;			// Space in between pages in pixels
	private Dimension 	pageLayoutGrid;		// # of page x # of pages grid
	private Dimension 	pageLayoutSize;		// Actual size of the component
	private Resolution 	res;			// Screen resolution
	private PageManager	pageManager;		// The PageManager
	private Grid		grid;				// Grid/Snap to grid feature data.
	private Color		deviceMarginColor = Customizer.getInstance().getColor("device_margin_color");	// The color of the device margins
	/**
	 * Constructor
	 * @param pageManager	The driving page manager
	 */
	public PagePreviewUI(PageManager pageManager) {
		this.pageManager        = pageManager;
		this.setOpaque(false);
		this.uiPageSize 	    = new Dimension(0,0);
		this.pageSpace          = 5;
		this.pageLayoutGrid 	= new Dimension(1,1);
		this.grid				= new Grid();
		
		// Subscribe to messages
		Messenger.subscribe(this, SelectionEventMessage.MESSAGE_SELECTION_EVENT);
	}
	
	/**
	 * @see onyx.framework.ui.IVisualProxy#getComponent()
	 */
	public JComponent getComponent() {
		return this;
	}
	/**
	 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
	 */
	public void updateProxy(Object object) {
		// Get the resolution with the correct scale taking into consideration zoom
		res = Resolution.getScreenResolution().getScaledInstance(pageManager.getZoom(),pageManager.getZoom());
		
		/*
		 * Calculate the size of the individual pages, the grid and the entire PagePreviewUI
		 */
		Dimension paperSize = pageManager.getPrinterSettings().getPageSize().getPaperSize();
		// The minimum for roll size is 2 x paper width
		int minRollSizeInMM = 2 * paperSize.width;
		
		// Get the amount of white space to show when we reach max roll size.
		int MaxRollSizeWhiteSpace = paperSize.width;	// initial whitespace
		
		// Find out how many pages are needed to place all the jobs
		int numPages = 0;
		// The highest page index used by any source tile sets the page count. Unplaced tiles have
		// a negative page, so they never raise it.
		for (ISourceTile sourceTile: pageManager.getAllSourceTiles() ) {
			if ( sourceTile.getPlacement().getPage() > numPages ) {
				numPages = sourceTile.getPlacement().getPage();
			}
		}
		// Page indices are zero based, so the count is the highest index plus one. With no source
		// tiles this still gives one page.
		numPages += 1;
		
		// Create a page layout of 1 x 1 grid
		pageLayoutGrid = new Dimension(1,1);
				
		// Size of one page in pixels based on the paper size
		uiPageSize = new Dimension( res.mm2PixelsX( paperSize.width ), res.mm2PixelsY( paperSize.height ) );
		
		// Default width and height values.
		int width  = 1;		
		int height = 1; 	
		
		if ( pageManager.getPrinterSettings().getPageSize().getType() == PageType.INFINITE_ROLL ) {
			/*
			 * INFINITE_ROLL page size type
			 * 		pageLayoutGrid = 1 x 1
			 * 		pageLayoutSize = width x OutputSourceJob Bounding Box Height
			 */
			pageLayoutGrid.setSize(1,1);
			// PageLayoutSize ==> width
			width = (uiPageSize.width * pageLayoutGrid.width) + ((pageLayoutGrid.width -1) * pageSpace) ;
			
			// PageLayoutSize ==> height
			// Calculate height of page such that we only show all the used white space + some extra for margin.
			Rectangle boundingBox = pageManager.getPrintBoundingBox(0);
			// This is the bottom edge of the used area on page 0 in millimetres, measured from the
			// top of the roll.
			int heightSize = boundingBox.y + boundingBox.height;
			
			// Add MaxRollSizeWhiteSpace to the mix of things.
			if ( (heightSize + MaxRollSizeWhiteSpace) < (minRollSizeInMM) ) {
				// Set it to the minimum roll size
				heightSize = minRollSizeInMM;
			}else {
				// Add to the height the MaxRowSizeWhiteSpace amount
				heightSize = heightSize + MaxRollSizeWhiteSpace;
			}
	
			// Height ==> Convert to Pixels
			height = res.mm2PixelsY(heightSize);
			
		}else if ( pageManager.getPrinterSettings().getPageSize().getType() == PageType.ROLL ) {
			/*
			 * FINITE_ROLL page size type
			 * 		pageLayoutGrid = 1 x numPages
			 * 		pageLayoutSize = width x page heights of all but the last page + Min( PageSize.Height, OutputSourceJob Bounding Box Height )
			 */
			pageLayoutGrid.setSize(1,numPages);

			// PageLayoutSize ==> width
			width = (uiPageSize.width * pageLayoutGrid.width) + ((pageLayoutGrid.width -1) * pageSpace) ;
			
			// PageLayoutSize ==> height
			// Calculate height of page such that we only show all the used white space + some extra for margin.
			Rectangle boundingBox = pageManager.getPrintBoundingBox(numPages-1);
			// Only the last page is trimmed to its used height. Every earlier page keeps the full
			// paper height.
			int heightSize = boundingBox.y + boundingBox.height;
			
			// Add MaxRollSizeWhiteSpace to the mix of things.
			if ( (heightSize + MaxRollSizeWhiteSpace) < (minRollSizeInMM) ) {
				// Set it to the minimum roll size
				heightSize = minRollSizeInMM;
			}else {
				// Add to the height the MaxRowSizeWhiteSpace amount
				heightSize = heightSize + MaxRollSizeWhiteSpace;
			}
			
			// Limit the height to the paper height
			if ( heightSize > paperSize.height ) { heightSize = paperSize.height; }

			// Height ==> Convert to Pixels
			height = uiPageSize.height * (pageLayoutGrid.height-1) + res.mm2PixelsY(heightSize) + ((pageLayoutGrid.height -1) * pageSpace) ;
		}else {
			/*
			 * SHEET page size type
			 * 		pageLayoutGrid = 1 x (numPages + 1)
			 * 		pageLayoutSize = width x height * (numPages + 1)
			 */
			// Make room for an extra page
			pageLayoutGrid.setSize(1,numPages+1);

			width = (uiPageSize.width * pageLayoutGrid.width) + ((pageLayoutGrid.width -1) * pageSpace) ;
			height = (uiPageSize.height * pageLayoutGrid.height) + ((pageLayoutGrid.height -1) * pageSpace) ;
		}
		
		// Set the actual layout size
		pageLayoutSize = new Dimension(width,height);
		
		// Set the size of the UI
		this.setPreferredSize(pageLayoutSize);
		// Fixing the minimum, maximum and current size to the same value keeps a layout manager
		// from resizing the preview away from the computed page layout.
		this.setMinimumSize(pageLayoutSize);
		this.setMaximumSize(pageLayoutSize);
		this.setSize(pageLayoutSize);

		/*
		 * Tile UI representation
		 */
		// Remove all the components 
		this.removeAll();
		
		// Now lets paint the jobs
		// We need to do this in 2 passes. 1) to paint non-overlapping tiles first, 2) then the overlapping tiles per z-order
		
		// Private HashTable to store the z-order along with the ProxyComponent for overlapping tiles
		LinkedList<IPageTile> pageTiles = new LinkedList<IPageTile>(pageManager.getAllPageTiles());
		
		// Overlapping source tiles are collected here first, then added in sorted order once the
		// loop ends.
		ArrayList<Integer> zOrderList = new ArrayList<Integer>();
		HashMap<Integer, JComponent> zOrderComponents = new HashMap<Integer, JComponent>();
		
		// Iterate through the pageTiles
		Iterator itr = pageTiles.iterator();
		while(itr.hasNext()) {
			IPageTile pageTile = (IPageTile) itr.next();
			PlacementLocation placement = pageTile.getPlacement();
			
			// Setup some variables
			int startX         = 0; // starting X coordinate for the given page
			int startY         = 0; // starting Y coordinate for the given page
			int currentPageIdx = 0; // The current page # 
			
			// Iterate through each page counting each page as we go along until we hit the page desired.
			for ( int row = 0; row < this.pageLayoutGrid.height; row++) {
				for ( int col = 0; col < this.pageLayoutGrid.width; col++) {
					// Found our page, set the starting coordinates
					if (currentPageIdx == placement.getPage()){
						// Page offset = current width/height size + the spacing between pages
						startX = (uiPageSize.width * col) + (col * pageSpace);
						startY = (uiPageSize.height * row) + (row * pageSpace);
					}
					
					// Increment the currentPageIdx by 1
					currentPageIdx = currentPageIdx + 1;
				}
			}
			
			// Convert the pageTile size into pixels
			int tileWidth  = res.mm2PixelsX(pageTile.getSize().width);
			int tileHeight = res.mm2PixelsY(pageTile.getSize().height);
			
			// We only want to show the page Tiles that are placed (ie: on a page)
			if ( placement.getPage() >= 0) {
				// Proxy for Drawable Rendering
				JComponent drawableUI = pageTile.createProxy(null, null);
				drawableUI.setBounds(res.mm2PixelsX(placement.getLocation().x) + startX, res.mm2PixelsY(placement.getLocation().y) + startY, 
									 tileWidth, tileHeight);
				
				// Add the entry to the table
				if ( (pageTile instanceof ISourceTile) && pageManager.getAllowTileOverlap() ) {
					// The tiles get added in order from the zOrder of the jobList
					// Find the zOrder and add the entry into the position where it is needed
					int zOrder = pageManager.getJobList().getSourceZOrder((ISourceTile) pageTile);
					
					// Calculate the zORder to add at arrayIndex which is in the reverse order
					Integer arrayIndex = pageManager.getJobList().getTileCount() - 1 - zOrder;
					
					// Add the arrayIndex to the list of arrayIndexs
					zOrderList.add(arrayIndex);
					
					// Now add the component UI to the HashTable.
					zOrderComponents.put(arrayIndex, drawableUI);
				}else {
					// Otherwise, add the component regardless of the calculated zOrder.
					if ( pageTile instanceof ISourceTile ) {
						if ( pageTile.isSelected() ) {
							// JLayeredPane.DEFAULT_LAYER unboxes to 0 here and is used as the
							// position, so a selected tile goes in front of the other tiles in
							// layer 0.
							add(drawableUI, new Integer(0), JLayeredPane.DEFAULT_LAYER);
						}
						else {
							// An unselected source tile goes to position 1 in layer 0, which
							// places it behind any tile inserted at position 0.
							add(drawableUI,new Integer(0), 1);
						}
					}else {
						// Tiles that are not source tiles are put in layer 1, so they always paint
						// above every source tile in layer 0.
						add(drawableUI, new Integer(1), pageManager.getJobList().getTileCount());
					}
				}
			}
		}
		// Add the overlapping tiles into the LayeredPane at the indices in reverse order
		if (zOrderList.size() > 0 ) {
			// Sort the ArrayList in ascending order
			Collections.sort(zOrderList);
			
			// Iterate through to get the components and place them 
			itr = zOrderList.iterator();
			while (itr.hasNext()) {
				Integer zOrder = (Integer) itr.next();
				// Add in the order needed
				add(zOrderComponents.get(zOrder), new Integer(0), zOrder);
			}
		}
		
		// Force an update of the GUI.
		validate();
		repaint();
	}
	
	/**
	 * Return matching location on this page preview UI.
	 * 
	 * @param loc
	 * @return Point
	 */
	public Point mapLocationToPoint(PlacementLocation loc) {
		// Setup some variables
		int startX         = 0;	// starting X coordinate for the given page
		int startY         = 0; // starting Y coordinate for the given page
		int currentPageIdx = 0; // The current page # 
		
		// Iterate through each page counting each page as we go along until we hit the page desired.
		for ( int row = 0; row < this.pageLayoutGrid.height; row++) {
			for ( int col = 0; col < this.pageLayoutGrid.width; col++) {
				// Found our page, set the starting coordinates
				if (currentPageIdx == loc.getPage()){
					// Page offset = current width/height size + the spacing between pages
					startX = (uiPageSize.width * col) + (col * pageSpace);
					startY = (uiPageSize.height * row) + (row * pageSpace);
				}
				
				// Increment the currentPageIdx by 1
				currentPageIdx = currentPageIdx + 1;
			}
		}
		
		// Get the res scale according to the zoomed level
		Resolution resScaled = Resolution.getResolutionScale(Resolution.getScreenResolution(),pageManager.getZoom(),pageManager.getZoom());
		// The page origin is in pixels, and the location is converted from millimetres at the
		// current zoom before the two are added.
		Point mappedPoint    = new Point(
									(resScaled.mm2PixelsX(loc.getLocation().x) + startX) ,
									(resScaled.mm2PixelsY(loc.getLocation().y) + startY)
							   );
		
		// Return the mapped point
		return mappedPoint;
	}
	
	
	/**
	 * Return matching page and location within the page of the
	 * screen point passed in.
	 * 
	 * @param point
	 * @return PlacementLocation
	 */
	public PlacementLocation mapPointToLocation(Point point) {
		
		// Bounds checking ---
		if ( point.x < 0 ) { point.x = 0; }
		if ( point.x > (this.pageLayoutSize.width - 1) ) { point.x = this.pageLayoutSize.width - 1; }
		if ( point.y < 0 ) { point.y = 0; }
		if ( point.y > (this.pageLayoutSize.height - 1) ) { point.y = this.pageLayoutSize.height - 1; }

		// Get the page
		int pageIdx = getPageAt(point);
		
		// Setup some variables
		int startX         = 0;	// starting X coordinate for the given page
		int startY         = 0; // starting Y coordinate for the given page
		int currentPageIdx = 0; // The current page # 
		
		// Iterate through each page counting each page as we go along until we hit the page desired.
		for ( int row = 0; row < this.pageLayoutGrid.height; row++) {
			for ( int col = 0; col < this.pageLayoutGrid.width; col++) {
				// Found our page, set the starting coordinates
				if (currentPageIdx == pageIdx){
					// Page offset = current width/height size + the spacing between pages
					startX = (uiPageSize.width * col) + (col * pageSpace);
					startY = (uiPageSize.height * row) + (row * pageSpace);
				}
				
				// Increment the currentPageIdx by 1
				currentPageIdx = currentPageIdx + 1;
			}
		}

		// Now we adjust the x,y of the incoming point based on the pageIdx found.
		Resolution resScaled = Resolution.getResolutionScale(Resolution.getScreenResolution(),pageManager.getZoom(),pageManager.getZoom());
		// The point is made relative to the origin of the page it falls on, then converted back to
		// millimetres at the current zoom.
		Point mappedPoint = new Point(resScaled.pixels2mmX(point.x - startX),resScaled.pixels2mmY(point.y - startY));
		return new PlacementLocation(pageIdx, mappedPoint);
	}
	
	/**
	 * @param point	- Place the get the page of the screen
	 * @return int	- Page number that the point exists
	 */
	public int getPageAt(Point point) {
		// Bounds checking ---
		if ( point.x < 0 ) { point.x = 0; }
		if ( point.x > (this.pageLayoutSize.width - 1) ) { point.x = this.pageLayoutSize.width - 1; }
		if ( point.y < 0 ) { point.y = 0; }
		if ( point.y > (this.pageLayoutSize.height - 1) ) { point.y = this.pageLayoutSize.height - 1; }

		// Page calculation
		int pageX = 0;	// Rectangle left edge
		int pageY = 0;  // Rectangle top edge
		int leftEdge;
		int rightEdge;
		int topEdge;
		int bottomEdge;
		int pageSequenceNumber = 0;
		
		topEdge	 = pageY;
		bottomEdge = pageY + uiPageSize.height - 1;
		// Loop through the rectangles
		for ( int row = 0; row < this.pageLayoutGrid.height; row++) {
			
			leftEdge = pageX;
			rightEdge = pageX + uiPageSize.width - 1;
			
			for ( int col = 0; col < this.pageLayoutGrid.width; col++) {
				
				// Check passed in point to see if it is in the rectangle
				// + Space covers the intersections
				if ( point.x >=  leftEdge && point.x <= (rightEdge + pageSpace)
						&&
				     point.y >=  topEdge  && point.y <= (bottomEdge + pageSpace)
				) {
					// Found our page
					return pageSequenceNumber;
				}
				
				// Increment the pageX by the width of the uiPage size + the page spacing
				pageX = pageX + uiPageSize.width + pageSpace;
				leftEdge  = pageX; // Adjust the left edge
				rightEdge = pageX + uiPageSize.width - 1; // Adjust the right edge
				
				// Increment the page sequence number by 1
				pageSequenceNumber = pageSequenceNumber + 1;
			}
			
			// Start from left edge again
			pageX = 0;
			leftEdge  = pageX; // Adjust the left edge
			rightEdge = pageX + uiPageSize.width - 1; // Adjust the right edge
		
			// Add on another layer to the existing pageY
			pageY = pageY + uiPageSize.height + pageSpace; // Adjust the page Y position
			topEdge = pageY; // Adjust the top edge
			bottomEdge= pageY + uiPageSize.height - 1; // Adjust the bottom edge
		}
		
		// This is reached only if no page matches. It then returns the total page count, one past
		// the last index.
		return pageSequenceNumber;
	}
	
	/**
	 * @param tile
	 * @param loc
	 * 
	 * @return	Page relative coordinates of the rectangle where the tile 
	 * will be placed when dropped.
	 */
	public Rectangle getDropRectangle(IPageTile tile, PlacementLocation loc, int pageIdx) {
	
		// Turn-off auto layout since we want to place the tile where the user wants it.
		pageManager.getPageLayoutManager().setAutoArrange(false,null,false);
		
		// snap to grid handling
		if ( grid.showGrid() && grid.snapToGrid() ) {
			// Snapping happens only when the grid is both shown and set to snap.
			Point p = grid.snapToGrid(new Point(loc.getX(),loc.getY()));
			loc = new PlacementLocation(loc.getPage(), p);
		}
		
		return pageManager.getPageLayoutManager().getDropRectangle(tile,loc, pageIdx);
	}
	
	/**
	 * Get the page relative coordinates for the list of tiles used in a group selection
	 * 
	 * @param delta - Delta coordinates
	 * @param groupSize - Size of the group
	 * @param tileGrpLoc - Tile group locations
	 * @return Rectangle
	 */
	public Rectangle getDropRectangle(PlacementLocation delta, Dimension groupSize, HashMap<IPageTile, PlacementLocation> tileGrpLoc) {
		
		// Turn-off auto layout since we want to place tiles where the user wants it.
		pageManager.getPageLayoutManager().setAutoArrange(false,null,false);
		
		// snap to grid handling
		if ( grid.showGrid() && grid.snapToGrid() ) {
			
			// Grid handling
			Point p = grid.snapToGrid(new Point(delta.getX(),delta.getY()));
			int xUnit = p.x - delta.getX();
			int yUnit = p.y - delta.getY();
			HashMap<IPageTile, PlacementLocation> adjustedTileGroupLocations = new HashMap<IPageTile, PlacementLocation>();
			for ( IPageTile tile: tileGrpLoc.keySet() ) {
				PlacementLocation currentLoc = tileGrpLoc.get(tile);	// Get the current placement updated
				adjustedTileGroupLocations.put(tile, new PlacementLocation(currentLoc.getPage(), currentLoc.getX() + xUnit, currentLoc.getY() + yUnit));
			}
			// A new map replaces the parameter, so the caller's map is not changed.
			tileGrpLoc = new HashMap<IPageTile, PlacementLocation>(adjustedTileGroupLocations);
			
			// Set the delta back with grid snapped to units
			delta = new PlacementLocation(delta.getPage(), p);
		}
		
		return pageManager.getPageLayoutManager().getDropRectangle(delta, groupSize, tileGrpLoc);
	}
	
	
	/**
	 * Get the effective placement area for the given page or pageIdx
	 *  
	 * @param pageIdx
	 * @return Rectangle area in assett coordinates
	 */
	public Rectangle getPlacementAreaForPage(int pageIdx) {
		
		// Special condition check: for the first page and ROLL paper assett coordinates
		if ( pageIdx == 0 || 
		     pageManager.getPrinterSettings().getPageSize().getType() == PageType.ROLL )
		{ 
			return pageManager.getTileArea();
		}
		
		// Setup some variables
		int startX         = 0;	// starting X coordinate for the given page
		int startY         = 0; // starting Y coordinate for the given page
		int currentPageIdx = 0; // The current page # 
		
		// Iterate through each page counting each page as we go along until we hit the page desired.
		for ( int row = 0; row < this.pageLayoutGrid.height; row++) {
			for ( int col = 0; col < this.pageLayoutGrid.width; col++) {
				// Found our page, set the starting coordinates
				if (currentPageIdx == pageIdx){
					// Page offset = current width/height size + the spacing between pages
					
					// Generate the assett area from the pageIdx passed in
					Rectangle assettArea = pageManager.getTileArea();
					
					// For later pages, the page origin is converted from pixels to millimetres and
					// added to the tile area, so the area is given in whole-layout coordinates.
					startX = (uiPageSize.width * col) + (col * pageSpace);
					startY = (uiPageSize.height * row) + (row * pageSpace);

					Resolution resScaled = Resolution.getResolutionScale(Resolution.getScreenResolution(),pageManager.getZoom(),pageManager.getZoom());
					// This assumes getTileArea returns an object the caller may change, since its
					// x and y are shifted in place.
					assettArea.x += resScaled.pixels2mmX(startX); 
					assettArea.y += resScaled.pixels2mmY(startY);
					
					return assettArea;
				}
				
				// Increment the currentPageIdx by 1
				currentPageIdx = currentPageIdx + 1;
			}
		}

		// This is reached when pageIdx is outside the layout grid.
		return pageManager.getTileArea();
	}
	
	
	/**
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		// Paint the background
		Graphics2D g2d = (Graphics2D) g;
		
		// Clear the Background
		g.setColor(Color.WHITE);
        
		for ( int h = 0; h < pageLayoutGrid.width; h++ ) {
			for ( int v = 0; v < pageLayoutGrid.height; v++ ) {
				// Save the current back space
				AffineTransform current =  g2d.getTransform();
				AffineTransform updated =  new AffineTransform(current);
				// The page origin is applied through the transform, so the clip region is moved
				// back to 0,0 to stay in page-local coordinates.
				Rectangle clipRegion = new Rectangle( h * uiPageSize.width + (h * pageSpace), v * uiPageSize.height + (v * pageSpace),  uiPageSize.width,  uiPageSize.height);
				clipRegion.setLocation(0,0);

				// Translate to the correct position needed.
				updated.translate(h * uiPageSize.width + (h * pageSpace), v * uiPageSize.height + (v * pageSpace));
				g2d.setTransform(updated);

				// Clear the background to Color.WHITE
				g2d.setColor(Color.WHITE);
				// Each page cell is filled white before the grid is drawn, and the gaps between
				// pages are left unpainted.
				g2d.fillRect(0,0,clipRegion.width,clipRegion.height);
				
				// Show the grid if we have it on and paint it ---
				if ( grid.showGrid() ) {
					Rectangle assettArea = pageManager.getTileArea();
					// The grid is aligned to the tile area's origin and clipped to the page so it
					// does not spill into the gaps.
					grid.setGridOffsets(assettArea.x,assettArea.y);
					Rectangle gridArea = new Rectangle( res.mm2PixelsX(assettArea.x),res.mm2PixelsY(assettArea.y),res.mm2PixelsX(assettArea.width),res.mm2PixelsY(assettArea.height));
					gridArea = gridArea.intersection(clipRegion);
					grid.paintGrid(g, res, gridArea);
				}
				
				// Set back the old transform
				g2d.setTransform(current);
			}
		}
				
		// Draw the border for the roll
		drawBorder(g);
		
		// Draw the roll marks if necessary
		if ( pageManager.getPrinterSettings().getPageSize().getType().equals(PageType.INFINITE_ROLL) ||
			 ( pageManager.getPrinterSettings().getPageSize().getType().equals(PageType.ROLL) && ((pageLayoutGrid.height) > 1) ) 
		) {
			// Roll marks show on an infinite roll, or on a finite roll that spans more than one
			// page.
			drawRollMarks(g);
		}
		
		// super.paint comes last so the tile proxies are drawn over the page background, grid,
		// margins and marks.
		super.paint(g);
	}

	/**
	 * Draw's the border around the each page 
	 * @param g
	 */	
	private void drawBorder(Graphics g) {
		
		// Assett area
		Rectangle assettRect = pageManager.getTileArea();
		
		// Assets area in pixels
		Rectangle assettArea = new Rectangle( res.mm2PixelsX(assettRect.x), res.mm2PixelsY(assettRect.y),res.mm2PixelsX(assettRect.width),res.mm2PixelsY(assettRect.height));
		
		// Size of the whole component
		Dimension uiSize = this.getSize();
		
		// Left margin
		int leftYPos = (pageManager.getPrinterSettings().getPageSize().getType().equals(PageType.INFINITE_ROLL) ? uiSize.height : uiPageSize.height);
		Rectangle leftDevMargin = new Rectangle(0,0,
												assettArea.x, 
												leftYPos
												); 
				
		// Right margin
		int rightXPos = assettArea.x + assettArea.width + 1;
		int rightWidth = uiPageSize.width - rightXPos - 1;
		int rightYPos = (pageManager.getPrinterSettings().getPageSize().getType().equals(PageType.INFINITE_ROLL) ? uiSize.height : uiPageSize.height);
		Rectangle rightDevMargin = new Rectangle(rightXPos,0,
				 								 rightWidth, 
												 rightYPos
				 								);
				
		// Top Margin
		int topX = leftDevMargin.x + leftDevMargin.width;
		int topWidth = rightDevMargin.x - topX;
		int topHeight = assettArea.y;
		Rectangle topDevMargin = new Rectangle(topX,0,topWidth,
				topHeight
				);
		
		// Bottom Margin -- Only valid for SHEET and ROLL PageTypes (not Infinite Rolls)
		Rectangle bottomDevMargin = null;
		int bottomX	     = leftDevMargin.x + leftDevMargin.width;
		int bottomY	     = assettArea.y + assettArea.height + 1;
		int bottomWidth  = rightDevMargin.x - bottomX;
		int bottomHeight = uiPageSize.height - bottomY - 1;
		// An infinite roll has no bottom margin.
		if ( pageManager.getPrinterSettings().getPageSize().getType() == PageType.SHEET ||
			 pageManager.getPrinterSettings().getPageSize().getType() == PageType.ROLL ) {
			bottomDevMargin = new Rectangle(bottomX,bottomY, bottomWidth,bottomHeight);
		}
		
		// Fill the device margin and page size
		if ( pageManager.getPrinterSettings().getPageSize().getType().equals(PageType.INFINITE_ROLL) ) {
			
			g.setColor(deviceMarginColor);
			
			// Get a smaller rectangle for clipping
			Rectangle clipRect = g.getClipBounds();
			
			Rectangle filledTop = clipRect.intersection(topDevMargin);	
			Rectangle filledLeft = clipRect.intersection(leftDevMargin);
			Rectangle filledRight = clipRect.intersection(rightDevMargin);
			if ( bottomDevMargin != null ) {
				bottomDevMargin = clipRect.intersection(bottomDevMargin);
			}
			if ( !filledTop.isEmpty() ) {
				g.fillRect(filledTop.x, filledTop.y, filledTop.width, filledTop.height);
			}
			
			if ( !filledLeft.isEmpty() ) {
				g.fillRect(filledLeft.x, filledLeft.y, filledLeft.width, filledLeft.height);
			}
			
			if ( !filledRight.isEmpty() ) {
				g.fillRect(filledRight.x, filledRight.y, filledRight.width, filledRight.height);
			}
			
			if ( bottomDevMargin != null && !bottomDevMargin.isEmpty() ) {
				g.fillRect(bottomDevMargin.x, bottomDevMargin.y, bottomDevMargin.width, bottomDevMargin.height);
			}
			
			// Draw an outer box for a sanity check
            g.setColor(Color.black);
			// The outline is drawn one pixel outside the tile area on every side.
			g.drawRect(assettArea.x - 1, assettArea.y - 1, assettArea.width + 1, assettArea.height +1);
			
		}else {
			
			// FINITE_ROLLS and SHEETS
			
			// Create a bottom margin if needed
			if ( bottomDevMargin == null )  {
				// Create a temporary bottom rectangle to do the painting operations.
				bottomDevMargin = new Rectangle(topDevMargin);
			}
			
			// The starting y values are saved so each column of pages begins again at the top row.
			int topYTemp 	  = topDevMargin.y;
			int leftYTemp     = leftDevMargin.y;
			int rightYTemp    = rightDevMargin.y;
			int bottomYTemp   = bottomDevMargin.y;
			int assettYTemp	  = assettArea.y;
			
			for ( int h = 0; h < this.pageLayoutGrid.width; h++ ) {
				
				// Restore the original y coordinates
				topDevMargin.y 	 = topYTemp;
				leftDevMargin.y  = leftYTemp;
				rightDevMargin.y = rightYTemp;
				bottomDevMargin.y= bottomYTemp;
				assettArea.y	 = assettYTemp;
				
				for ( int v = 0; v < this.pageLayoutGrid.height; v++ ) {
					
					g.setColor(deviceMarginColor);
					
					g.fillRect(topDevMargin.x, topDevMargin.y, topDevMargin.width, topDevMargin.height);
					g.fillRect(leftDevMargin.x, leftDevMargin.y, leftDevMargin.width, leftDevMargin.height);
					g.fillRect(rightDevMargin.x, rightDevMargin.y, rightDevMargin.width, rightDevMargin.height);
					g.fillRect(bottomDevMargin.x, bottomDevMargin.y, bottomDevMargin.width, bottomDevMargin.height);
					
					// Draw an outer box for a sanity check
					g.setColor(Color.black);
					// On sheets and finite rolls, the outline is drawn one pixel inside the tile
					// area on every side.
					g.drawRect(assettArea.x, assettArea.y, assettArea.width - 1, assettArea.height - 1);
					
                    // The margins and outline move down one page plus the gap for the next row.
                    // After the column, they move right by one page plus the gap.
                    topDevMargin.y  += uiPageSize.height + pageSpace;
                    bottomDevMargin.y += uiPageSize.height + pageSpace;
                    leftDevMargin.y += uiPageSize.height + pageSpace;
                    rightDevMargin.y+= uiPageSize.height + pageSpace;
                    assettArea.y	+= uiPageSize.height + pageSpace;
				}
				
                topDevMargin.x  += uiPageSize.width + pageSpace;
                bottomDevMargin.x += uiPageSize.width + pageSpace;
                leftDevMargin.x += uiPageSize.width + pageSpace;
                rightDevMargin.x+= uiPageSize.width + pageSpace;
                assettArea.x	+= uiPageSize.width + pageSpace;
				
			}
		}	
	}

	/**
	 * Draws a row of triangles along the bottom edge of the component to mark the roll.
	 * @param g
	 */
	private void drawRollMarks(Graphics g) {

		Graphics2D g2d = (Graphics2D) g;
		Rectangle rect = g.getClipBounds();
		Area area = new Area(rect);
		
		g.setColor(Color.GRAY);
		
		// Each mark is a triangle 24 px wide (twice the length) and 7 px high, sitting on the
		// bottom edge. Marks are laid end to end from x = 0.
		int roll_mark_length = 12;
		int roll_mark_height = 7;
                
		Polygon triangle = new Polygon();

		// NOTE: Assumes that clipping boundaries are set so that there's no drawing outside of the PagePreviewUI.
		Dimension size = this.getSize();
		int max_y = size.height;
		
		for (int x = 0; x < size.getWidth(); x += 2 * roll_mark_length) {
			
			// clear polygon
			triangle.reset();
			
			// add points
			triangle.addPoint(x, max_y);
			triangle.addPoint(x + roll_mark_length, max_y - roll_mark_height);
			triangle.addPoint(x + 2 * roll_mark_length, max_y);

			// if intersects, paint triangle
			if (area.intersects(triangle.getBounds2D())) {
				g2d.fill(triangle);
			}
		}
	}

	/**
	 * @see onyx.framework.messenger.ISubscriber#receiveMessage(java.lang.Object, onyx.framework.messenger.Message)
	 */
	public void receiveMessage(final Object source, final Message message) {
		// The messenger publishes on its own thread; the proxies are restacked on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					receiveMessage(source, message);
				}
			});
			return;
		}
		
		// Bring selected tiles to the top of the PagePreview
		if ( message.type.equals(SelectionEventMessage.MESSAGE_SELECTION_EVENT) ) {
			// Raise the selected tiles to the top (if not allowed to overlap)
			if ( !pageManager.getAllowTileOverlap() ) {
				LinkedList<IPageTile> tiles = new LinkedList<IPageTile>(pageManager.getAllPageTiles());
				for (Iterator iterator = tiles.iterator(); iterator.hasNext();) {
					IPageTile tile = (IPageTile) iterator.next();
					JComponent proxy = tile.createProxy(null,null);
					
					// Restack the selected tiles for display
					if ( tile.isSelected() )  {
						// moveToFront raises the proxy within its own layer only, so layer 1 tiles
						// stay above all source tiles.
						this.moveToFront(proxy);
					}
				}
			}
		}
		
	}
}
