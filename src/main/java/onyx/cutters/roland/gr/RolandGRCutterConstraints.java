/*
 * Sets fixed margins for this cutter and says where its registration mark goes. A single static
 * mark object serves both as the ripable image to render and as the mark placed at four corners
 * around the margin rectangle.
 */
package onyx.cutters.roland.gr;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.cutters.roland.RolandCAMM1ProRegistrationMark;

public class RolandGRCutterConstraints extends RipableCutterConstraints
{

	private static final CutterRegistrationMark mark = new RolandCAMM1ProRegistrationMark();
	private static final int TOP_MARGIN = 250;
	private static final int BOTTOM_MARGIN = 250;
	private static final int LEFT_MARGIN = 250;
	private static final int RIGHT_MARGIN = 250;
	
	


	public RolandGRCutterConstraints()
	{ 
		// Margins are passed in the order top, left, right, bottom, followed by the mark's height
		// twice and its width twice, all read from the one shared mark.
		super( TOP_MARGIN, LEFT_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN,
				mark.getSize().height, mark.getSize().height, mark.getSize().width, mark.getSize().width);	
		
		
		
	}
	public Collection<IRipable> getRipables()
	{
		LinkedList<IRipable> list = new LinkedList<IRipable>();
		list.add (mark);
		return list;
	}

	public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle marginRect, Rectangle cutRect, ICutFile cutFile)
	{
		int markWidth = mark.getSize().width;
		int markHeight = mark.getSize().height;
		LinkedList<CutterConstraints.CutterMarkToPlace> list = new LinkedList<CutterConstraints.CutterMarkToPlace>();
		// Marks sit just outside the corners of marginRect. With marginRect (1000,1000,5000,3000)
		// and a 100x100 mark, the positions are (900,900), (6000,900), (900,4100) and (6000,4100).
		// The bottom marks are placed a full mark height below the bottom edge.
		list.add (new CutterConstraints.CutterMarkToPlace (mark, marginRect.x - markWidth, marginRect.y - markHeight));
		list.add (new CutterConstraints.CutterMarkToPlace (mark, marginRect.x + marginRect.width, marginRect.y - markHeight));
		list.add (new CutterConstraints.CutterMarkToPlace (mark, marginRect.x - markWidth, marginRect.y + marginRect.height + markHeight));
		list.add ( new CutterConstraints.CutterMarkToPlace (mark, marginRect.x + marginRect.width, marginRect.y + marginRect.height + markHeight));

		return list;
	}

	

}
