package onyx.cutters.elitron;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Constraints of the Elitron cutters (a flatbed cutter).
 */
public class ElitronCutterConstraints extends FlatbedCutterConstraints {

	public ElitronCutterConstraints(boolean isCutMethodFixed, boolean canUseAutoPosition) {
		super(isCutMethodFixed, canUseAutoPosition);
	}
}
