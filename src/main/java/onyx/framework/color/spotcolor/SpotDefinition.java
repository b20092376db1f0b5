/*
 * Holds one spot color channel: a name, a sample count, an opacity percentage, photometric and
 * bit-depth settings, an int array of channel values, and fixed three-slot arrays for the original
 * RGB and Lab values. A new instance starts with three random values and empty RGB and Lab slots.
 * The copy constructor, copyFrom and clone each give the copy its own values array, but copyFrom
 * writes the RGB and Lab slots into the arrays the target already has. For that reason, clone must
 * hand the copy fresh arrays before it calls copyFrom.
 */
package onyx.framework.color.spotcolor;

import java.awt.Color;
import java.util.Objects;
import java.util.Random;

/**
 * Class that encapsulates all of the attributes of a spot color channel.
 */
public class SpotDefinition implements Cloneable {

	private String name;
	private int samples;
	private double opacity;

	//Fields to store the attributes of this SPOT channel.
	private int photometric;
	private int bitsPerSample;

	private int[] values;

	private Integer[] originalRGBValues;
	private Double[] labValues;

	public SpotDefinition(String name) {
		this.samples = 3;
		// Opacity is a percentage; getRGB maps the default 75 to alpha (int)(0.75 * 255) = 191.
		this.opacity = 75;
		this.photometric = 1;
		this.bitsPerSample = 8;
		
		// A null name is stored as an empty string, so equals can call name.equals without a null
		// check.
		this.name = name == null ? "" : name;
		Random randomGenerator = new Random();
		// nextInt(256) gives 0 to 255, the range java.awt.Color accepts in getRGB.
		this.values = new int[] { randomGenerator.nextInt(256), randomGenerator.nextInt(256), randomGenerator.nextInt(256) }; 
		this.originalRGBValues = new Integer[] { null, null, null }; 
		this.labValues = new Double[] { null, null, null };
		// The sample count is reset to match the three generated values.
		this.samples = this.values.length;
	}

	public SpotDefinition(SpotDefinition SpotDefinition) {
		// Chaining to the main constructor gives this copy its own RGB and Lab arrays. If the
		// source has null or empty values, the random values generated there are kept.
		this(SpotDefinition.name);
		this.samples = SpotDefinition.samples;
		this.opacity = SpotDefinition.opacity;
		this.photometric = SpotDefinition.photometric;
		this.bitsPerSample = SpotDefinition.bitsPerSample;
		if(SpotDefinition.values != null && SpotDefinition.values.length > 0) {
			values = new int[SpotDefinition.values.length];
			for(int i = 0; i < SpotDefinition.values.length; i++) {
				values[i] = SpotDefinition.values[i];
			}
		}
		// A source array of any other length leaves the all-null slots from the main constructor.
		if(SpotDefinition.originalRGBValues != null && SpotDefinition.originalRGBValues.length == 3) {
			this.originalRGBValues = new Integer[] { SpotDefinition.originalRGBValues[0],
					SpotDefinition.originalRGBValues[1], SpotDefinition.originalRGBValues[2] };
		}
		if(SpotDefinition.labValues != null && SpotDefinition.labValues.length == 3) {
			this.labValues = new Double[] { SpotDefinition.labValues[0],
					SpotDefinition.labValues[1], SpotDefinition.labValues[2] };
		}
	}

	/**
	 * Set the name of the SpotDefinition.
	 * 
	 * @param name
	 *            <code>String</code> the new name of this SpotDefinition
	 */
	public void setName(String name) {
		if (name != null) {
			this.name = name;
		}
	}

	/**
	 * @return <code>String</code> the name of this SpotDefinition
	 */
	public String getName() {
		return name;
	}

	public void setSamples(int samples) {
		this.samples = samples;
	}
	public int getSamples(){
		return samples;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}
	public double getOpacity(){
		return opacity;
	}

	public void setPhotometric(int photometric) {
		this.photometric = photometric;
	}
	public int getPhotometric(){
		return photometric;
	}

	public void setBitsPerSample(int bitsPerSample) {
		this.bitsPerSample = bitsPerSample;
	}
	public int getBitsPerSample(){
		return bitsPerSample;
	}

	public void setValues(int[] values) {
		// A null or empty argument stores null, so getValues then returns null, isBWSpot is false
		// and getRGB gives white.
		if(values != null && values.length > 0) {
			this.values = new int[values.length];
			for(int i = 0; i < values.length; i++) {
				this.values[i] = values[i];
			}
		} else {
			this.values = null;
		}
	}
	/**
	 * Returns a copy, so changes to the result don't reach this definition.
	 */
	public int[] getValues(){
		if(this.values == null || this.values.length == 0) return null;
		int[] result = new int[this.values.length];
		for(int i = 0; i < this.values.length; i++) {
			result[i] = this.values[i];
		}
		return result;
	}

	public void setOriginalRGBValues(Integer[] originalRGBValues) {
		// Slots are overwritten in the existing array, and a single null slot is accepted. An
		// argument that is not exactly three long is ignored.
		if(originalRGBValues != null && originalRGBValues.length == 3) {
			this.originalRGBValues[0] = originalRGBValues[0];
			this.originalRGBValues[1] = originalRGBValues[1];
			this.originalRGBValues[2] = originalRGBValues[2];
		}
	}
	public Integer[] getOriginalRGBValues(){
		// Returns the internal array itself, so writes through it change this definition and its
		// equals and hashCode.
		return originalRGBValues;
	}

	public void setLabValues(Double[] labValues) {
		// The update is skipped unless all three Lab slots are non-null, so partial Lab data never
		// replaces a full set.
		if(labValues == null || labValues.length != 3 || labValues[0] == null || labValues[1] == null || labValues[2] == null) return;
		this.labValues[0] = labValues[0];
		this.labValues[1] = labValues[1];
		this.labValues[2] = labValues[2];
	}
	public Double[] getLabValues(){
		return labValues;
	}
	
	
	/**
	 * @return <code>String</code> the name of this SpotDefinition
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override 
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof SpotDefinition) {
			SpotDefinition SpotDefinition = (SpotDefinition) o;
			if(!name.equals(SpotDefinition.name)) return false;
			if(samples != SpotDefinition.samples) return false;
			if(opacity != SpotDefinition.opacity) return false;
			if(photometric != SpotDefinition.photometric) return false;
			if(bitsPerSample != SpotDefinition.bitsPerSample) return false;
			// Both arrays must be null, or both must be non-null, before their lengths are
			// compared.
			if(!((values == null) == (SpotDefinition.values == null))) return false;
			if(values != null) {
				if(values.length != SpotDefinition.values.length) return false;
				for(int i = 0; i < values.length; i++) {
					if(values[i] != SpotDefinition.values[i]) return false;
				}
			}
			// Objects.equals treats two null slots as equal, so two definitions with no Lab data
			// still match.
			if(!(Objects.equals(labValues[0], SpotDefinition.labValues[0]) 
			      && Objects.equals(labValues[1], SpotDefinition.labValues[1]) 
		          && Objects.equals(labValues[2], SpotDefinition.labValues[2]))) return false;
			if(!(Objects.equals(originalRGBValues[0], SpotDefinition.originalRGBValues[0]) 
		      && Objects.equals(originalRGBValues[1], SpotDefinition.originalRGBValues[1]) 
	          && Objects.equals(originalRGBValues[2], SpotDefinition.originalRGBValues[2]))) return false;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 37 * hash + (name == null ? 0 : name.hashCode());
		hash = 37 * hash + samples;
		// Folds the 64-bit pattern of the double into an int, the same way Double.hashCode does.
		long bots = Double.doubleToLongBits(opacity);
		hash = 37 * hash + (int) (bots ^ (bots >>> 32));
		hash = 37 * hash + photometric;
		if(values != null) for(int value : values) hash = 37 * hash + value;
		// Lab and RGB data count only when all three slots are set, and their slot hashes are
		// added before the multiply.
		if(labValues[0] != null && labValues[1] != null && labValues[2] != null)
			hash = 37 * (hash + labValues[0].hashCode() + labValues[1].hashCode() + labValues[2].hashCode());
		if(originalRGBValues[0] != null && originalRGBValues[1] != null && originalRGBValues[2] != null)
			hash = 37 * (hash + originalRGBValues[0].hashCode() + originalRGBValues[1].hashCode() + originalRGBValues[2].hashCode());
		return hash;
	}

	protected void copyFrom(SpotDefinition SpotDefinition) {
		// A null source leaves this definition unchanged. A source with null or empty values keeps
		// this definition's current values.
		if(SpotDefinition == null) return;
		name = SpotDefinition.name;
		samples = SpotDefinition.samples;
		opacity = SpotDefinition.opacity;
		photometric = SpotDefinition.photometric;
		bitsPerSample = SpotDefinition.bitsPerSample;
		if(SpotDefinition.values != null && SpotDefinition.values.length > 0) {
			values = new int[SpotDefinition.values.length];
			for(int i = 0; i < SpotDefinition.values.length; i++) {
				values[i] = SpotDefinition.values[i];
			}
		}
		labValues[0] = SpotDefinition.labValues[0];
		labValues[1] = SpotDefinition.labValues[1];
		labValues[2] = SpotDefinition.labValues[2]; 
		originalRGBValues[0] = SpotDefinition.originalRGBValues[0];
		originalRGBValues[1] = SpotDefinition.originalRGBValues[1];
		originalRGBValues[2] = SpotDefinition.originalRGBValues[2]; 
	}

	@Override
	public SpotDefinition clone() {
		SpotDefinition copy;
		try {
			// super.clone shares every array with this object until copyFrom and the lines below
			// replace them.
			copy = (SpotDefinition) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
		// copyFrom fills these arrays in place, so the copy needs its own
		copy.labValues = new Double[3];
		copy.originalRGBValues = new Integer[3];
		copy.copyFrom(this);
		return copy;
	}

	/**
	 * @return true for a black-and-white spot, one defined by a single grey value
	 */
	public boolean isBWSpot() {
		// A single grey value has length 1, while the three-value case is what getRGB renders.
		return values != null && values.length == 1;
	}

	public Color getRGB() {
	    if(values == null
	            || values.length != 3) {
	        // Any length other than three, including null, yields opaque white.
	        return Color.WHITE;
	    }

	    // Values (10, 20, 30) at opacity 75 give Color(10, 20, 30, 191). An opacity outside 0 to
	    // 100 or a value outside 0 to 255 makes Color throw IllegalArgumentException.
	    return new Color(values[0], values[1], values[2],  (int) (opacity / 100d * 255));
    }
}
