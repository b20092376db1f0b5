package onyx.cutters.dxf;

import onyx.cutters.icut.FlatbedCutterConstraints;

/**
 * Constraints of the Trotec laser cutters, which take DXF files (a flatbed cutter).
 */
public class DXFCutterConstraints extends FlatbedCutterConstraints {

	public DXFCutterConstraints(boolean isCutMethodFixed, boolean canUseAutoPosition) {
		super(isCutMethodFixed, canUseAutoPosition);
	}
}
