package onyx.cutters.jingwei;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Constraints of the Ameida (Jingwei) cutters (a flatbed cutter).
 */
public class JingweiCutterConstraints extends FlatbedCutterConstraints {

	public JingweiCutterConstraints(boolean isCutMethodFixed, boolean canUseAutoPosition) {
		super(isCutMethodFixed, canUseAutoPosition);
	}
}
