/*
 * Gives the Odyssey cutter its page margins and mark size, and places registration marks around a
 * cut rectangle. Four corner marks share one OdysseyRegistrationMark. Four numbered marks are
 * added beside them when the media is wide enough. getRipables returns the same five static mark
 * instances on every call.
 */
package onyx.cutters.gerber;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints.CutterMarkToPlace;
import onyx.framework.utils.UnitConvert;

public class OdysseyCutterConstraints extends RipableCutterConstraints {

	/**
	 * inches2mm returns an int here, so each margin and mark size is a whole number of
	 * millimetres.
	 */
	private static final int SIDE_MARGIN = UnitConvert.inches2mm(1.0);
	private static final int TOP_MARGIN = UnitConvert.inches2mm(3.0);
	private static final int BOTTOM_MARGIN = UnitConvert.inches2mm(4.5);
	
	private static final int MARK_WIDTH = UnitConvert.inches2mm(0.25);
	private static final int MARK_HEIGHT = UnitConvert.inches2mm(0.25);
	
	
	private static final OdysseyRegistrationMark mark = new OdysseyRegistrationMark();
	
	private static final NumberedRegistrationMark markOne = NumberedRegistrationMark
			.createRegMark(NumberedRegistrationMark.NUMBER.ONE);
	private static final NumberedRegistrationMark markTwo = NumberedRegistrationMark
			.createRegMark(NumberedRegistrationMark.NUMBER.TWO);
	private static final NumberedRegistrationMark markThree = NumberedRegistrationMark
			.createRegMark(NumberedRegistrationMark.NUMBER.THREE);
	private static final NumberedRegistrationMark markFour = NumberedRegistrationMark
			.createRegMark(NumberedRegistrationMark.NUMBER.FOUR);
	
	
	public OdysseyCutterConstraints() {
		
		// Margins go in as top, bottom, then the side margin twice. MARK_WIDTH fills all four
		// mark-size arguments, so MARK_HEIGHT is used only in getMarks.
		super(	TOP_MARGIN, BOTTOM_MARGIN,
				SIDE_MARGIN, SIDE_MARGIN,
				MARK_WIDTH, MARK_WIDTH,
				MARK_WIDTH, MARK_WIDTH);
	}
	
	@Override
	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> ripables = new LinkedList<IRipable>();
		
		ripables.add(mark);
		
		ripables.add(markOne);
		ripables.add(markTwo);
		ripables.add(markThree);
		ripables.add(markFour);
		
		return ripables;
	}

	/**
	 * With a mark size of 6 and a cut rectangle at x=100, y=50, width 400, height 300, the corner
	 * marks go to (94,44), (500,44), (94,350) and (500,350).
	 */
	public Collection<CutterMarkToPlace> getMarks(Rectangle cutRectangle, Rectangle mediaRectangle, ICutFile cutFile) {
		
		int markMinX = cutRectangle.x - MARK_WIDTH;
		int markMinY = cutRectangle.y - MARK_HEIGHT;
		int markMaxX = (cutRectangle.x + cutRectangle.width);
		int markMaxY = (cutRectangle.y + cutRectangle.height);
		
		ArrayList<CutterMarkToPlace> marksToPlace = new ArrayList<CutterMarkToPlace>(4);
		
		marksToPlace.add(new CutterMarkToPlace(mark, markMinX, markMinY));
		marksToPlace.add(new CutterMarkToPlace(mark, markMaxX, markMinY));
		marksToPlace.add(new CutterMarkToPlace(mark, markMinX, markMaxY));
		marksToPlace.add(new CutterMarkToPlace(mark, markMaxX, markMaxY));
		
		// Numbered marks are placed next to the corner marks when the media is wide enough
		if (mediaRectangle.width >= 2 * MARK_WIDTH) {
			// Continuing that example, ONE goes to (100,44), TWO to (494,44), FOUR to (100,350)
			// and THREE to (494,350). Numbers 1 and 2 run along the top row and 4 and 3 along the
			// bottom, so 1 to 4 goes round the rectangle.
			marksToPlace.add(new CutterMarkToPlace(markOne, markMinX + MARK_WIDTH, markMinY));
			marksToPlace.add(new CutterMarkToPlace(markTwo, markMaxX - MARK_WIDTH, markMinY));
			marksToPlace.add(new CutterMarkToPlace(markFour, markMinX + MARK_WIDTH, markMaxY));
			marksToPlace.add(new CutterMarkToPlace(markThree, markMaxX - MARK_WIDTH, markMaxY));
	
		}
		
		
		return marksToPlace;
	}


}
