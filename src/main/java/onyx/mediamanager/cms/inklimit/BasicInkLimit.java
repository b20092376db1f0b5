/*
 * Holds the same settings as AdvancedInkLimit, but with one value shared by all single-ink
 * channels and one by all double-ink channels. getRepresentation repeats each shared value across
 * three slots and writes 2 in slot 2; setAll checks that marker before reading an array back.
 * getLabel summarizes the values, and equals and hashCode cover all seven fields.
 */
package onyx.mediamanager.cms.inklimit;

import java.util.Locale;

public class BasicInkLimit implements InkLimit {

	private double singleInk;
	private double doubleInk;
	private double plus3Ink;
	private double chromatic;
	private double black;
	private boolean autoChromatic=true;
	private boolean autoBlack=true;
	private static final double DEFAULT_INKLIMIT = 4.f;
	private static final double DEFAULT_BLACKCOMP = 1.f;
	private static final double DEFAULT_CHROMATIC = 1.f;
	
	public void setAutoBlack(boolean autoBlack) {
		this.autoBlack = autoBlack;
	}

	public void setAutoChromatic(boolean autoChromatic) {
		this.autoChromatic = autoChromatic;
	}

	public boolean getAutoBlack() {
		return autoBlack;
	}

	public boolean getAutoChromatic() {
		return autoChromatic;
	}

	public BasicInkLimit(double singleInk, double doubleInk, double plus3Ink, 
                                double chromatic, double black, boolean autoChromatic, boolean autoBlack) {
		this.singleInk = singleInk;
		this.doubleInk = doubleInk;
		this.plus3Ink = plus3Ink;
		this.chromatic = chromatic;
		this.black = black;
		this.autoChromatic = autoChromatic;
		this.autoBlack = autoBlack;
	}
	
	/**
	 * The auto flags keep their initializer value, true, and black and chromatic take the 1.0
	 * defaults.
	 */
	public BasicInkLimit(double singleInk, double doubleInk, double plus3Ink) {
		this.singleInk = singleInk;
		this.doubleInk = doubleInk;
		this.plus3Ink = plus3Ink;
		this.chromatic = DEFAULT_CHROMATIC;
		this.black = DEFAULT_BLACKCOMP;
	}
	
	/**
	 * Values from an array count as explicit, so both auto flags are turned off even when setAll
	 * rejects the array.
	 */
	public BasicInkLimit(double[] input) {
		setAll(input);
		autoChromatic = false;
		autoBlack = false;
	}
	
	public BasicInkLimit() {
		singleInk = DEFAULT_INKLIMIT;
		doubleInk = DEFAULT_INKLIMIT;
		plus3Ink = DEFAULT_INKLIMIT;
		chromatic = DEFAULT_CHROMATIC;
		black = DEFAULT_BLACKCOMP;
	}
	
	private void setAll(double[] input) {
		// Only arrays with 2 in slot 2 are read; a rejected array leaves the limits at 0. From
		// each triple only the first slot is used, so slots 3 to 5 holding 0.9, 0.8 and 0.7 give
		// singleInk 0.9. An array shorter than 11 throws ArrayIndexOutOfBoundsException.
		if(input[2] != 2.f) return; //not basic
		singleInk = input[3];
		doubleInk = input[6];
		plus3Ink = input[9];
		black = input[10];
    	if(input.length > 12) {
    		chromatic = input[12];
    	}
    	else {
    		chromatic = DEFAULT_CHROMATIC;
    	}
	}
	
	@Override
	public String getRepresentation() {
		// Locale.ROOT keeps '.' as the decimal separator. 0 and 2 fill slots 1 and 2, each shared
		// value fills three slots, and slot 11 is 0.0. The second line writes autoBlack, then
		// autoChromatic, as 1 or 0.
		return String.format(Locale.ROOT, "SCTB { %f %d %d %f %f %f %f %f %f %f %f %f %f }\nSCTBAUTOVALUES { %d %d }\n", 
							singleInk, 0,2,singleInk, singleInk, singleInk, doubleInk, doubleInk, doubleInk, 
							plus3Ink, black, 0.0, chromatic, (autoBlack?1:0), (autoChromatic?1:0));
	}

	public double getSingleInk() {
		return singleInk;
	}

	public void setSingleInk(double singleInk) {
		this.singleInk = singleInk;
	}

	public double getDoubleInk() {
		return doubleInk;
	}

	public void setDoubleInk(double doubleInk) {
		this.doubleInk = doubleInk;
	}

	public double getPlus3Ink() {
		return plus3Ink;
	}

	public void setPlus3Ink(double plus3Ink) {
		this.plus3Ink = plus3Ink;
	}

	public double getChromatic() {
		return chromatic;
	}

	public void setChromatic(double chromatic) {
		this.chromatic = chromatic;
	}

	public double getBlack() {
		return black;
	}

	public void setBlack(double black) {
		this.black = black;
	}

	@Override
	public String getLabel() {
		// For example, singleInk 3.5 gives A=350 and black 2.0 gives D=25%.
		return String.format("[Basic Ink Limit Settings: A=%d, B=%d, C=%d, D=%d%%, E=%d%%]",
		    Math.round(singleInk * 100), Math.round(doubleInk * 100), Math.round(plus3Ink * 100), toPercent(black), toPercent(chromatic));
	}
	
	private static int toPercent(double percentage) {
	    // Same mapping as in AdvancedInkLimit: 1.0 gives 0 and 5.0 gives 100.
	    return (int)Math.round(100.0*(percentage-1.0)/4.0);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; booleans use the Boolean.hashCode values, and doubles
		// are hashed by their bit pattern.
		final int prime = 31;
		int result = 1;
		result = prime * result + (autoBlack ? 1231 : 1237);
		result = prime * result + (autoChromatic ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(black);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(chromatic);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(doubleInk);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(plus3Ink);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(singleInk);
		result = prime * result + (int) (temp ^ (temp >>> 32));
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
		BasicInkLimit other = (BasicInkLimit) obj;
		if (autoBlack != other.autoBlack)
			return false;
		if (autoChromatic != other.autoChromatic)
			return false;
		// Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, consistent with
		// hashCode.
		if (Double.doubleToLongBits(black) != Double
				.doubleToLongBits(other.black))
			return false;
		if (Double.doubleToLongBits(chromatic) != Double
				.doubleToLongBits(other.chromatic))
			return false;
		if (Double.doubleToLongBits(doubleInk) != Double
				.doubleToLongBits(other.doubleInk))
			return false;
		if (Double.doubleToLongBits(plus3Ink) != Double
				.doubleToLongBits(other.plus3Ink))
			return false;
		if (Double.doubleToLongBits(singleInk) != Double
				.doubleToLongBits(other.singleInk))
			return false;
		return true;
	}

}
