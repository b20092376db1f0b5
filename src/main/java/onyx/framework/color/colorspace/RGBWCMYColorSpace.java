/*
 * Converts seven-channel values to RGB in the 0..1 range: red is scaled by w3 and w4, green by w2
 * and w4, blue by w2 and w3, and all three by w1.
 */
package onyx.framework.color.colorspace;

public class RGBWCMYColorSpace extends OnxColorSpace {


	private static final long serialVersionUID = -5446606726449310920L;

	public RGBWCMYColorSpace() {
		super(TYPE_RGBWCMY,7);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0],g = colorvalue[1], b = colorvalue[2];
		float w1 = colorvalue[3], w2 = colorvalue[4], w3 = colorvalue[5], w4 = colorvalue[6];
		
		// w2, w3 and w4 scale the primaries they contain, w1 scales the whole result
		float r1 = r*w3*w4/65025.0f;
		float g1 = g*w2*w4/65025.0f;
		float b1 = b*w2*w3/65025.0f;
		
		float[] rgb = new float[3];
		// w1/65025 turns the 0..255 products into 0..1, so r1=255 with w1=255 gives 1.0.
		rgb[0] = r1*(w1/65025.0f);
		rgb[1] = g1*(w1/65025.0f);
		rgb[2] = b1*(w1/65025.0f);

		return rgb;		
	}

	@Override
	public float[] fromRGB(float[] rgbvalue) {

		float[] colorvalue = new float[7];

		return colorvalue;
	}

	@Override
	public float[] toCIEXYZ(float[] colorvalue) {
		float[] xyz = new float[3];
		return xyz;
	}

	@Override
	public float[] fromCIEXYZ(float[] colorvalue) {
		float[] c = new float[7];
		
		return c;
	}

}
