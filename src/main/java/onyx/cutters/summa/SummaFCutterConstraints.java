package onyx.cutters.summa;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Constraints of the Summa F series (a flatbed cutter).
 */
public class SummaFCutterConstraints extends FlatbedCutterConstraints {

	public SummaFCutterConstraints(boolean isCutMethodFixed, boolean canUseAutoPosition) {
		super(isCutMethodFixed, canUseAutoPosition);
	}
}
