/*
 * Lays out a job's source tiles on pages and splits each source page image into tiles.
 * PageLayoutManager keeps the current placement strategy, chosen from the page manager's layout
 * settings or by setAutoArrange, and runs it against PagePlacementHandler, which passes the page
 * manager's placement area, spacing and tiles to the strategy. An AdminSettingsChangedMessage
 * re-reads the minimum image size and lays out again. Tiler computes column and row cut positions
 * from a tiling policy and checks them against the tile area less mark and border padding. If they
 * fall outside it, it cuts automatically, then builds Tile and TileCopy objects that take over the
 * placements of old tiles with matching indices.
 */
package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import onyx.core.labels.ITextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.page.IPageTile;
import onyx.core.placement.AutoPlacementStrategy;
import onyx.core.placement.BasicPlacement;
import onyx.core.placement.BestFitPlacementStrategy;
import onyx.core.placement.CenterHorizontalPlacementStrategy;
import onyx.core.placement.CenterVerticalPlacementStrategy;
import onyx.core.placement.IPlacement;
import onyx.core.placement.IPlacementContainer;
import onyx.core.placement.IPlacementStrategy;
import onyx.core.placement.IPlacementStrategy.PlacementStrategy;
import onyx.core.placement.IPlacementTile;
import onyx.core.placement.PlacementLocation;
import onyx.core.placement.PointPlacementStrategy;
import onyx.core.source.ISourceTile;
import onyx.core.source.SourceBorder;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;
import onyx.preflight.job.messages.AutoArrangeDisabledMessage;
import onyx.preflight.source.Tile;
import onyx.preflight.source.TileCopy;

/**
 * Registers itself with Messenger on construction, so it receives admin settings changes from then
 * on.
 */
public class PageLayoutManager implements ISubscriber {
	PageManager pageManager;

	/**
	 * Each strategy call and drop rectangle query goes through this one handler, so the strategy
	 * sees the page manager's tiles and areas.
	 */
	private PagePlacementHandler handler = new PagePlacementHandler(this);
	/**
	 * Answers drop rectangle queries whenever the current strategy is not a
	 * PointPlacementStrategy.
	 */
	IPlacement placement = new BasicPlacement();
	IPlacementStrategy strategy;
	Tiler tiler = new Tiler(this);

	// prevents concurrent or overlapping calls to generateTiles from
	// interfering with one another
	final Object tilerLock = new Object();

	/**
	 * Both constructors run this through this(), so every instance sets the shared minimum
	 * placement area before it chooses a strategy.
	 */
	private PageLayoutManager() {
		setSmallestImageSize();
		Messenger.subscribe(this,
				AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

	public PageLayoutManager(PageManager pageManager) {
		this();
		this.pageManager = pageManager;
		// With auto arrange on, AUTO_LEFT and AUTO_RIGHT share one strategy class that is given
		// the setting, and each other setting gets its own class. With auto arrange off, tiles
		// stay where they are put by point placement.
		if (pageManager.getLayoutSettings().autoArrange() == true) {
			PlacementStrategy pl = pageManager.getLayoutSettings()
					.getStrategy();
			if (pl.equals(PlacementStrategy.AUTO_LEFT)
					|| pl.equals(PlacementStrategy.AUTO_RIGHT))
				strategy = new AutoPlacementStrategy(pl);
			else if (pl.equals(PlacementStrategy.AUTO_CENTER))
				strategy = new CenterHorizontalPlacementStrategy();
			else if (pl.equals(PlacementStrategy.BEST_FIT))
				strategy = new BestFitPlacementStrategy();
			else if (pl.equals(PlacementStrategy.CENTER_VERTICALLY))
				strategy = new CenterVerticalPlacementStrategy();
		} else {
			strategy = new PointPlacementStrategy();
		}
	}

	/**
	 * In debug mode the layout is timed and logged as seconds and milliseconds. For example, 2345
	 * ms gives seconds 2 and extra 345.
	 */
	public void performLayout() {
		if (OnyxApp.debugMode()) {
			long start = System.currentTimeMillis();
			strategy.placeAll(handler);
			long end = System.currentTimeMillis();
			long seconds = (end - start) / 1000;
			long extra = (end - start) % 1000;
			ErrorLog.getInstance().logInfo(
					"Layout took " + seconds + "." + extra + " seconds.");
		} else
			strategy.placeAll(handler);
	}

	/**
	 * The page manager's tiles for this image are copied into a new list. generateTiles replaces
	 * the list's contents with the new tiles, and that list is returned.
	 */
	public ArrayList<ISourceTile> tileSourcePage(ISourcePageImage img) {
		
		Collection t = pageManager.getTiles(img);
		ArrayList<ISourceTile> tiles = new ArrayList<ISourceTile>(t);

		TilingPolicy tp = img.getSourcePage().getTilingPolicy();

		this.tiler.generateTiles(tiles, img, tp, img.getSourcePage().isAutoTiled());

		return tiles;
	}

	/*
	 * Set the auto arrange mode.
	 * 
	 * @forceLayout: Does layout if true, otherwise only if the strategy gets
	 * changed.
	 */
	public void setAutoArrange(boolean autoArrange, PlacementStrategy ps,
			boolean forceLayout) {
		// A layout runs only when the strategy object is replaced, or when forceLayout is set.
		// Picking the strategy that is already active does nothing unless forced.
		boolean mustLayout = false;
		if (autoArrange == false) {
			// The disable message is published only when leaving a non-point strategy, and before
			// the switch, so repeated disables send nothing.
			if (!(strategy instanceof PointPlacementStrategy)) {
				mustLayout = true;
				Messenger.publish(pageManager, new AutoArrangeDisabledMessage());
				strategy = new PointPlacementStrategy();
			}
		} else {
			if (ps.equals(IPlacementStrategy.PlacementStrategy.AUTO_LEFT)
					|| ps.equals(IPlacementStrategy.PlacementStrategy.AUTO_RIGHT)) {
				if (strategy instanceof AutoPlacementStrategy) {
					AutoPlacementStrategy aps = (AutoPlacementStrategy) strategy;
					PlacementStrategy oldPS = aps.getStrategy();
					// In this branch ps is AUTO_LEFT or AUTO_RIGHT, so the strategy is replaced
					// only when the direction differs from the current one.
					if (ps.toString().contains("AUTO")) {
						if (oldPS != ps) {
							mustLayout = true;
							strategy = new AutoPlacementStrategy(ps);
						}
					}
				} else {
					mustLayout = true;
					strategy = new AutoPlacementStrategy(ps);
				}
			} else if (ps == IPlacementStrategy.PlacementStrategy.AUTO_CENTER) {
				if (!(strategy instanceof CenterHorizontalPlacementStrategy)) {
					mustLayout = true;
					strategy = new CenterHorizontalPlacementStrategy();
				}
			} else if (ps == IPlacementStrategy.PlacementStrategy.BEST_FIT) {
				if (!(strategy instanceof BestFitPlacementStrategy)) {
					mustLayout = true;
					strategy = new BestFitPlacementStrategy();
				}
			} else if (ps == PlacementStrategy.CENTER_VERTICALLY) {
				if (!(strategy instanceof CenterVerticalPlacementStrategy)) {
					mustLayout = true;
					strategy = new CenterVerticalPlacementStrategy();
				}
			}
		}
		if ((mustLayout == true) || (forceLayout == true))
			performLayout();
	}

	/**
	 * Only the left or right auto strategy counts here. Center, best-fit and vertical-centering
	 * strategies return false.
	 */
	public boolean isAutoArrange() {
		return (strategy instanceof AutoPlacementStrategy);
	}

	/*
	 * Get a drop rectangle for IPlacementContainer. Forwarded to the point
	 * strategy object, otherwise to the basic placement.
	 * 
	 * @see onyx.core.placement.IPlacement#getRectangle(onyx.core.placement.
	 * IPlacementContainer, int, onyx.core.placement.IPlacementTile,
	 * java.awt.Point)
	 */
	public Rectangle getDropRectangle(IPlacementTile tile,
			PlacementLocation plc, int joinTileHeight) {

		// Only the point strategy uses joinTileHeight. The basic placement fallback ignores it.
		if (strategy instanceof PointPlacementStrategy) {
			PointPlacementStrategy pps = (PointPlacementStrategy) strategy;
			return pps.getRectangle(handler, plc.getPage(), tile,
					plc.getLocation(), joinTileHeight);
		}
		return placement.getRectangle(handler, plc.getPage(), tile,
				plc.getLocation());
	}

	/*
	 * Get a drop rectangle for HashMap<IPageTile, PlacementLocation>. Only
	 * supported by PointPlacement strategy.
	 */
	public Rectangle getDropRectangle(PlacementLocation plc, Dimension dropSize,
			HashMap<IPageTile, PlacementLocation> placedTiles) {
		// Returns null under any other strategy, so callers must handle a missing rectangle.
		if (strategy instanceof PointPlacementStrategy) {
			PointPlacementStrategy pps = (PointPlacementStrategy) strategy;
			return pps.getRectangle(handler, plc, dropSize, placedTiles);
		}
		return null;
	}

	/**
	 * The minimum size is updated before the layout so that the layout uses the new value.
	 */
	public void receiveMessage(Object sender, Message msg) {
		if (msg instanceof AdminSettingsChangedMessage) {
			setSmallestImageSize();
			performLayout();
		}
	}

	/**
	 * The property is parsed as a double and truncated, so "1270.9" gives 1270. A non-numeric
	 * value makes Double.valueOf throw NumberFormatException. Width and height of the static
	 * MIN_PLACEMENT_AREA are both set, and every user of IPlacement shares that value.
	 */
	private void setSmallestImageSize() {
		int min = Double.valueOf(
				OnyxApp.getProperty("smallest_image_size", "1270")).intValue();
		IPlacement.MIN_PLACEMENT_AREA.width = min;
		IPlacement.MIN_PLACEMENT_AREA.height = min;
	}

	/*
	 * PlacementContainer instance which delegates all its calls to the page
	 * manager.
	 */
	public static class PagePlacementHandler implements IPlacementContainer {

		final PageLayoutManager owner;

		public PagePlacementHandler (PageLayoutManager owner) {
			this.owner = owner;
		}

		/**
		 * The page argument is ignored. The list always holds the single placement area of page 0.
		 */
		public ArrayList<Rectangle> getPlacementArea(int page) {
			ArrayList<Rectangle> area = new ArrayList<Rectangle>();
			area.add(this.owner.pageManager.getPlacementAreaForPage(0));
			return area;
		}

		public int getVerticalSpaceBetweenTiles() {
			return this.owner.pageManager.getVerticalSpaceBetweenTiles();
		}

		public int getHorizontalSpaceBetweenTiles() {
			return this.owner.pageManager.getHorizontalSpaceBetweenTiles();
		}

		/**
		 * Both increments are zero for this container.
		 */
		public int getVerticalIncrement() {
			return 0;
		}

		public int getHorizontalIncrement() {
			return 0;
		}

		public ArrayList<IPlacementTile> getAllPlacementTiles(int page) {
			ArrayList<IPlacementTile> tiles = new ArrayList<IPlacementTile>();
			tiles.addAll(this.owner.pageManager.getAllSourceTiles(page));
			return tiles;
		}

		/**
		 * Tiles whose placement page is -2 are skipped. generateTiles gives that page to tiles of
		 * source pages not to be printed. Tiles with no placement yet are still included.
		 */
		public ArrayList<IPlacementTile> getAllPlacementTiles() {
			ArrayList<IPlacementTile> tiles = new ArrayList<IPlacementTile>();
			for (IPlacementTile tile : this.owner.pageManager.getAllSourceTiles()) {
				PlacementLocation loc = tile.getPlacement();
				if (loc != null) {
					if (loc.getPage() == -2) {
						continue;
					}
				}
				tiles.add(tile);
			}
			return tiles;
		}
		public void setTilePlacement(IPlacementTile tile, PlacementLocation location) {
			tile.setPlacement(location);
		}

		/**
		 * Unlike getAllPlacementTiles(), this keeps tiles on page -2.
		 */
		public ArrayList<IPlacementTile> getPlacementTiles() {
			ArrayList<IPlacementTile> tiles = new ArrayList<IPlacementTile>();
			tiles.addAll(this.owner.pageManager.getAllSourceTiles());
			return tiles;
		}

		/**
		 * The tile is not taken out of any list. It is only marked unplaced with page -1 at the
		 * origin.
		 */
		public void removePlacementTile(IPlacementTile tile) {
			tile.setPlacement(new PlacementLocation(-1, new Point(0,0)));
		}

		public int getMaxPage() {
			return this.owner.pageManager.getMaxPage();
		}
	}

	static class Tiler {

	final PageLayoutManager owner;

	Tiler(PageLayoutManager owner) {
		this.owner = owner;
	}

	
    /*
     * Tiles the page according to the given tiling policy.
     */
    final void generateTiles(ArrayList<ISourceTile> tiles, 
			     ISourcePageImage img, 
			     TilingPolicy tp,
			     boolean alreadyTiledOnce) {

	// Works in three stages: the usable tile size, then cut positions from the policy, then a
	// check of those cuts with an automatic fallback. Cut lists hold increasing positions along
	// the image, except that overlapping tiles add a pair where a cut drops back. A drop means the
	// next tile starts before the previous one ended.
	ImageDimension origSize = img.getSize();
	boolean forcingAuto = false;

	ArrayList<Integer> colCuts  = new ArrayList<Integer>();
	ArrayList<Integer> rowCuts  = new ArrayList<Integer>();

	Dimension size = owner.pageManager.getTileArea().getSize();

	int promWidthCrop =  size.width;
	int promHeightCrop = size.height;
	
	// One overlap size, truncated to int, is used both across and down.
	int horiz = (int)img.getSourcePage().getTilingOverlapSize();
	int vert = horiz;

	Collection marks = img.getSourcePage().getSource().
	    getSourceMarks();
	
	ITextSourceLabel label = img.getSourcePage().getSource().getSourceLabel();

	SourceBorder border = img.getSourcePage().getSource().
	    getSourceBorder();
	
	// A border with no marks shrinks the usable tile size by the border padding alone.
	if (border.getType() != SourceBorder.BorderType.BORDER_NONE && 
		(marks == null || marks.size() == 0)) { 

	    Padding padding = border.getPadding();

	    promWidthCrop  = size.width - padding.getXPad();
	    promHeightCrop = size.height - padding.getYPad();
	}

	// Mark padding is computed at screen resolution scaled by the placement zoom. With a border it
	// is merged: the larger padding when the border overlaps the marks, else the sum. For example,
	// X pads 20 and 10 give 20 or 30.
	if (marks != null && marks.size() != 0) { 

	    double zoom = img.getSourcePage().getSource().getPlacementTarget().getZoom();
	    Padding padding = 
		ISourceMarkFactory.Factory.getPadding(marks, 
			  Resolution.getScreenResolution().getScaledInstance(
				  zoom, zoom), false);
	    
	    if (border.getType() != SourceBorder.BorderType.BORDER_NONE) {

		Padding padding2 = border.getPadding();
		
		Padding newPad;
		if (border.getOverlapMarks()) 
		    newPad = padding.maxPadding(padding2);
		else
		    newPad = padding.addPadding(padding2);

		promWidthCrop  = size.width - newPad.getXPad();
		promHeightCrop = size.height - newPad.getYPad();
	    } else { 
		promWidthCrop  = size.width - padding.getXPad();
		promHeightCrop = size.height - padding.getYPad();
	    }
	}

	// startsWith also catches mode names that extend MANUAL, EVEN or EQUAL. Only the exact three
	// values, or a zero overlap, skip the overlap cuts below.
	if (tp.mode.toString().startsWith("MANUAL") ||
	    tp.mode.toString().startsWith("EVEN") || 
	    tp.mode.toString().startsWith("EQUAL")) {

	    // A missing or single-entry list is replaced with the fractions 0 and 1, which covers the
	    // whole image. This writes back into the policy itself.
	    if (tp.columnList == null || tp.columnList.size() < 2) {
		tp.columnList = new ArrayList<Double>();	
		tp.columnList.add(new Double(0));	
		tp.columnList.add(new Double(1));	
	    }
	    if (tp.rowList == null || tp.rowList.size() < 2) {
		tp.rowList = new ArrayList<Double>();	
		tp.rowList.add(new Double(0));	
		tp.rowList.add(new Double(1));	
	    }

	    // Copies are made so that the rotate/flip adjustment does not change the stored policy.
	    ArrayList<Double> colList = new ArrayList<Double>(tp.columnList);
	    ArrayList<Double> rowList = new ArrayList<Double>(tp.rowList);

	    img.getSourcePage().getRotateFlip().adjustColRow(colList, rowList);

	    if (tp.mode == TilingPolicy.TilingMode.MANUAL ||
		    tp.mode == TilingPolicy.TilingMode.EVEN ||
		    tp.mode == TilingPolicy.TilingMode.EQUAL ||
		    horiz == 0) {

		// No overlap for MANUAL, EVEN or EQUAL, or without overlap size

		if (tp.mode == TilingPolicy.TilingMode.EVEN || 
			tp.mode == TilingPolicy.TilingMode.EQUAL) { 
		    // Segment lengths are taken from consecutive fractions, sorted largest first and
		    // summed again. Fractions 0, 0.3 and 1 of 1000 give segments 300 and 700, so the cuts
		    // are 0, 700, 1000.
		    ArrayList<Integer> scCuts = new ArrayList<Integer>();
		    for (int i = 0; i < colList.size(); i++) {
			if (i != 0)
			    scCuts.add((int)(colList.get(i) * origSize.getWidthmm()) - (int)(colList.get(i - 1) * origSize.getWidthmm()));
		    }

		    Collections.sort(scCuts);
		    Collections.reverse(scCuts);

		    colCuts.add(0);
		    int sum = 0;
		    for (Integer scCut : scCuts) {
			sum += scCut;
			colCuts.add(sum);
		    }

		    scCuts.clear();
		    for (int i = 0; i < rowList.size(); i++) {
			if (i != 0)
			    scCuts.add((int)(rowList.get(i) * origSize.getHeightmm()) - (int)(rowList.get(i - 1) * origSize.getHeightmm()));
		    }

		    Collections.sort(scCuts);
		    Collections.reverse(scCuts);

		    rowCuts.add(0);
		    sum = 0;
		    for (Integer scCut : scCuts) {
			sum += scCut;
			rowCuts.add(sum);
		    }

		} else {


		    // don't consider overlap 
		    for (Double cut : colList) {
			// Manual cuts are fraction times size, truncated. The first and last fractions are
			// used as given.
			colCuts.add((int)(cut*origSize.getWidthmm()));
		    }
		    for (Double cut : rowList) {
			rowCuts.add((int)(cut*origSize.getHeightmm()));
		    }
		}
	    } else {
		// Handle overlap
		colCuts.add(0);
		// Each inner fraction gives a cut half an overlap past it and then half before it. Width
		// 1000, fractions 0, 0.5, 1 and overlap 40 give 0, 520, 480, 1000, which is tiles 0-520
		// and 480-1000.
		for (int i = 1; i < colList.size() - 1; i++) {
		    int x =  (int)(colList.get(i)*origSize.getWidthmm());
		    colCuts.add(x + horiz/2); 
		    colCuts.add(x - horiz/2); 
		}
		colCuts.add(origSize.getWidthmm());

		rowCuts.add(0);
		for (int i = 1; i < rowList.size() - 1; i++) {
		    int x =  (int)(rowList.get(i)*origSize.getHeightmm());
		    rowCuts.add(x + horiz/2); 
		    rowCuts.add(x - horiz/2); 
		}
		rowCuts.add(origSize.getHeightmm());
	    }
	} else if (tp.mode.toString().contains("AUTO_EVEN")) {
	    // The piece count uses the full tile area, not the padded crop. A width of 2500 with a
	    // tile width of 1000 gives 3 pieces, with cuts 0, 833, 1666, 2500.
	    if (tp.mode == TilingPolicy.TilingMode.AUTO_EVEN || horiz == 0) {

		// don't include overlap in even calculations
		int hPieces = 1;
		int vPieces = 1;

		double temp;
		if (origSize.getWidthmm() > size.width) {
		    hPieces = (int)Math.ceil(origSize.getWidthmm()/size.getWidth());
		}

		if (origSize.getHeightmm() > size.height) {
		    vPieces = (int)Math.ceil(origSize.getHeightmm()/size.getHeight());
		}

		for (int i=0; i < hPieces; i++) {
		    temp = i/(double)hPieces;
		    colCuts.add((int)(temp*origSize.getWidthmm()));
		}
		colCuts.add(origSize.getWidthmm());

		for (int i=0; i < vPieces; i++) {
		    temp = i/(double)vPieces;
		    rowCuts.add((int)(temp*origSize.getHeightmm()));
		}
		rowCuts.add(origSize.getHeightmm());
	    } else if (tp.mode == TilingPolicy.TilingMode.AUTO_EVEN_OVERLAP) {
		// include overlap 
		int hPieces = 1;
		int vPieces = 1;

		double tempX, tempY;
		// The count is computed again with the overlaps added. Width 2500, tile width 1000 and
		// overlap 100 give ceil(2700/1000) = 3 pieces.
		if (origSize.getWidthmm() > size.width) {
		    hPieces = (int)Math.ceil(origSize.getWidthmm()/size.getWidth());
		    hPieces = (int)Math.ceil((origSize.getWidthmm() +
					     horiz * (hPieces - 1))/size.getWidth());
		}

		if (origSize.getHeightmm() > size.height) {
		    vPieces = (int)Math.ceil(origSize.getHeightmm()/size.getHeight());
		    vPieces = (int)Math.ceil((origSize.getHeightmm() +
					      vert * (vPieces - 1))/size.getHeight());
		}

		int newWidth =  origSize.getWidthmm() + horiz * (hPieces - 1);
		int newHeight =  origSize.getHeightmm() + vert * (vPieces - 1);

		// newWidth / hPieces is integer division, so 2700 / 3 gives 900 before it is stored.
		tempX = newWidth / hPieces;
		tempY = newHeight / vPieces;

		int sum = 0;
		// Odd steps start a tile and even steps end one. With the numbers above the cuts are 0,
		// 900, 800, 1700, 1600, 2500, three tiles 900 wide that overlap by 100.
		for (int i=1; (i < (hPieces << 1)); i++) {
		    if (i % 2 == 0) { 
			colCuts.add(sum);
			if (sum + ((int)tempX - horiz) >= newWidth) 
			    break; // Dimensions qty is exhausted
		    } else {
			if (i != 1) {
			    colCuts.add(sum - horiz);
			    sum += ((int)tempX - horiz);
			} else { // first cut starts at 0 without overlap
			    colCuts.add(0);
			    sum += (int)tempX;
			}
		    }
		}
		colCuts.add(origSize.getWidthmm());

		sum = 0;
		for (int i=1; (i < (vPieces << 1)); i++) {
		    if (i % 2 == 0) { 
			rowCuts.add(sum);
			if (sum + ((int)tempY - vert) >= newHeight) 
			    break; // Dimensions qty is exhausted
		    } else {
			if (i != 1) {
			    rowCuts.add(sum - vert);
			    sum += ((int)tempY - vert);
			} else {
			    rowCuts.add(0);
			    sum += (int)tempY;
			}
		    }
		}
		rowCuts.add(origSize.getHeightmm());
	    }
	}

	// Each tile length is checked against the padded crop and the minimum placement area. In modes
	// named OVERLAP only odd indices count, because they mark the end of a tile, and the negative
	// steps at even indices are skipped.
	boolean outOfRange = false;

	for (Integer cut : colCuts) {
	    if (colCuts.indexOf(cut) != 0 && (!tp.mode.toString().contains(
		       "OVERLAP") || colCuts.indexOf(cut) % 2 != 0)) {
		if (((cut - colCuts.get(colCuts.indexOf(cut) - 1) > promWidthCrop)) || 
		      (cut - colCuts.get(colCuts.indexOf(cut) - 1) < 
		                         IPlacement.MIN_PLACEMENT_AREA.width)) {
		    outOfRange = true;
		    break;
		}
	    }
	}
	for (Integer cut : rowCuts) {
	    if (rowCuts.indexOf(cut) != 0 && 
		    (!tp.mode.toString().contains("OVERLAP") || 
		     rowCuts.indexOf(cut) % 2 != 0)) {
		if (((cut - rowCuts.get(rowCuts.indexOf(cut) - 1) > promHeightCrop)) || 
		      (cut - rowCuts.get(rowCuts.indexOf(cut) - 1) < 
		      IPlacement.MIN_PLACEMENT_AREA.height)) {
		    outOfRange = true;
		    break;
		}
	    }
	}

	// Validity is recorded from the requested cuts before any fallback replaces them.
	boolean tilingPolicyValid = !outOfRange;
	img.getSourcePage().setTilingPolicyValid(tilingPolicyValid);
	// With an overlap size, an out-of-range policy or AUTO_OVERLAP is cut again with overlapping
	// tiles sized to the padded crop.
	if ((outOfRange  && horiz != 0) || 
		(tp.mode == TilingPolicy.TilingMode.AUTO_OVERLAP && horiz != 0)) { 

	    // use OVERLAP

	    colCuts.clear();
	    rowCuts.clear();
	    boolean hOverlapNeeded = false;
	    boolean vOverlapNeeded = false;
	    // Width 2500, crop 1000 and overlap 100 give 0, 1000, 900, 1900, 1800, 2500. The first
	    // tile is a full crop, each later one advances crop minus overlap, and the last tile is
	    // 700 wide.
	    if (promWidthCrop < origSize.getWidthmm()) {
		// horizontal overlap
		hOverlapNeeded = true;
		int counter = 1;	
		int currSum = 0;
		while (currSum < origSize.getWidthmm()) { 
		    if (counter % 2 == 0) { // even
			colCuts.add(currSum);
			// The loop stops once the next step of promWidthCrop - horiz would reach the width; if
			// promWidthCrop is not greater than horiz it stops after the first tile.
			if (promWidthCrop <= horiz
				|| currSum + (promWidthCrop - horiz) >= origSize.getWidthmm()) {
			    break; // Dimensions are exhausted
			}
		    } else {
			if (counter != 1) {
			    colCuts.add(currSum - horiz);
			    currSum += promWidthCrop - horiz;
			} else {
			    colCuts.add(currSum);
			    currSum += promWidthCrop;
			}
		    }
		    counter++;
		}
		colCuts.add(currSum - horiz);
		colCuts.add(origSize.getWidthmm());
	    } else {
		// no overlap needed
		colCuts.add(0);
		colCuts.add(origSize.getWidthmm());
	    }

	    if (promHeightCrop  < origSize.getHeightmm()) {
		vOverlapNeeded = true;
		int counter = 1;
		int currSum = 0;
		while (currSum < origSize.getHeightmm()) {
		    if (counter % 2 == 0) { // even
			rowCuts.add(currSum);
			if (promHeightCrop <= vert
				|| currSum + (promHeightCrop - vert) >= origSize.getHeightmm()) {
			    break; // Dimensions are exhausted
			}
		    } else {
			if (counter != 1) {
			    rowCuts.add(currSum - vert);
			    currSum += promHeightCrop - vert;
			} else {
			    rowCuts.add(currSum);
			    currSum += promHeightCrop;
			}
		    }
		    counter++;
		}
		rowCuts.add(currSum - vert);
		rowCuts.add(origSize.getHeightmm());
	    } else {
		// no overlap needed 
		rowCuts.add(0);
		rowCuts.add(origSize.getHeightmm());
	    }

	    // The page counts as auto-tiled if either direction had to be split.
	    img.getSourcePage().setAutoTiled(hOverlapNeeded || vOverlapNeeded);

	    // forcingAuto stops the building loop from reusing the first old tile's placement and
	    // index.
	    forcingAuto = true;
	} else if (outOfRange || tp.mode == TilingPolicy.TilingMode.AUTO ||
		(tp.mode == TilingPolicy.TilingMode.AUTO_OVERLAP && horiz == 0)) {
	    // overlap not specified, don't use overlap
	    colCuts.clear();
	    rowCuts.clear();
	    boolean avoidedAutoTiling = true;

	    if (promWidthCrop < origSize.getWidthmm()) {
		avoidedAutoTiling = false;
		int currSum = 0;
		while (currSum < origSize.getWidthmm()) { 
		    colCuts.add(currSum);
		    currSum += promWidthCrop;
		}
		colCuts.add(origSize.getWidthmm());
	    } else {
		colCuts.add(0);
		colCuts.add(origSize.getWidthmm());
	    }

	    if (promHeightCrop < origSize.getHeightmm()) {
		int currSum = 0;
		avoidedAutoTiling = false;
		while (currSum < origSize.getHeightmm()) {
		    rowCuts.add(currSum);
		    currSum += promHeightCrop;
		}
		rowCuts.add(origSize.getHeightmm());
	    } else {
		rowCuts.add(0);
		rowCuts.add(origSize.getHeightmm());
	    }

	    img.getSourcePage().setAutoTiled(!avoidedAutoTiling);
	    forcingAuto = !avoidedAutoTiling;
	}
	int currY = 0;
	int row = 0;
	int col = 0;

	// If any old tile was selected, every new tile is marked selected.
	boolean selected = false;
	for (IPageTile pt : tiles) {
	    if (pt.isSelected()) { 
		selected = true; 
		break;
	    }
	}

	boolean movable = owner.pageManager.getLayoutSettings().areTilesMoveable();
	// Only building the tiles and swapping the list are locked. The cuts above are computed
	// outside the lock.
	synchronized (owner.tilerLock) {

	ArrayList<ISourceTile> tempTiles = new ArrayList<ISourceTile>();	
	// Row and column counters also step over the skipped overlap entries. Cuts 0, 1000, 900, 1900,
	// 1800, 2500 therefore give column indices 1, 3 and 5.
	for (Integer rowCut : rowCuts) {
	    if (rowCuts.indexOf(rowCut) != 0) { 
		if ((rowCut - currY) < 0) {
		    currY = rowCut;
		    row++;
		    continue; // skip the overlap situation
		}
		int tileHeight = rowCut - currY;
		int currX = 0;
		row++;
		for (int colCut : colCuts) {
		    if (colCuts.indexOf(colCut) != 0) {
			if ((colCut - currX) < 0) {
			    currX = colCut;
			    col++;
			    continue; // skip the overlap situation
			}
			int tileWidth = colCut - currX;
			col++;

			Tile srcTile = null;
			PlacementLocation plc = null;
			Point theIndex = null;
			RotateFlip rotateFlip = new RotateFlip();
			// The first remaining old tile's placement, index and rotate/flip carry over only on a
			// page not yet auto-tiled and not cut automatically now. Otherwise theIndex stays null
			// and nothing old is matched.
			if (tiles.size() > 0 && !alreadyTiledOnce && !forcingAuto) {
			    ISourceTile tile = tiles.get(0); 
			    plc = tile.getPlacement();
			    theIndex = tile.getIndex();
			    rotateFlip = tile.getRotateFlip();
			    tile.cleanup();
			}

			// The first copy creates the Tile, and later copies wrap it in TileCopy. A copy count
			// of zero creates nothing for this cell.
			for (int copy = 0; copy < img.getSourcePage().getNumCopies(); copy++) {
			    if (srcTile == null) {

				PlacementLocation tileLoc = null;
				Point currLoc = new Point(currX, currY);
				Dimension currDims = new Dimension(tileWidth, tileHeight);
				Point index = new Point(row, col);

				srcTile = new Tile(owner.pageManager,
							img, currLoc, currDims, 
						index, marks, label, rotateFlip);

				srcTile.setMoveable(movable);

				ISourceTile oldTile = null;
				if (tiles.size() > 0) {
				    oldTile = getTileAtIndex(tiles, theIndex);
				    if (oldTile != null) {
					tileLoc = oldTile.getPlacement();
					oldTile.cleanup();
				    }
				}
				// An old tile at the same index passes on its placement. Otherwise, if the first
				// old tile had a placement, the new tile starts unplaced on page -1.
				if (tileLoc != null) {
				    srcTile.setPlacement(tileLoc);
				} else if (plc != null) {
				    srcTile.setPlacement(new PlacementLocation(
					    -1, new Point(0,0)));
				}

				srcTile.setCopy(copy + 1);
				// Overlap flags depend on the mode name, so fallback overlap cuts in a mode
				// without OVERLAP in its name set none. With cuts 0, 1000, 900, 1900, 1800, 2500
				// the first tile overlaps right only, and the last tile overlaps left only.
				if (colCuts.size() > 2 && tp.mode.toString(
					    ).contains("OVERLAP")) { 
				    int index2 = colCuts.indexOf(colCut);

				    if (index2 > 1)
					srcTile.setLeftOverlap(true);

				    if (index2 < colCuts.size() - 1) 
					srcTile.setRightOverlap(true);

				}
				if (rowCuts.size() > 2 && tp.mode.toString().contains("OVERLAP")) {
				    int index2 = rowCuts.indexOf(rowCut);

				    if (index2 > 1)
					srcTile.setTopOverlap(true);

				    if (index2 < rowCuts.size() - 1) 
					srcTile.setBottomOverlap(true);

				}

				srcTile.setSelected(selected);

				// Tiles of a page not to be printed go to page -2, which getAllPlacementTiles()
				// skips. A printable page turns a leftover -2 into -1, so the tile is listed but
				// unplaced.
				int page = -2;
				if (img.getSourcePage().isToBePrinted()) {
				    page = srcTile.getPlacement().getPage();
				    if (page == -2) 
					page = -1;
				}
				srcTile.setPlacement(new PlacementLocation(page, srcTile.getPlacement().getLocation()));
				tempTiles.add(srcTile);
			    } else {
				// getTileAtIndex removes each match, so successive copies take successive old
				// tiles that share theIndex.
				ISourceTile oldTile = getTileAtIndex(tiles, theIndex);	
				if (oldTile != null) {
				    TileCopy copyTile = new TileCopy(srcTile, copy + 1);
				    copyTile.setPlacement(oldTile.getPlacement());
				    tempTiles.add(copyTile);
				    oldTile.cleanup();
				}  else {
				    tempTiles.add(new TileCopy(srcTile, copy + 1));
				}
			    }
			}

			currX = colCut;

			// clean up old stuff

			while (tiles.size() > 0 && tiles.get(0).getIndex().equals(theIndex)) {
			    tiles.remove(0).cleanup();
			}
		    }
		}
		col = 0;
		currY = rowCut;

	    }
	}
	// The caller's list is refilled in place, so the list returned by tileSourcePage holds the new
	// tiles.
	tiles.clear();
	tiles.addAll(tempTiles);
	} // sync 
    }

   /**
    * Removes and returns the first tile with an equal index. The loop returns right after the
    * removal, so the iteration never goes on over the changed list.
    */
   private ISourceTile getTileAtIndex(ArrayList<ISourceTile> tiles, Point index) {
	for (ISourceTile tile : tiles) {
	    if (tile.getIndex().equals(index)) {
		tiles.remove(tile);
		return tile;
	    }
	}
	return null;
   }

	}

}
