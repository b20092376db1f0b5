/*
 * Places registration marks around a cut area: four corner marks plus evenly spaced marks along
 * each side. All of them lie outside the margin bounds. getRipables hands the eight shared mark
 * shapes to the ripping step. getMarks positions those same mark objects for a given margin
 * rectangle and logs each corner placement.
 */
package onyx.cutters.gcc;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints.CutterMarkToPlace;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.UnitConvert;

public class GCCCutterConstraints extends RipableCutterConstraints {
	/**
	 * One margin value serves all eight constraints and every offset in getMarks.
	 */
	private static final int margin = UnitConvert.inches2mm(1.0);
	private static final GCCRegistrationMark topLeftMark = 
		new GCCRegistrationMark(GCCRegistrationMark.Type.TOP_LEFT, 2880, 2880);
	private static final GCCRegistrationMark topRightMark = 
		new GCCRegistrationMark(GCCRegistrationMark.Type.TOP_RIGHT, 2880, 2880);
	private static final GCCRegistrationMark bottomLeftMark = 
		new GCCRegistrationMark(GCCRegistrationMark.Type.BOTTOM_LEFT, 2880, 2880);
	private static final GCCRegistrationMark bottomRightMark = 
		new GCCRegistrationMark(GCCRegistrationMark.Type.BOTTOM_RIGHT, 2880, 2880);
	/**
	 * Edge marks double one of the two size arguments used by the corner marks.
	 */
	private static final GCCRegistrationMark topMark = 
		new GCCRegistrationMark(GCCRegistrationMark.Type.TOP, 5760, 2880);
	private static final GCCRegistrationMark rightMark = 
		new GCCRegistrationMark(GCCRegistrationMark.Type.RIGHT, 2880, 5760);
	private static final GCCRegistrationMark bottomMark = 
		new GCCRegistrationMark(GCCRegistrationMark.Type.BOTTOM, 5760, 2880);
	private static final GCCRegistrationMark leftMark = 
		new GCCRegistrationMark(GCCRegistrationMark.Type.LEFT, 2880, 5760);
	
	public GCCCutterConstraints() {
		super(margin, margin, margin, margin, margin, margin, margin, margin);
	}
	
	@Override
	public Collection<IRipable> getRipables() {
		Collection<IRipable> ripables = new LinkedList<IRipable>();
		
		ripables.add(topLeftMark);
		ripables.add(topRightMark);
		ripables.add(bottomLeftMark);
		ripables.add(bottomRightMark);
		ripables.add(topMark);
		ripables.add(rightMark);
		ripables.add(leftMark);
		ripables.add(bottomMark);
		
		return ripables;
	}

	@Override
	public Collection<CutterMarkToPlace> getMarks(Rectangle marginBounds, Rectangle totalBounds, ICutFile cutFile) {
		// minX and minY sit one margin outside the bounds, while maxX and maxY are the far edges
		// with no margin.
		double minX = marginBounds.x - margin;
		double minY = marginBounds.y - margin;
		int maxX = marginBounds.x + marginBounds.width;
		int maxY = marginBounds.y + marginBounds.height;
		
		ErrorLog.getInstance().logInfo("maxX = " + maxX + ", maxY = " + maxY);
		
		Collection<CutterMarkToPlace> marks = new LinkedList<CutterMarkToPlace>();
		
		// Corner marks sit a further 500 units past the margin on the left and top, but only 500
		// past the bounds on the right and bottom.
		marks.add( new CutterMarkToPlace(topLeftMark, marginBounds.x - margin - 500, marginBounds.y - margin - 500 ) );
		ErrorLog.getInstance().logInfo("Added TopLeft Mark at " + (marginBounds.x - margin - 500) + "," + (marginBounds.y - margin - 500));
		ErrorLog.getInstance().logInfo("Margin = " + margin);
		marks.add( new CutterMarkToPlace(topRightMark, marginBounds.x + marginBounds.width + 500, marginBounds.y - margin - 500) );
		ErrorLog.getInstance().logInfo("Added TopRight Mark at " + (marginBounds.x + marginBounds.width + 500) + "," + (marginBounds.y - margin - 500));
		
		// The padded width divided by 50000, truncated, gives the count; the next line's integer
		// division also truncates the spacing. A padded width of 120000 gives 2 marks 40000 apart:
		// i runs at minX+40000 and minX+80000, and minX+120000 passes the limit.
		int numTopMarks = (int)((marginBounds.width + (2 * margin))/50000.0d);
		double increment = (marginBounds.width + (2 * margin))/(numTopMarks + 1);
		// Below 50000 the count is 0 and the spacing equals the padded width, so this loop adds no
		// edge marks.
		for(double i = minX + increment ; i <= (maxX - (increment/2.0d)) ; i += increment) {
			// Each mark is shifted back one margin from i.
			Point point = new Point((int)i-margin, (int)minY - 500);
			marks.add( new CutterMarkToPlace(topMark, point ) );
			point = new Point((int)i-margin, maxY + 500);
			marks.add( new CutterMarkToPlace(bottomMark, point ) );
		}
		
		// The side count divides the padded height by the top spacing, not by 50000, and then
		// splits the height into that many plus one equal gaps.
		int numLeftMarks = (int)((marginBounds.height + (2 * margin))/increment);
		increment = (marginBounds.height + (2 * margin))/(numLeftMarks + 1);
		for(double i = minY + increment ; i <= (maxY - (increment/2.0d)) ; i += increment) {
			Point point = new Point((int)minX - 500, (int)i - margin);
			marks.add( new CutterMarkToPlace(leftMark, point ) );
			point = new Point( maxX + 500, (int)i - margin);
			marks.add( new CutterMarkToPlace(rightMark, point ) );
		}
		
		marks.add( new CutterMarkToPlace(bottomLeftMark, marginBounds.x - margin - 500, marginBounds.y + marginBounds.height + 500) );
		ErrorLog.getInstance().logInfo("Added BottomLeft Mark at " + (marginBounds.x - margin - 500) + "," + (marginBounds.y + marginBounds.height + 500));
		marks.add( new CutterMarkToPlace(bottomRightMark, marginBounds.x + marginBounds.width + 500, marginBounds.y + marginBounds.height + 500) );
		ErrorLog.getInstance().logInfo("Added BottomRight Mark at " + (marginBounds.x + marginBounds.width + 500) + "," + (marginBounds.y + marginBounds.height + 500));
		
		return marks;
	}

}
