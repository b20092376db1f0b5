package onyx.cutters.icut;

/**
 * Constraints of the Zund flatbed cutters, which register the job with the i-cut camera.
 */
public class ZundCutterConstraints extends FlatbedCutterConstraints {

	public ZundCutterConstraints(boolean isCutMethodFixed, boolean canUseAutoPosition) {
		super(isCutMethodFixed, canUseAutoPosition);
	}

	@Override
	public boolean isICut() {
		return true;
	}
}
