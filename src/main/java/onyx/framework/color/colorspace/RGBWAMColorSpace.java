package onyx.framework.color.colorspace;

/**
 * Channel layout is r, g, b, w, a, m, each on a 0..255 scale. toRGB yields 0..1 when all inputs are 255.
 */
public class RGBWAMColorSpace extends OnxColorSpace {

	private static final long serialVersionUID = 21252524618080L;

	public RGBWAMColorSpace() {
		super(TYPE_RGBWAM,6);
	}

	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0], g = colorvalue[1], b = colorvalue[2];
		float w = colorvalue[3], a = colorvalue[4], m = colorvalue[5];
		// aqua passes all of blue and partly masks green (60%), as in RGBWAY
		float aquaMask = 255 - (255 - a) * 0.6f;
		// magenta scales the primaries it contains, red and blue
		r = r * m / 255.0f;
		g = g * aquaMask / 255.0f;
		b = b * a * m / 65025.0f;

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
