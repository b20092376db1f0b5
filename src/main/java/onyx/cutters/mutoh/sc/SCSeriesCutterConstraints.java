/*
 * Gives the cutter's layout limits from a quarter-inch margin and a half-inch mark gutter, both
 * converted to millimetres. The superclass receives the margin four times, the gutter three times
 * and then 0. One shared registration mark serves as the only item to rip and as the mark placed
 * on each page.
 */
package onyx.cutters.mutoh.sc;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.utils.UnitConvert;

public class SCSeriesCutterConstraints extends RipableCutterConstraints {
	private static final int MARGIN = UnitConvert.inches2mm(0.25);
	private static final int MARK_GUTTER = UnitConvert.inches2mm(0.5);
	private static final CutterRegistrationMark mark = new SCSeriesRegistrationMark();

	public SCSeriesCutterConstraints() {
		super(MARGIN, MARGIN, MARGIN, MARGIN,	MARK_GUTTER, MARK_GUTTER, MARK_GUTTER, 0);
	}

	public Collection<IRipable> getRipables() {
		Collection<IRipable> ripables = new LinkedList<IRipable>();
		ripables.add(mark);
		return ripables;
	}
	
	/**
	 * Only the first rectangle is read. Both marks sit one gutter to the left of its x; the first
	 * is one gutter above its top and the second is at its bottom edge. With x=100, y=50,
	 * height=300 and gutter G, the marks land at (100-G, 50-G) and (100-G, 350).
	 */
	public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle pageWidth, Rectangle pageHeight, ICutFile cutFile) {
		Collection<CutterConstraints.CutterMarkToPlace> newMarks = new LinkedList<CutterConstraints.CutterMarkToPlace>();
		newMarks.add(new CutterConstraints.CutterMarkToPlace(mark, pageWidth.x-MARK_GUTTER,
					pageWidth.y-MARK_GUTTER));		
		newMarks.add(new CutterConstraints.CutterMarkToPlace(mark, pageWidth.x-MARK_GUTTER,
					pageWidth.y+pageWidth.height));			
		return newMarks;
	}
}
