package onyx.cutters.summa.optiscout;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Constraints of the Summa OptiSCOUT (a flatbed cutter).
 */
public class OptiSCOUTCutterConstraints extends FlatbedCutterConstraints {

	public OptiSCOUTCutterConstraints(boolean isCutMethodFixed, boolean canUseAutoPosition) {
		super(isCutMethodFixed, canUseAutoPosition);
	}
}
