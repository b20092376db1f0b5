/*
 * Gives this cutter a one-inch margin on all four sides, converted to millimetres, and one
 * registration mark. getRipables and getMarks both return that same static mark instance.
 */
package onyx.cutters.comagrav;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.utils.UnitConvert;

public class ComagravCutterConstraints extends RipableCutterConstraints {
	
	private static final int margin = UnitConvert.inches2mm(1.0);
	private static final ComagravRegistrationMark mark = new ComagravRegistrationMark();
	
	public ComagravCutterConstraints() {
		super( margin, margin, margin, margin, 1000, 0, 1000, 0);
	}

	@Override
	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> list = new LinkedList<IRipable>();
		list.add(mark);
		return list;
	}

	@Override
	public Collection<CutterMarkToPlace> getMarks(
			Rectangle surface, 
			Rectangle imageBounds,
			ICutFile cutFile) {
		LinkedList<CutterMarkToPlace> list = new LinkedList<CutterMarkToPlace>();
		// Offset 1000 units left of and above the surface corner: a surface at (0,0) puts the mark
		// at (-1000,-1000). imageBounds and cutFile are not read.
		list.add(new CutterMarkToPlace(mark, surface.x-1000, surface.y-1000));
		return list;
	}
	
}
