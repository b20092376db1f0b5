/*
 * Converts five-channel values (r, g, b, w1, w2) to RGB in the 0..1 range: w2 scales red and
 * green, blue is left as is, and w1 scales all three.
 */
package onyx.framework.color.colorspace;

public class RGBWYColorSpace extends OnxColorSpace {


	private static final long serialVersionUID = -1113030245105619650L;

	public RGBWYColorSpace() {
		super(TYPE_RGBWY,5);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0],g = colorvalue[1], b = colorvalue[2];
		float w1 = colorvalue[3], w2 = colorvalue[4];
		
		// w2 scales the primaries it contains, w1 scales the whole result
		float to = w2*r/255.0f;
		float r1 = to;
		
		to = w2*g/255.0f;
		float g2 = to;
		
		// w1/65025 maps the 0..255 values to 0..1; w2=0 zeroes red and green but leaves blue at
		// b*w1/65025.
		to = w1/65025.0f;

		r = r1*to;
		g = g2*to;
		b = b*to;
		
		float[] rgb = new float[3];
		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
		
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
