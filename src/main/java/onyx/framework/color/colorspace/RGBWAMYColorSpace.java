package onyx.framework.color.colorspace;

/**
 * Channel layout is r, g, b, w, a, m, y, each on a 0..255 scale. toRGB yields 0..1 when all inputs are 255.
 */
public class RGBWAMYColorSpace extends OnxColorSpace {

	private static final long serialVersionUID = 184481992519802L;

	public RGBWAMYColorSpace() {
		super(TYPE_RGBWAMY,7);
	}

	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0], g = colorvalue[1], b = colorvalue[2];
		float w = colorvalue[3], a = colorvalue[4], m = colorvalue[5], y = colorvalue[6];
		// aqua passes all of blue and partly masks green (60%), as in RGBWAY
		float aquaMask = 255 - (255 - a) * 0.6f;
		// as in RGBWMY: red is scaled by magenta and yellow, green is half masked by yellow and
		// blue half masked by magenta
		float yellowMask = 255 - (255 - y) / 2.0f;
		float magentaMask = 255 - (255 - m) / 2.0f;
		r = r * m * y / 65025.0f;
		g = g * aquaMask * yellowMask / 65025.0f;
		b = b * a * magentaMask / 65025.0f;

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
