/*
 * A spot-only color space declared with zero components: toRGB and toCIEXYZ return a new zero
 * array of length 3, while fromRGB and fromCIEXYZ return null.
 */
package onyx.framework.color.colorspace;

public class SpotOnlyColorSpace extends OnxColorSpace {

	
	private static final long serialVersionUID = -3164554155449354285L;

	public SpotOnlyColorSpace () {
		super(TYPE_SPOT,0);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		float[] rgb = new float[3];
		
		return rgb;
	}

	@Override
	public float[] fromRGB(float[] rgbvalue) {
		// Returns null rather than an array, so callers must check before indexing.
		return null;
	}

	@Override
	public float[] toCIEXYZ(float[] colorvalue) {
		float[] xyz = new float[3];
		return xyz;
	}


	@Override
	public float[] fromCIEXYZ(float[] colorvalue) {
		return null;
	}


}
