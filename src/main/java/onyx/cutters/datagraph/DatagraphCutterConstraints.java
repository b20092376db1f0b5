package onyx.cutters.datagraph;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.utils.UnitConvert;

/**
 * Cutter constraints for the Allen Datagraph cutters: four corner registration marks placed just outside the
 * ripped area.
 */
public class DatagraphCutterConstraints extends RipableCutterConstraints {

	/**
	 * Shared mark instances; getRipables and getMarks hand out these same objects, so every job
	 * uses them.
	 */
	private static final DatagraphRegistrationMark	mark_tl	=	
			new DatagraphRegistrationMark(DatagraphRegistrationMark.DatagraphMarkCorner.TOP_LEFT);

	private static final DatagraphRegistrationMark	mark_tr	=	
			new DatagraphRegistrationMark(DatagraphRegistrationMark.DatagraphMarkCorner.TOP_RIGHT);

	private static final DatagraphRegistrationMark	mark_bl	=	
			new DatagraphRegistrationMark(DatagraphRegistrationMark.DatagraphMarkCorner.BOTTOM_LEFT);

	private static final DatagraphRegistrationMark	mark_br	=	
			new DatagraphRegistrationMark(DatagraphRegistrationMark.DatagraphMarkCorner.BOTTOM_RIGHT);

	/**
	 * Default constructor.
	 */
	public DatagraphCutterConstraints() {
		// Margins are given in inches and converted to millimetres; the four 1300 values are
		// passed to the base class unchanged.
		super(UnitConvert.inches2mm(1.5),
				UnitConvert.inches2mm(2.0),
				UnitConvert.inches2mm(1.25),
				UnitConvert.inches2mm(1.00),
				1300,
				1300,
				1300,
				1300);
	}
	
	/** {@inheritDoc} */
	public Collection<IRipable> getRipables() {
		// Always returns all four corner marks in the order TL, TR, BL, BR.
		LinkedList<IRipable> ret = new LinkedList<IRipable>();
		ret.add(mark_tl);
		ret.add(mark_tr);
		ret.add(mark_bl);
		ret.add(mark_br);
		return ret;
	}
	
	/** {@inheritDoc} */
	public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle rip, Rectangle file,
							ICutFile cutFile) {
		LinkedList<CutterConstraints.CutterMarkToPlace> ret = new LinkedList<CutterConstraints.CutterMarkToPlace>();
		// Only the top-left size is read, so all four marks are taken to share one size.
		Dimension size = mark_tl.getSize();
		// Each mark sits just outside the rip rectangle: left and top marks are shifted back by
		// the mark size, right and bottom marks start at the far edge.
		ret.add(new CutterConstraints.CutterMarkToPlace(mark_tl, rip.x - size.width, rip.y - size.height));
		ret.add(new CutterConstraints.CutterMarkToPlace(mark_tr, rip.x + rip.width, rip.y - size.height));
		ret.add(new CutterConstraints.CutterMarkToPlace(mark_bl, rip.x - size.width, rip.y + rip.height));
		ret.add(new CutterConstraints.CutterMarkToPlace(mark_br, rip.x + rip.width, rip.y + rip.height));
		return ret;
	}
}
