package onyx.mediamanager.cms.inklimit;

import java.util.Locale;

/**
 * One total ink limit for all channels, used for ink sets that are not CMY based (fewer than
 * three conventional channels, or multi-channel output).
 */
public class MultiChannelInkLimit implements InkLimit {

	private double totalInk;
	private double chromatic;
	private double black;
	private boolean autoChromatic=true;
	private boolean autoBlack=true;
	private static final double DEFAULT_INKLIMIT = 4.f;
	private static final double DEFAULT_BLACKCOMP = 1.f;
	private static final double DEFAULT_CHROMATIC = 1.f;

	public MultiChannelInkLimit(double totalInk, double chromatic, double black, boolean autoChromatic, boolean autoBlack) {
		this.totalInk = totalInk;
		this.chromatic = chromatic;
		this.black = black;
		this.autoChromatic = autoChromatic;
		this.autoBlack = autoBlack;
	}

	public MultiChannelInkLimit(double totalInk) {
		this.totalInk = totalInk;
		this.chromatic = DEFAULT_CHROMATIC;
		this.black = DEFAULT_BLACKCOMP;
	}

	public MultiChannelInkLimit(double[] input) {
		setAll(input);
		autoChromatic = false;
		autoBlack = false;
	}

	public MultiChannelInkLimit() {
		this(DEFAULT_INKLIMIT);
	}

	private void setAll(double[] input) {
		// Same layout as the basic and advanced forms, with type code 3 in the third entry; the
		// total is repeated in every limit entry.
		if(input.length < 11 || input[2] != 3.f) return;
		totalInk = input[3];
		black = input[10];
		chromatic = input.length > 12 ? input[12] : DEFAULT_CHROMATIC;
	}

	@Override
	public String getRepresentation() {
		return String.format(Locale.ROOT, "SCTB { %f %d %d %f %f %f %f %f %f %f %f %f %f }\nSCTBAUTOVALUES { %d %d }\n",
							totalInk, 0, 3, totalInk, totalInk, totalInk, totalInk, totalInk, totalInk,
							totalInk, black, 0.0, chromatic, (autoBlack?1:0), (autoChromatic?1:0));
	}

	@Override
	public String getLabel() {
		return String.format("[Multi-Channel Ink Limit Settings: Total=%d]", Math.round(totalInk * 100));
	}

	public double getTotalInk() {
		return totalInk;
	}

	public double getChromatic() {
		return chromatic;
	}

	public double getBlack() {
		return black;
	}

	public boolean getAutoBlack() {
		return autoBlack;
	}

	public boolean getAutoChromatic() {
		return autoChromatic;
	}

	public void setAutoBlack(boolean autoBlack) {
		this.autoBlack = autoBlack;
	}

	public void setAutoChromatic(boolean autoChromatic) {
		this.autoChromatic = autoChromatic;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (autoBlack ? 1231 : 1237);
		result = prime * result + (autoChromatic ? 1231 : 1237);
		result = prime * result + Double.hashCode(black);
		result = prime * result + Double.hashCode(chromatic);
		result = prime * result + Double.hashCode(totalInk);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		MultiChannelInkLimit other = (MultiChannelInkLimit) obj;
		return autoBlack == other.autoBlack && autoChromatic == other.autoChromatic
				&& Double.doubleToLongBits(black) == Double.doubleToLongBits(other.black)
				&& Double.doubleToLongBits(chromatic) == Double.doubleToLongBits(other.chromatic)
				&& Double.doubleToLongBits(totalInk) == Double.doubleToLongBits(other.totalInk);
	}
}
