/*
 * Holds per-channel ink limits (three single-ink values, three double-ink values and one plus3Ink
 * value) together with black and chromatic settings and their auto flags. getRepresentation writes
 * them as SCTB text with 13 slots, and setAll reads the same slot layout back from an array. Slot
 * 2 is written as 1 here, while BasicInkLimit writes 2. getLabel gives a readable summary, and
 * equals and hashCode cover every field.
 */
package onyx.mediamanager.cms.inklimit;

import java.util.Arrays;
import java.util.Locale;

public class AdvancedInkLimit implements InkLimit {

	/**
	 * Both arrays are length 3 after any constructor, but setSingleInk and setDoubleInk store
	 * whatever array they are given.
	 */
	private double[] singleInk = new double[3]; 
	private double[] doubleInk = new double[3]; 
	private double plus3Ink;
	private double chromatic;
	private double black;
	private boolean autoChromatic=true;
	private boolean autoBlack=true;
	/**
	 * Default limit 4.0 for every channel; black and chromatic default to 1.0, which toPercent
	 * shows as 0%.
	 */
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

	public AdvancedInkLimit(double[] singleInk, double[] doubleInk, double plus3Ink, 
                                double chromatic, double black, boolean autoChromatic, boolean autoBlack) {
		// Arrays of any other length are ignored, leaving the zero-filled arrays from the field
		// initializers.
		if(singleInk.length == 3) {
			this.singleInk = Arrays.copyOf(singleInk, singleInk.length);
		}
		if(doubleInk.length == 3) {
			this.doubleInk = Arrays.copyOf(doubleInk, doubleInk.length);
		}
		this.plus3Ink = plus3Ink;
		this.chromatic = chromatic;
		this.black = black;
		this.autoChromatic = autoChromatic;
		this.autoBlack = autoBlack;
	}
	
	/**
	 * The auto flags keep their initializer value, true.
	 */
	public AdvancedInkLimit(double single1, double single2, double single3, double double1, double double2, double double3, double plus3Ink) {
		singleInk[0] = single1;
		singleInk[1] = single2;
		singleInk[2] = single3;
		
		doubleInk[0] = double1;
		doubleInk[1] = double2;
		doubleInk[2] = double3;
		
		this.plus3Ink = plus3Ink;
		chromatic = DEFAULT_CHROMATIC;
		black = DEFAULT_BLACKCOMP;
	}
	
	/**
	 * Values taken from an array count as explicit, so both auto flags are turned off; an array
	 * shorter than 11 leaves every limit at 0.
	 */
	public AdvancedInkLimit(double[] input) {
		setAll(input);
		autoChromatic = false;
		autoBlack = false;
	}
	
	public AdvancedInkLimit() {
		int i;
		for(i = 0; i<3;i++) {
			singleInk[i] = DEFAULT_INKLIMIT;
			doubleInk[i] = DEFAULT_INKLIMIT;
		}
		plus3Ink = DEFAULT_INKLIMIT;
		chromatic = DEFAULT_CHROMATIC;
		black = DEFAULT_BLACKCOMP;
	}
	
	private void setAll(double[] input) {
		// Slot layout: 3 to 5 single, 6 to 8 double, 9 plus3Ink, 10 black, 12 chromatic, and slot
		// 11 is skipped; e.g. a 12-slot array gives chromatic 1.0.
		if(input.length < 11) return;
		//first three entries are not used
		singleInk[0] = input[3];
		singleInk[1] = input[4];
		singleInk[2] = input[5];
		
		doubleInk[0] = input[6];
		doubleInk[1] = input[7];
		doubleInk[2] = input[8];
		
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
		// Locale.ROOT keeps '.' as the decimal separator. The slots are written in this order:
		// singleInk[0], 0, 1, the three single values, the three double values, plus3Ink, black,
		// 0.0 and chromatic, which are the indexes setAll reads. The second line writes autoBlack,
		// then autoChromatic, as 1 or 0.
		return String.format(Locale.ROOT, "SCTB { %f %d %d %f %f %f %f %f %f %f %f %f %f}\nSCTBAUTOVALUES { %d %d }\n", 
							singleInk[0], 0, 1, singleInk[0], singleInk[1], singleInk[2], doubleInk[0], doubleInk[1], doubleInk[2], 
							plus3Ink, black, 0.0, chromatic, (autoBlack?1:0), (autoChromatic?1:0));
	}

	public double[] getSingleInk() {
		// Returns the held array itself, so writing into it changes this object and its hash code.
		return singleInk;
	}

	public void setSingleInk(double[] singleInk) {
		this.singleInk = singleInk;
	}

	public double[] getDoubleInk() {
		return doubleInk;
	}

	public void setDoubleInk(double[] doubleInk) {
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
		// Limits are shown times 100 and rounded, e.g. 4.0 becomes 400; black and chromatic go
		// through toPercent.
		return String.format("[Advanced Ink Limit Settings: A1=%d, A2=%d, A3=%d, B1=%d, B2=%d, B3=%d, C=%d, D=%d%%, E=%d%%]",
            Math.round(singleInk[0] * 100), Math.round(singleInk[1] * 100), Math.round(singleInk[2] * 100),
            Math.round(doubleInk[0] * 100), Math.round(doubleInk[1] * 100), Math.round(doubleInk[2] * 100),
            Math.round(plus3Ink * 100), toPercent(black), toPercent(chromatic));
	}
	
	private static int toPercent(double percentage) {
	    // Maps 1.0 to 5.0 onto 0 to 100: 3.0 gives 100 times 2 divided by 4, which is 50.
	    return (int)Math.round(100.0*(percentage-1.0)/4.0);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; 1231 and 1237 are the values Boolean.hashCode uses, and
		// doubles are hashed by their bit pattern.
		final int prime = 31;
		int result = 1;
		result = prime * result + (autoBlack ? 1231 : 1237);
		result = prime * result + (autoChromatic ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(black);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(chromatic);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + Arrays.hashCode(doubleInk);
		temp = Double.doubleToLongBits(plus3Ink);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + Arrays.hashCode(singleInk);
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
		AdvancedInkLimit other = (AdvancedInkLimit) obj;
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
		if (!Arrays.equals(doubleInk, other.doubleInk))
			return false;
		if (Double.doubleToLongBits(plus3Ink) != Double
				.doubleToLongBits(other.plus3Ink))
			return false;
		if (!Arrays.equals(singleInk, other.singleInk))
			return false;
		return true;
	}
}
