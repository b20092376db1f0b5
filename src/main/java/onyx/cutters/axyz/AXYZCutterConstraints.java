/*
 * Reserves a one-inch margin on every side of the cut area and supplies a single shared
 * AXYZRegistrationMark, both as the only ripable and as the only mark to place.
 */
package onyx.cutters.axyz;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.utils.UnitConvert;

public class AXYZCutterConstraints extends RipableCutterConstraints
{
	/**
	 * One inch converted to millimetres through UnitConvert and applied to all four sides.
	 */
	private static final int margin = UnitConvert.inches2mm(1.0);
	private static final AXYZRegistrationMark mark = new AXYZRegistrationMark();
	
	public AXYZCutterConstraints() {
		super(margin, margin, margin, margin, 1000, 0, 1000, 0);
	}

	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> list = new LinkedList<IRipable>();
		list.add(mark);
		return list;
	}

	public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle source,
			Rectangle bounds, ICutFile file)
	{	
		LinkedList<CutterConstraints.CutterMarkToPlace> list = new LinkedList<CutterConstraints.CutterMarkToPlace>();

		// The mark sits 1000 units lower in both x and y than the source origin; for example, a
		// source at (5000, 3000) puts it at (4000, 2000).
		list.add(new CutterConstraints.CutterMarkToPlace(mark ,source.x - 1000, source.y - 1000));

		return list;
	}

}
