/*
 * Converts six-channel values (r, g, b, w1, w2, w3) to RGB in the 0..1 range: red is scaled by w3,
 * green by both w2 and w3, blue by w2, and all three by w1.
 */
package onyx.framework.color.colorspace;

public class RGBWCYColorSpace extends OnxColorSpace {


	private static final long serialVersionUID = -3702855023885842060L;

	public RGBWCYColorSpace() {
		super(TYPE_RGBWCY,6);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0],g = colorvalue[1], b = colorvalue[2];
		float w1 = colorvalue[3], w2 = colorvalue[4], w3 = colorvalue[5];
		
		// w2 and w3 scale the primaries they contain, w1 scales the whole result
		float to = w3*r/255.0f;
		float r1 = to;
		
		// Green has two 0..255 factors, so it divides by 65025; g=255, w2=128, w3=255 gives 128.
		to = g*w2*w3/65025.0f;
		float g2 = to;
		
		to = w2*b/255.0f;
		float b3 = to;
		
		// The w1/65025 factor both applies w1 and maps the 0..255 values to 0..1.
		to = w1/65025.0f;
		r = r1*to;
		g = g2*to;
		b = b3*to;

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
