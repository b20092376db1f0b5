package onyx.cutters.colex;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Constraints of the Colex SharpCut (a flatbed cutter).
 */
public class ColexCutterConstraints extends FlatbedCutterConstraints {

	public ColexCutterConstraints(boolean isCutMethodFixed, boolean canUseAutoPosition) {
		super(isCutMethodFixed, canUseAutoPosition);
	}
}
