/*
 * Sets the page layout rules for the GX cutter: a 250 margin on every side plus room for one
 * registration mark. That mark is returned as the only item to rip and is placed once at each
 * corner around the imposed area.
 */
package onyx.cutters.roland.camm1pro;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutters.roland.Roland10mmRegistrationMark;

public class CAMM1GXCutterConstraints extends RipableCutterConstraints
{
	/**
	 * One static mark object is shared by every instance and by all four placed corners.
	 */
	private final static CutterRegistrationMark mark = new Roland10mmRegistrationMark();
	private static final int TOP_MARGIN = 250;
	private static final int BOTTOM_MARGIN = 250;
	private static final int LEFT_MARGIN = 250;
	private static final int RIGHT_MARGIN = 250;
	
	public CAMM1GXCutterConstraints()
	{
		// After the four margins come the mark's height twice and then its width twice.
		super(TOP_MARGIN,BOTTOM_MARGIN,LEFT_MARGIN,RIGHT_MARGIN, mark.getSize().height, mark.getSize().height, mark.getSize().width, mark.getSize().width);
	}
	
	@Override
	public Collection<IRipable> getRipables()
	{
		Collection<IRipable> ripables = new LinkedList<IRipable>();
		ripables.add(mark);
		return ripables;
	}

	@Override
	public Collection<CutterMarkToPlace> getMarks(Rectangle impositionBounds,Rectangle fullImageBounds, ICutFile file)
	{
		int matWidth = mark.getSize().width;
		int matHeight = mark.getSize().height;
		
		//corners
		Collection<CutterMarkToPlace> result = new LinkedList<CutterMarkToPlace>();
		// With bounds at x=1000, y=1000, width 3000, height 3000 and a mark w wide and h high, the
		// top row sits at y=1000-h, the left column at x=1000-w and the right column at x=4000.
		result.add(new CutterMarkToPlace(mark,impositionBounds.x - matWidth,impositionBounds.y - matHeight));
		result.add(new CutterMarkToPlace(mark,impositionBounds.x + impositionBounds.width,impositionBounds.y - matHeight));
		// The bottom marks are placed flush below the bounds, like the top ones; for the example
		// above they land at y=4000.
		result.add(new CutterMarkToPlace(mark,impositionBounds.x - matWidth,impositionBounds.y + impositionBounds.height));
		result.add(new CutterMarkToPlace(mark,impositionBounds.x + impositionBounds.width,impositionBounds.y + impositionBounds.height));
		
		return result;
	}
}
