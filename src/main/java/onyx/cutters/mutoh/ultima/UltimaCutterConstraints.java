/*
 * Places registration marks and barcodes around a requested cut area and lists those marks as
 * ripable items. getMarks first enlarges the requested rectangle through calculateAdjustedMinRect.
 * It then resizes the shared top, bottom and corner marks, adds pairs of side marks and returns
 * one placement per mark. getRipables reads the mark sizes and the side-mark count left behind by
 * getMarks, so its result depends on getMarks having run first. setZoom and incrementBarcodeID
 * change the one barcode object that getMarks places.
 */
package onyx.cutters.mutoh.ultima;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints.CutterMarkToPlace;
import onyx.cutters.languages.mhgl2.SCProBarcodeMark;
import onyx.cutters.languages.mhgl2.SCProRegistrationMark;
import onyx.framework.ui.OnyxApp;

public class UltimaCutterConstraints extends RipableCutterConstraints {

	/**
	 * All distances below are in the same integer units as the Rectangle coordinates passed to
	 * getMarks, since they are added straight onto them.
	 */
	private static final int MARGIN_TOP = 3000;
	private static final int MARGIN_BOTTOM = 1000;
	private static final int MARGIN_LEFT = 1000;
	private static final int MARGIN_RIGHT = 1000;
	private static final int SPACE_TO_IMAGE = 500;
	private static final int SPACE_TO_BARCODE_TOP = 1000;
	private static final int SPACE_TO_BARCODE_SIDE = 4000;
	private static final int MARK_THICKNESS = 300;
	private static final int BARCODE_WIDTH = 24600;
	private static final int BARCODE_HEIGHT = 2000;
	private static final int BARCODE2_HEIGHT = 2000;
	private static final int MARK_GUTTER = 800;
	private static final int MARK_MIN_WIDTH = 33200;
	private static final int MARK_MIN_HEIGHT = 30300;
	private static final int MARK_MAX_SEG_INTRVL = 120000;
	private static final int MARK_SIDE_SEG_LENGTH = 1100;
	/**
	 * These six marks are static, so every instance of this class resizes and lists the same
	 * objects.
	 */
	private static final SCProRegistrationMark topMark = new SCProRegistrationMark(
			SCProRegistrationMark.Location.TOP);
	private static final SCProRegistrationMark topLeftMark = new SCProRegistrationMark(
			SCProRegistrationMark.Location.TOP_LEFT);
	private static final SCProRegistrationMark topRightMark = new SCProRegistrationMark(
			SCProRegistrationMark.Location.TOP_RIGHT);
	private static final SCProRegistrationMark bottomLeftMark = new SCProRegistrationMark(
			SCProRegistrationMark.Location.BOTTOM_LEFT);
	private static final SCProRegistrationMark bottomRightMark = new SCProRegistrationMark(
			SCProRegistrationMark.Location.BOTTOM_RIGHT);
	private static final SCProRegistrationMark bottomMark = new SCProRegistrationMark(
			SCProRegistrationMark.Location.BOTTOM);
	/**
	 * Grows together with nSideMarks, which getMarks uses both as the count and as the index of
	 * the element just added; getRipables lists the first nSideMarks entries.
	 */
	private ArrayList<SCProRegistrationMark> sideRegistrationMark = new ArrayList<SCProRegistrationMark>();
	private int nSideMarks = 0;
	private boolean cutToCutServer;
	private double zoom = 1;
	private SCProBarcodeMark barcode = new SCProBarcodeMark(zoom);

	public UltimaCutterConstraints() {
		super(MARGIN_TOP, MARGIN_BOTTOM, MARGIN_LEFT, MARGIN_RIGHT, 3800, 3800, MARK_GUTTER,
				MARK_GUTTER);
		// A missing property falls back to "false"; the value "true" in any letter case widens the
		// top and bottom mark gutters by 2000 each.
		cutToCutServer = OnyxApp.getProperty("cut_to_cutserver", "false").equalsIgnoreCase("true");
		if (cutToCutServer) {
			topMarkGutter += 2000;
			bottomMarkGutter += 2000;
		}
	}

	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> list = new LinkedList<IRipable>();
		list.add(topMark);
		list.add(topLeftMark);
		list.add(topRightMark);
		list.add(bottomMark);
		// The bottom corners are listed only when the latest getMarks gave them a positive height,
		// which happens only when the adjusted height is above 23300.
		if (bottomRightMark.getSize().height > 0) {
			list.add(bottomRightMark);
			list.add(bottomLeftMark);
		}
		for (int i = 0; i < nSideMarks; i++) {
			list.add(sideRegistrationMark.get(i));
		}
		return list;
	}
	public Collection<CutterMarkToPlace> getMarks(Rectangle requested, Rectangle bounds,
			ICutFile file) {
		LinkedList<CutterMarkToPlace> list = new LinkedList<CutterMarkToPlace>();
		Rectangle adjusted;
		// Example: a requested width of 10000 is raised to 31600, and adding 800 on each side
		// gives 33200, which equals MARK_MIN_WIDTH.
		int markWidth = (adjusted = calculateAdjustedMinRect(requested, bounds)).width
				+ (2 * MARK_GUTTER);
		topMark.setWidth(markWidth);
		bottomMark.setWidth(markWidth);
		int markHeight = MARK_MIN_HEIGHT;
		int bottomMarkHeight = 0;
		// The adjusted height is at least 23300, so only the exact minimum leaves the bottom
		// corners at height 0. Example: a height of 30000 gives 30000 + 7000 − 30600 = 6400. The
		// first branch is tested first, so it also covers 53000 to 54199. At 54199 it gives 30599,
		// and from 54200 the fixed 30600 takes over without a jump.
		if (adjusted.height > 23300 && adjusted.height < 54200) {
			markHeight += MARK_THICKNESS;
			bottomMarkHeight = adjusted.height + 7000 - (MARK_MIN_HEIGHT + 300);
		} else
			if (adjusted.height >= 53000) {
				markHeight += MARK_THICKNESS;
				bottomMarkHeight = MARK_MIN_HEIGHT + (MARK_THICKNESS);
			}
		topLeftMark.setHeight(markHeight);
		topRightMark.setHeight(markHeight);
		bottomLeftMark.setHeight(bottomMarkHeight);
		bottomRightMark.setHeight(bottomMarkHeight);
		// The top mark sits 800 left of the area and 3800 above it, which clears the 2000 barcode
		// band and its 1000 spacing. The top corners start 3500 above the area, and the right one
		// starts 500 past the right edge.
		list.add(new CutterMarkToPlace(topMark, adjusted.x - MARK_GUTTER, adjusted.y
				- MARK_GUTTER - BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP));
		list.add(new CutterMarkToPlace(topLeftMark, adjusted.x - MARK_GUTTER, adjusted.y
				- SPACE_TO_IMAGE - BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP));
		list.add(new CutterMarkToPlace(topRightMark, adjusted.x + adjusted.width + SPACE_TO_IMAGE,
				adjusted.y - SPACE_TO_IMAGE - BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP));
		if (bottomMarkHeight > 0) {
			// Each bottom corner is shifted up by its own height so that its lower end lands 3500
			// below the area, on the same line as the bottom mark.
			list.add(new CutterMarkToPlace(bottomLeftMark, adjusted.x - MARK_GUTTER, adjusted.y
					+ adjusted.height + SPACE_TO_IMAGE + SPACE_TO_BARCODE_TOP + BARCODE_HEIGHT
					- bottomMarkHeight));
			list.add(new CutterMarkToPlace(bottomRightMark, adjusted.x + adjusted.width
					+ SPACE_TO_IMAGE, adjusted.y + adjusted.height + SPACE_TO_IMAGE
					+ SPACE_TO_BARCODE_TOP + BARCODE_HEIGHT - bottomMarkHeight));
		}
		// Add pairs of left/right side marks so that the vertical distance between marks
		// stays within MARK_MAX_SEG_INTRVL.
		int sideLength = 0;
		sideLength = adjusted.height + 7600;
		if (sideLength > MARK_MAX_SEG_INTRVL) {
			// Example: a height of 200000 gives a side length of 207600, so one pair is placed at
			// 103800. A height of 232400 gives exactly 240000; the exact-multiple check lowers the
			// count from 2 to 1, so the single pair falls at 120000 and no mark lands at the very
			// end.
			int segments = sideLength / MARK_MAX_SEG_INTRVL;
			if ((sideLength % MARK_MAX_SEG_INTRVL) == 0) segments--;
			int segmentLength = (int) (sideLength / ((float) segments + 1));
			// Each pass adds one left mark and one right mark, both measured from the top mark's
			// y. Each is centred on the boundary (seg + 1) × segmentLength by subtracting half of
			// the 1100 mark height, which is 550.
			for (int seg = 0; seg < segments; seg++) {
				sideRegistrationMark
						.add(new SCProRegistrationMark(SCProRegistrationMark.Location.SIDE_LEFT));
				sideRegistrationMark.get(nSideMarks).setHeight(MARK_SIDE_SEG_LENGTH);
				list.add(new CutterMarkToPlace(sideRegistrationMark.get(nSideMarks++),
						adjusted.x - MARK_GUTTER, adjusted.y - MARK_GUTTER
								- BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP
								+ (segmentLength * (seg + 1) - (MARK_SIDE_SEG_LENGTH / 2))));
				sideRegistrationMark
						.add(new SCProRegistrationMark(SCProRegistrationMark.Location.SIDE_RIGHT));
				sideRegistrationMark.get(nSideMarks).setHeight(MARK_SIDE_SEG_LENGTH);
				list.add(new CutterMarkToPlace(sideRegistrationMark.get(nSideMarks++), adjusted.x
						+ adjusted.width + SPACE_TO_IMAGE, adjusted.y - MARK_GUTTER
						- BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP
						+ (segmentLength * (seg + 1) - (MARK_SIDE_SEG_LENGTH / 2))));
			}
		}
		// Barcodes and the bottom mark
		list.add(new CutterMarkToPlace(barcode, adjusted.x + adjusted.width - BARCODE_WIDTH
				- SPACE_TO_BARCODE_SIDE, adjusted.y - SPACE_TO_IMAGE - BARCODE2_HEIGHT));
		list.add(new CutterMarkToPlace(barcode, adjusted.x + SPACE_TO_BARCODE_SIDE, adjusted.y
				+ adjusted.height + SPACE_TO_IMAGE));
		list.add(new CutterMarkToPlace(bottomMark, adjusted.x - MARK_GUTTER, adjusted.y
				+ adjusted.height + SPACE_TO_IMAGE + BARCODE_HEIGHT + SPACE_TO_BARCODE_TOP));
		return list;
	}
	/** Enlarges the requested rectangle to the minimum mark size, keeping it inside the bounds. */
	private Rectangle calculateAdjustedMinRect(Rectangle requested, Rectangle bounds) {
		// 31600 plus the two 800 gutters gives MARK_MIN_WIDTH, and 23300 is MARK_MIN_HEIGHT minus
		// 7000; a larger request is kept unchanged.
		int minWidth = Math.max(requested.width, MARK_MIN_WIDTH - 1600);
		int minHeight = Math.max(requested.height, MARK_MIN_HEIGHT - 7000);
		int x;
		// Only the right and bottom edges are checked. Example: with x 90000, a width of 31600 and
		// bounds ending at 100000, x becomes 68400, so the right edge sits on the bound.
		if (requested.x + minWidth >= bounds.x + bounds.width) {
			x = bounds.x + bounds.width - minWidth;
		} else {
			x = requested.x;
		}
		int y;
		if (requested.y + minHeight >= bounds.y + bounds.height) {
			y = bounds.y + bounds.height - minHeight;
		} else {
			y = requested.y;
		}
		return new Rectangle(x, y, minWidth, minHeight);
	}
	/***
	 * Applies a new zoom to the barcode.
	 */
	public void setZoom(double zoom) {
		// Returning early on an unchanged zoom avoids notifying the barcode for nothing.
		if (this.zoom == zoom) return;
		this.zoom = zoom;
		barcode.zoomChanged(zoom);
	}
	/***
	 * Replaces the barcode with a new one, which gets a new ID.
	 */
	public void incrementBarcodeID() {
		// The new barcode takes the current zoom; placements returned by earlier getMarks calls
		// still refer to the previous object.
		barcode = new SCProBarcodeMark(zoom);
	}
	/***
	 * Returns the message of the current barcode.
	 */
	public String getBarcodeID() {
		return barcode.getBarcodeMessage();
	}
}
