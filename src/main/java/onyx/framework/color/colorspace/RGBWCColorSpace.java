/*
 * Converts five-channel values (r, g, b, w1, w2) to RGB in the 0..1 range: w2 scales green and
 * blue, red is left as is, and w1 then scales all three.
 */
package onyx.framework.color.colorspace;

public class RGBWCColorSpace extends OnxColorSpace {


	private static final long serialVersionUID = 1643490493341072064L;

	public RGBWCColorSpace() {
		super(TYPE_RGBWC,5);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0],g = colorvalue[1], b = colorvalue[2];
		float w1 = colorvalue[3], w2 = colorvalue[4];
		
		// w2 scales the primaries it contains, w1 scales the whole result
		float to = w2*g/255.0f;
		float g1 = to;
		
		to = w2*b/255.0f;
		float b1 = to;
		
		// Dividing w1 by 65025 applies w1 and removes the 0..255 range at once; r=255, w1=255
		// gives 255*255/65025 = 1.0.
		to = w1/65025.0f;
		r = to*r;
		g = to*g1;
		b = to*b1;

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
