/*
 * Stores a single total ink limit and a GCR flag, written as a two-value SCTB block and compared
 * field by field. No setters are shown, so the fields do not change after construction.
 */
package onyx.mediamanager.cms.inklimit;

import java.util.Locale;

public class LegacyInkLimit implements InkLimit {

	private double inkLimit;
	private boolean modifyGCR;
	
	private static final double DEFAULT_INKLIMIT = 4.f;
	private static final boolean DEFAULT_MODIFYGCR = false;


	public LegacyInkLimit(double inkLimit, boolean modifyGCR) {
		this.inkLimit = inkLimit;
		this.modifyGCR = modifyGCR;
	}
	
	public LegacyInkLimit() {
		inkLimit = DEFAULT_INKLIMIT;
		modifyGCR = DEFAULT_MODIFYGCR;
	}


	public double getInkLimit() {
		return inkLimit;
	}


	public boolean isModifyGCR() {
		return modifyGCR;
	}
	
	@Override
	public String getRepresentation() {
		// Locale.ROOT keeps '.' in the number; the defaults produce "SCTB { 4.000000 0 }".
		return String.format(Locale.ROOT, "SCTB { %f %d }\n", inkLimit, modifyGCR?1:0);
	}

	@Override
	public String getLabel() {
		// Uses the default locale; e.g. limit 3.2 with modifyGCR true gives "Limit=3.20, Modify
		// GCR=true".
		return String.format("[Legacy Ink Limit Settings: Limit=%.2f, Modify GCR=%s]", inkLimit, modifyGCR?"true":"false");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(inkLimit);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (modifyGCR ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LegacyInkLimit other = (LegacyInkLimit) obj;
		// Comparing bit patterns keeps equals consistent with the bit-based hashCode.
		if (Double.doubleToLongBits(inkLimit) != Double
				.doubleToLongBits(other.inkLimit))
			return false;
		if (modifyGCR != other.modifyGCR)
			return false;
		return true;
	}

}
