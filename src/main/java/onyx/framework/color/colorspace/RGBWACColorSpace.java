package onyx.framework.color.colorspace;

/**
 * Channel layout is r, g, b, w, a, c, each on a 0..255 scale. toRGB yields 0..1 when all inputs are 255.
 */
public class RGBWACColorSpace extends OnxColorSpace {

	private static final long serialVersionUID = 322871492932044L;

	public RGBWACColorSpace() {
		super(TYPE_RGBWAC,6);
	}

	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0], g = colorvalue[1], b = colorvalue[2];
		float w = colorvalue[3], a = colorvalue[4], c = colorvalue[5];
		// aqua passes all of blue and partly masks green (60%), as in RGBWAY
		float aquaMask = 255 - (255 - a) * 0.6f;
		// cyan scales the primaries it contains, green and blue
		g = g * aquaMask * c / 65025.0f;
		b = b * a * c / 65025.0f;

		// w scales the whole result
		float mask = w / 65025.0f;
		r *= mask;
		g *= mask;
		b *= mask;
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
