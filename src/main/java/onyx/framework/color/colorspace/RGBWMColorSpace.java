/*
 * Converts five-channel values (r, g, b, w1, w3) to RGB in the 0..1 range: the fifth channel
 * scales red and blue, green is left as is, and w1 scales all three.
 */
package onyx.framework.color.colorspace;

public class RGBWMColorSpace extends OnxColorSpace {


	private static final long serialVersionUID = -2537129053716717548L;

	public RGBWMColorSpace() {
		super(TYPE_RGBWM,5);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0],g = colorvalue[1], b = colorvalue[2];
		float w1 = colorvalue[3], w3 = colorvalue[4];
		
		// w3 scales the primaries it contains, w1 scales the whole result
		float to = w3*r/255.0f;
		float r1 = to;
		
		to = w3*b/255.0f;
		float b1 = to;
		
		// w1/65025 maps the 0..255 values to 0..1; r=255, w3=255, w1=255 gives 1.0, while w3=0
		// zeroes red and blue but leaves green.
		to = w1/65025.0f;
		r = r1*to;
		g = g*to;
		b = b1*to;
		
		float[] rgb = new float[3];
		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
		
		return rgb;		
	}

	@Override
	public float[] fromRGB(float[] rgbvalue) {

		float[] colorvalue = new float[5];

		return colorvalue;
	}

	@Override
	public float[] toCIEXYZ(float[] colorvalue) {
		float[] xyz = new float[3];
		return xyz;
	}

	@Override
	public float[] fromCIEXYZ(float[] colorvalue) {
		float[] c = new float[5];
		
		return c;
	}

}
