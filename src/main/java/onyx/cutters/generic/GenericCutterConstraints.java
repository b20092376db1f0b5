/*
 * Sets a one-inch margin on every side, converted to millimetres, and uses a single shared
 * registration mark as the only ripable. getMarks places that mark once for each cut file.
 */
package onyx.cutters.generic;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.utils.UnitConvert;

public class GenericCutterConstraints extends RipableCutterConstraints {

	private static final int margin = UnitConvert.inches2mm(1.0);

	private static final GenericRegistrationMark mark = new GenericRegistrationMark();

	public GenericCutterConstraints() {
		super(margin, margin, margin, margin, 1000, 0, 1000, 0);
	}

	@Override
	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> ripables = new LinkedList<IRipable>();
		ripables.add(mark);
		return ripables;
	}

	@Override
	public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle boundingRect,
			Rectangle ripableRect, ICutFile file) {
		LinkedList<CutterConstraints.CutterMarkToPlace> marks = new LinkedList<CutterConstraints.CutterMarkToPlace>();
		// The mark sits 1000 units up and left of the bounding rectangle's corner. For example, a
		// rectangle at (5000, 2000) puts the mark at (4000, 1000).
		marks.add(new CutterConstraints.CutterMarkToPlace(mark, boundingRect.x - 1000, boundingRect.y - 1000));
		return marks;
	}

}
