/*
 * Sets the page layout rules for the CAMM-1 Pro: a 250 margin on every side plus room for its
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
import onyx.cutters.roland.RolandCAMM1ProRegistrationMark;

public class CAMM1ProCutterConstraints extends RipableCutterConstraints
{
	/**
	 * One static mark object is shared by every instance and by all four placed corners.
	 */
	private final static CutterRegistrationMark mark = new RolandCAMM1ProRegistrationMark();
	private static final int TOP_MARGIN = 250;
	private static final int BOTTOM_MARGIN = 250;
	private static final int LEFT_MARGIN = 250;
	private static final int RIGHT_MARGIN = 250;
	
	public CAMM1ProCutterConstraints()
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
		// With bounds at x=500, y=500, width 1500, height 1500 and a mark w wide and h high, the
		// top row sits at y=500-h, the left column at x=500-w and the right column at x=2000.
		result.add(new CutterMarkToPlace(mark,impositionBounds.x - matWidth,impositionBounds.y - matHeight));
		result.add(new CutterMarkToPlace(mark,impositionBounds.x + impositionBounds.width,impositionBounds.y - matHeight));
		// The bottom row sits flush below the bounds, like the top one, at y = y + height,
		// for example 2000 in the example above.
		result.add(new CutterMarkToPlace(mark,impositionBounds.x - matWidth,impositionBounds.y + impositionBounds.height));
		result.add(new CutterMarkToPlace(mark,impositionBounds.x + impositionBounds.width,impositionBounds.y + impositionBounds.height));
		
		return result;
	}
}
