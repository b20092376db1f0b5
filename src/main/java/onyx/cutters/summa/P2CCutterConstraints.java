/*
 * Supplies the registration marks for jobs on this cutter. It declares the margins the marks need
 * around a job and lists the mark types to be ripped. For a given job, getMarks places two columns
 * of marks just outside its left and right edges. It adds extra rows for tall jobs and puts one
 * numbered mark on the bottom row.
 */
package onyx.cutters.summa;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.utils.UnitConvert;

public class P2CCutterConstraints extends RipableCutterConstraints {
	
	
	private static final int MARK_WIDTH = UnitConvert.inches2mm(0.25);	//.25 inches (approx 6mm) as horizontal width
	private static final int MARK_HEIGHT = UnitConvert.inches2mm(0.25);	// .25 inches (approx 6mm) as vertical height
	
	/**
	 * Clear gap between the job and each mark, four mark widths wide; the constructor's margins
	 * add one mark size to it.
	 */
	private static final int spaceAroundMark = 4 * MARK_WIDTH;	// we want space around the mark, so multiply it by a factor of 4
	
	/**
	 * Single shared instances, reused by every list and placement this class returns.
	 */
	private static final SummaRegistrationMark mark = new SummaRegistrationMark();
	private static final NumberedRegistrationMark numberMark = new NumberedRegistrationMark();
	
	/**
	 * The desired vertical distance between rows of marks
	 */
	private final static int DESIRED_MARK_Y_DISTANCE = 40000;

	public P2CCutterConstraints() {
		super(2000, 8000, 
				2000, 2000, 
				spaceAroundMark + MARK_HEIGHT,
				spaceAroundMark + MARK_HEIGHT,
				spaceAroundMark + MARK_WIDTH,
				spaceAroundMark + MARK_WIDTH);
	}

	/**
	 * Returns a new list each call, holding both mark types so each can be ripped.
	 */
	public Collection<IRipable> getRipables() 
	{
		LinkedList<IRipable> ret = new LinkedList<IRipable>();
		ret.add(mark);
		ret.add(numberMark);
		
		return ret;
	}


	public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle jobBounds,
			Rectangle cutterBounds, ICutFile cutFile) 
	{
		// Left marks end one gap before the job's left edge; right marks start one gap after its
		// right edge. Bottom and top are set the same way vertically.
		int left = jobBounds.x - spaceAroundMark - MARK_WIDTH;
		int right = jobBounds.x + jobBounds.width + spaceAroundMark;
		int bottom = jobBounds.y - spaceAroundMark - MARK_HEIGHT;
		int top = jobBounds.y + jobBounds.height + spaceAroundMark;
		
		// Long jobs get additional rows of marks
		int actualNumber;
		if (jobBounds.height < DESIRED_MARK_Y_DISTANCE)
		{
			actualNumber = 2;
		}
		else
		{
			// Example: a span of 100000 gives ceil(2.5)+1 = 4 rows, so no two rows sit more than
			// the desired distance apart.
			actualNumber = (int)Math.ceil((double)(top - bottom) / DESIRED_MARK_Y_DISTANCE) + 1;
		}
		
		// Subtracting the mark height puts the top row's mark ending exactly at top. With 4 rows,
		// the spacing is (span - height)/3.
		int markDistance = (top - mark.getSize().height - bottom ) / (actualNumber - 1);
		
		// Two marks per row, left and right.
		ArrayList<CutterConstraints.CutterMarkToPlace> results = new ArrayList<CutterConstraints.CutterMarkToPlace>(actualNumber << 1);
		for (int i = 0; i < actualNumber; i++)
		{
			results.add(new CutterConstraints.CutterMarkToPlace(mark, 
				left, bottom + (markDistance * i)));
			results.add(new CutterConstraints.CutterMarkToPlace(mark, 
				right, bottom + (markDistance * i)));	
		}
		
		if (cutterBounds.width >= MARK_WIDTH)	// add the number mark if width is large enough
		{
			// Placed on the bottom row, one gap to the right of the lower-left mark.
			results.add(new CutterConstraints.CutterMarkToPlace(numberMark, 
				left + MARK_WIDTH + spaceAroundMark, bottom));
		}
		
		return results;
	}

}
