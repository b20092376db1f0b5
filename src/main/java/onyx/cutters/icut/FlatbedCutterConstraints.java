package onyx.cutters.icut;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;

/**
 * Constraints of a flatbed cutter: the media lies still on the bed, so there are no physical
 * margins or mark gutters, and the cutter places no marks of its own in the cut file.
 */
public class FlatbedCutterConstraints extends CutterConstraints {

	/** Whether the cut method is fixed by the device rather than chosen per job. */
	protected final boolean isCutMethodFixed;

	/** Whether the device can position the job on the bed by itself. */
	protected final boolean canUseAutoPosition;

	public FlatbedCutterConstraints(boolean isCutMethodFixed, boolean canUseAutoPosition) {
		super(0, 0, 0, 0, 0, 0, 0, 0);
		this.isCutMethodFixed = isCutMethodFixed;
		this.canUseAutoPosition = canUseAutoPosition;
	}

	@Override
	public Collection<CutterMarkToPlace> getMarks(Rectangle mediaSize, Rectangle cutSize, ICutFile cutFile) {
		return new LinkedList<CutterMarkToPlace>();
	}

	@Override
	public boolean isFlatbed() {
		return true;
	}
}
