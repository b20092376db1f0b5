package onyx.cutters.roland.cjsj;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.utils.UnitConvert;
import onyx.cutters.roland.RolandHalfInchRegistrationMark;

/**
 * Constraints that place four half-inch registration marks just outside the document corners.
 */
public class RolandCJSJCutterConstraints extends RipableCutterConstraints
{
	private static final RolandHalfInchRegistrationMark mark = new RolandHalfInchRegistrationMark();
	
	/**
	 * Margins and the mark size are in internal units; the sides share one margin, and the bottom
	 * is the largest.
	 */
	private final static int TOP_MARGIN = 2000;
	private final static int SIDE_MARGIN = 3000;
	private final static int BOTTOM_MARGIN = 5500;
	private final static int MARK_DIAM = UnitConvert.inches2mm(0.5);
	
	public RolandCJSJCutterConstraints()
	{
		super(TOP_MARGIN, BOTTOM_MARGIN, SIDE_MARGIN, SIDE_MARGIN, MARK_DIAM, MARK_DIAM, MARK_DIAM, MARK_DIAM);
	}

	public Collection<IRipable> getRipables()
	{
		LinkedList<IRipable> ripList = new LinkedList<IRipable>();
		ripList.add(mark);
		return ripList;
	}

	@Override
	public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle documentBounds, Rectangle imageableBounds, ICutFile cutFile)
	{
		LinkedList<CutterConstraints.CutterMarkToPlace> markList = new LinkedList<CutterConstraints.CutterMarkToPlace>();
		// Marks sit outside the document: top-left and bottom-left are shifted back by one mark
		// diameter, while the right and bottom ones begin at the far edge. For example, bounds at
		// x 0 with width 10000 give mark x values of -1000 and 10000.
		markList.add(new CutterConstraints.CutterMarkToPlace(mark, documentBounds.x - MARK_DIAM, documentBounds.y - MARK_DIAM));
		markList.add(new CutterConstraints.CutterMarkToPlace(mark, documentBounds.x + documentBounds.width, documentBounds.y - MARK_DIAM));
		markList.add(new CutterConstraints.CutterMarkToPlace(mark, documentBounds.x - MARK_DIAM, documentBounds.y + documentBounds.height));
		markList.add(new CutterConstraints.CutterMarkToPlace(mark, documentBounds.x + documentBounds.width, documentBounds.y + documentBounds.height));
		return markList;
	}
}
