/*
 * Converts six-channel values (r, g, b, w1, w2, w3) to RGB in the 0..1 range: w3 scales red, w2
 * scales green, both scale blue, and w1 scales the result.
 */
package onyx.framework.color.colorspace;

public class RGBWCMColorSpace extends OnxColorSpace {


	private static final long serialVersionUID = 8634927529767160257L;

	public RGBWCMColorSpace() {
		super(TYPE_RGBWCM,6);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0],g = colorvalue[1], b = colorvalue[2];
		float w1 = colorvalue[3], w2 = colorvalue[4], w3 = colorvalue[5];
		
		// w2 and w3 scale the primaries they contain, w1 scales the whole result
		float to = r*w3/255.0f;
		float r1 = to;
		
		to = g*w2/255.0f;
		float g1 = to;
		
		// Blue has two 0..255 factors, so it divides by 65025 rather than 255; b=255, w2=255,
		// w3=128 gives 128.
		to = b*w2*w3/65025.0f;
		float b1 = to;
		
		// Multiplying the 0..255 products by w1/65025 yields 0..1, and any channel at 0 forces
		// that output to 0.
		float from = w1/65025.0f;
		r = r1*from;
		g = g1*from;
		b = b1*from;

		float[] rgb = new float[3];
		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
		
		return rgb;		
	}

	@Override
	public float[] fromRGB(float[] rgbvalue) {

		float[] colorvalue = new float[6];

		return colorvalue;
	}

	@Override
	public float[] toCIEXYZ(float[] colorvalue) {
		float[] xyz = new float[3];
		return xyz;
	}

	@Override
	public float[] fromCIEXYZ(float[] colorvalue) {
		float[] c = new float[6];
		
		return c;
	}

}
