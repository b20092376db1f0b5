package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

/**
 * NWayColorSpace is not a standard color space. It provides SWT applications N
 * channels of data size <code>numBits</code>. This can be used to make an image
 * of any kind of data.  The toRGB and fromRGB methods are *NOT* implemented and should not be used.
 */
public class NWayColorSpace extends OnxColorSpace {
	private static final long serialVersionUID = -6934727034188525506L;

	private static NWayColorSpace cs_01CLR;
	private static NWayColorSpace cs_02CLR;
	private static NWayColorSpace cs_03CLR;
	private static NWayColorSpace cs_04CLR;
	private static NWayColorSpace cs_05CLR;
	private static NWayColorSpace cs_06CLR;
	private static NWayColorSpace cs_07CLR;
	private static NWayColorSpace cs_08CLR;
	private static NWayColorSpace cs_09CLR;
	private static NWayColorSpace cs_10CLR;
	private static NWayColorSpace cs_11CLR;
	private static NWayColorSpace cs_12CLR;
	private static NWayColorSpace cs_13CLR;
	private static NWayColorSpace cs_14CLR;
	private static NWayColorSpace cs_15CLR;
	private static NWayColorSpace cs_16CLR;
	private static NWayColorSpace cs_17CLR;
	private static NWayColorSpace cs_18CLR;
	private static NWayColorSpace cs_19CLR;
	private static NWayColorSpace cs_20CLR;
	private static NWayColorSpace cs_21CLR;
	private static NWayColorSpace cs_22CLR;
	private static NWayColorSpace cs_23CLR;
	private static NWayColorSpace cs_24CLR;
	private static NWayColorSpace cs_25CLR;
	private static NWayColorSpace cs_26CLR;
	private static NWayColorSpace cs_27CLR;
	private static NWayColorSpace cs_28CLR;
	private static NWayColorSpace cs_29CLR;
	private static NWayColorSpace cs_30CLR;
	private static NWayColorSpace cs_31CLR;
	private static NWayColorSpace cs_32CLR;
	
	/**
	 * Used for every shared instance, giving a channel range of 0 to 256.
	 */
	private static final int DEFAULT_NUM_BITS = 8;
	/**
	 * The offset keeps the TYPE_xxCLR values, 5001 to 5032, in their own range, so the switch in
	 * getInstance can send every other flag to OnxColorSpace. Subtracting ZERO_VAL from a type
	 * gives its label count.
	 */
	private static final int ZERO_VAL = 5000; // offset value, these vals do not line up with anything
	public static final int  TYPE_01CLR = ZERO_VAL +  1;
	public static final int  TYPE_02CLR = ZERO_VAL +  2;
	public static final int  TYPE_03CLR = ZERO_VAL +  3;
	public static final int  TYPE_04CLR = ZERO_VAL +  4;
	public static final int  TYPE_05CLR = ZERO_VAL +  5;
	public static final int  TYPE_06CLR = ZERO_VAL +  6;
	public static final int  TYPE_07CLR = ZERO_VAL +  7;
	public static final int  TYPE_08CLR = ZERO_VAL +  8;
	public static final int  TYPE_09CLR = ZERO_VAL +  9;
	public static final int  TYPE_10CLR = ZERO_VAL + 10;
	public static final int  TYPE_11CLR = ZERO_VAL + 11;
	public static final int  TYPE_12CLR = ZERO_VAL + 12;
	public static final int  TYPE_13CLR = ZERO_VAL + 13;
	public static final int  TYPE_14CLR = ZERO_VAL + 14;
	public static final int  TYPE_15CLR = ZERO_VAL + 15;
	public static final int  TYPE_16CLR = ZERO_VAL + 16;
	public static final int  TYPE_17CLR = ZERO_VAL + 17;
	public static final int  TYPE_18CLR = ZERO_VAL + 18;
	public static final int  TYPE_19CLR = ZERO_VAL + 19;
	public static final int  TYPE_20CLR = ZERO_VAL + 20;
	public static final int  TYPE_21CLR = ZERO_VAL + 21;
	public static final int  TYPE_22CLR = ZERO_VAL + 22;
	public static final int  TYPE_23CLR = ZERO_VAL + 23;
	public static final int  TYPE_24CLR = ZERO_VAL + 24;
	public static final int  TYPE_25CLR = ZERO_VAL + 25;
	public static final int  TYPE_26CLR = ZERO_VAL + 26;
	public static final int  TYPE_27CLR = ZERO_VAL + 27;
	public static final int  TYPE_28CLR = ZERO_VAL + 28;
	public static final int  TYPE_29CLR = ZERO_VAL + 29;
	public static final int  TYPE_30CLR = ZERO_VAL + 30;
	public static final int  TYPE_31CLR = ZERO_VAL + 31;
	public static final int  TYPE_32CLR = ZERO_VAL + 32;
	
	
	private String[] componentNames;
	private int numBits;

	/**
	 * Construct an NWayColorSpace.
	 * 
	 * @param type
	 *            - flag indicating the NWayColorSpace type
	 * @param numComponents
	 *            - number of components in SWT images in this color space
	 * @param numBits
	 *            - number of bits to describe the color channels (default is 8
	 *            [0-255])
	 * @param componentNames
	 *            - array of Strings describing the color components
	 */
	public NWayColorSpace(int type, int numComponents, int numBits,
			String[] componentNames) {
		// The component count given here sets getNumComponents, which bounds getName, fromRGB,
		// fromCIEXYZ and the min and max range checks.
		super(type, numComponents);
		this.numBits = numBits;
		// The array is stored as passed, and getName reads it at call time.
		this.componentNames = componentNames;
	}

	/**
	 * Returns a shared instance of NWayColorSpace for the given type.
	 * 
	 * @param flags
	 *            one of the TYPE_xxCLR constants; any other value is passed
	 *            on to OnxColorSpace.getInstance
	 * @return ColorSpace - An instance of NWayColorSpace for the TYPE_xxCLR
	 *         constants, otherwise the color space from OnxColorSpace.
	 */
	public static ColorSpace getInstance(int flags) {
		// Each TYPE_xxCLR case creates its instance on first request and reuses it on later calls.
		// Every case uses DEFAULT_NUM_BITS, and the type decides the component count and the
		// labels.
		ColorSpace cs = null;
		switch (flags) {
		case TYPE_01CLR:
			if (cs_01CLR == null)
				cs_01CLR = new NWayColorSpace(TYPE_01CLR, 1, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_01CLR;
			break;
		case TYPE_02CLR:
			if (cs_02CLR == null)
				cs_02CLR = new NWayColorSpace(TYPE_02CLR, 2, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_02CLR;
			break;
		case TYPE_03CLR:
			if (cs_03CLR == null)
				cs_03CLR = new NWayColorSpace(TYPE_03CLR, 3, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_03CLR;
			break;
		case TYPE_04CLR:
			if (cs_04CLR == null)
				cs_04CLR = new NWayColorSpace(TYPE_04CLR, 4, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_04CLR;
			break;
		case TYPE_05CLR:
			if (cs_05CLR == null)
				cs_05CLR = new NWayColorSpace(TYPE_05CLR, 5, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_05CLR;
			break;
		case TYPE_06CLR:
			if (cs_06CLR == null)
				cs_06CLR = new NWayColorSpace(TYPE_06CLR, 6, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_06CLR;
			break;
		case TYPE_07CLR:
			if (cs_07CLR == null)
				cs_07CLR = new NWayColorSpace(TYPE_07CLR, 7, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_07CLR;
			break;
		case TYPE_08CLR:
			if (cs_08CLR == null)
				cs_08CLR = new NWayColorSpace(TYPE_08CLR, 8, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_08CLR;
			break;
		case TYPE_09CLR:
			if (cs_09CLR == null)
				cs_09CLR = new NWayColorSpace(TYPE_09CLR, 9, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_09CLR;
			break;
		case TYPE_10CLR:
			if (cs_10CLR == null)
				cs_10CLR = new NWayColorSpace(TYPE_10CLR, 10, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_10CLR;
			break;
		case TYPE_11CLR:
			if (cs_11CLR == null)
				cs_11CLR = new NWayColorSpace(TYPE_11CLR, 11, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_11CLR;
			break;
		case TYPE_12CLR:
			if (cs_12CLR == null)
				cs_12CLR = new NWayColorSpace(TYPE_12CLR, 12, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_12CLR;
			break;
		case TYPE_13CLR:
			if (cs_13CLR == null)
				cs_13CLR = new NWayColorSpace(TYPE_13CLR, 13, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_13CLR;
			break;
		case TYPE_14CLR:
			if (cs_14CLR == null)
				cs_14CLR = new NWayColorSpace(TYPE_14CLR, 14, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_14CLR;
			break;
		case TYPE_15CLR:
			if (cs_15CLR == null)
				cs_15CLR = new NWayColorSpace(TYPE_15CLR, 15, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_15CLR;
			break;
		case TYPE_16CLR:
			if (cs_16CLR == null)
				cs_16CLR = new NWayColorSpace(TYPE_16CLR, 16, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_16CLR;
			break;
		case TYPE_17CLR:
			if (cs_17CLR == null)
				cs_17CLR = new NWayColorSpace(TYPE_17CLR, 17, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_17CLR;
			break;
		case TYPE_18CLR:
			if (cs_18CLR == null)
				cs_18CLR = new NWayColorSpace(TYPE_18CLR, 18, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_18CLR;
			break;
		case TYPE_19CLR:
			if (cs_19CLR == null)
				cs_19CLR = new NWayColorSpace(TYPE_19CLR, 19, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_19CLR;
			break;
		case TYPE_20CLR:
			if (cs_20CLR == null)
				cs_20CLR = new NWayColorSpace(TYPE_20CLR, 20, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_20CLR;
			break;
		case TYPE_21CLR:
			if (cs_21CLR == null)
				cs_21CLR = new NWayColorSpace(TYPE_21CLR, 21, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_21CLR;
			break;
		case TYPE_22CLR:
			if (cs_22CLR == null)
				cs_22CLR = new NWayColorSpace(TYPE_22CLR, 22, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_22CLR;
			break;
		case TYPE_23CLR:
			if (cs_23CLR == null)
				cs_23CLR = new NWayColorSpace(TYPE_23CLR, 23, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_23CLR;
			break;
		case TYPE_24CLR:
			if (cs_24CLR == null)
				cs_24CLR = new NWayColorSpace(TYPE_24CLR, 24, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_24CLR;
			break;
		case TYPE_25CLR:
			if (cs_25CLR == null)
				cs_25CLR = new NWayColorSpace(TYPE_25CLR, 25, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_25CLR;
			break;
		case TYPE_26CLR:
			if (cs_26CLR == null)
				cs_26CLR = new NWayColorSpace(TYPE_26CLR, 26, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_26CLR;
			break;
		case TYPE_27CLR:
			if (cs_27CLR == null)
				cs_27CLR = new NWayColorSpace(TYPE_27CLR, 27, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_27CLR;
			break;
		case TYPE_28CLR:
			if (cs_28CLR == null)
				cs_28CLR = new NWayColorSpace(TYPE_28CLR, 28, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_28CLR;
			break;
		case TYPE_29CLR:
			if (cs_29CLR == null)
				cs_29CLR = new NWayColorSpace(TYPE_29CLR, 29, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_29CLR;
			break;
		case TYPE_30CLR:
			if (cs_30CLR == null)
				cs_30CLR = new NWayColorSpace(TYPE_30CLR, 30, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_30CLR;
			break;
		case TYPE_31CLR:
			if (cs_31CLR == null)
				cs_31CLR = new NWayColorSpace(TYPE_31CLR, 31, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_31CLR;
			break;
		case TYPE_32CLR:
			if (cs_32CLR == null)
				cs_32CLR = new NWayColorSpace(TYPE_32CLR, 32, DEFAULT_NUM_BITS, getLabels(flags));
			cs = cs_32CLR;
			break;
			// Values outside 5001..5032 are not NWay types and are passed on unchanged, so the
			// base class decides what they return.
			default: cs = OnxColorSpace.getInstance(flags);
		}

		return cs;
	}
	
	/**
	 * Builds one label per channel, "Color0" upward; the count is the type minus ZERO_VAL, so
	 * TYPE_03CLR (5003) gives "Color0", "Color1", "Color2". Only the TYPE_xxCLR constants are
	 * passed in, so the count stays in 1..32. A value below ZERO_VAL would give a negative array
	 * size and throw.
	 */
	private static String[] getLabels(int numClrs) {
		int numComps = numClrs - ZERO_VAL;
		String[] labels = new String[numComps];
		
		for (int i=0; i<labels.length; i++) {
			labels[i] = "Color" + i;
		}
		
		return labels;
	}

	
	/**
	 * Return the name of the specified color component.
	 * 
	 * @param idx -
	 *            component index
	 * @return String - name of the color component.
	 */
	public String getName(int idx) {
		// The component count and the label count are checked separately because they can differ.
		// Each instance from getInstance has one label per component, so every valid index
		// returns a label there. Other indices at or past either limit return "unknown".
		if ((idx < getNumComponents()) && (idx < componentNames.length))
			return componentNames[idx];
		else
			return "unknown";
	}

	/**
	 * Transforms colors to the RGB color space.
	 * <p>
	 * N!: This is not implemented as there is no standard way of transforming between RGB and NWayColorSpace.
	 * 
	 * @param clrs
	 *            float[] - array containing color values to be transformed
	 * @return float[] - array of three zeros
	 */
	public float[] toRGB(float[] clrs) {
		// Always returns three zeros, whatever the input, because no mapping to RGB exists for
		// these channels.
		float[] arr = new float[3];
		return arr;
	}

	/**
	 * Transforms colors from the RGB color space.
	 * <p>
	 * N!: This is not implemented as there is no standard way of transforming between RGB and NWayColorSpace.
	 * 
	 * @param cs -
	 *            array containing color values to be transformed
	 * @return float[] - array of zeros, one per component
	 */
	public float[] fromRGB(float[] cs) {
		// Returns one zero per component, so the length matches getNumComponents even though the
		// values carry nothing.
		return new float[getNumComponents()];
	}

	/**
	 * Transforms colors to the CIEXYZ color space.
	 * <p>
	 * N!: This is not implemented as there is no standard way of transforming between CIEXYZ and NWayColorSpace.
	 * 
	 * @param clrs
	 *            float[] - array containing color values to be transformed
	 * @return float[] - array of three zeros
	 */
	public float[] toCIEXYZ(float[] clrs) {
		// Always returns three zeros, as toRGB does, whatever the input.
		float[] arr = new float[3];
		return arr;
	}

	/**
	 * Transforms colors from the CIEXYZ color space.
	 * <p>
	 * N!: This is not implemented as there is no standard way of transforming between CIEXYZ and NWayColorSpace.
	 * @param cs -
	 *            array containing color values to be transformed
	 * @return float[] - array of zeros, one per component
	 */
	public float[] fromCIEXYZ(float[] cs) {
		// Returns one zero per component, as fromRGB does.
		return new float[getNumComponents()];
	}

	/**
	 * Returns the minimum color component value for the specified
	 * component.
	 * 
	 * @param idx -
	 *            index of the component
	 * @return float - minimum intensity
	 */
	public float getMinValue(int idx) {
		// Indices outside 0..getNumComponents()-1 throw instead of returning a value.
		if (idx < 0 || idx > getNumComponents() - 1) {
			throw new IllegalArgumentException(
					"Component index out of range: " + idx);
		}

		// Every valid channel has the same lower bound of zero.
		return 0.0f;
	}

	/**
	 * Returns the maximum color component value for the specified
	 * component, 2 to the power of numBits.
	 * 
	 * @param idx -
	 *            index of the component
	 * @return float - maximum intensity
	 */
	public float getMaxValue(int idx) {
		// The same range check as getMinValue, so both bounds reject the same indices.
		if (idx < 0 || idx > getNumComponents() - 1) {
			throw new IllegalArgumentException(
					"Component index out of range: " + idx);
		}

		// Returns 2 to the power numBits, so the default 8 bits gives 256.0. The range check above
		// still applies.
		return (float) Math.pow(2, numBits);
	}

}
