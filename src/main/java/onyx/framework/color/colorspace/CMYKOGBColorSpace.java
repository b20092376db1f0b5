/*
 * Maps seven channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, red
 * uses c, g and b, green m damped by o and b, blue y times inverted o damped by g, all scaled by
 * inverted k.
 */
package onyx.framework.color.colorspace;

public class CMYKOGBColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = 8846351970072569542L;

	public CMYKOGBColorSpace() { super(TYPE_CMYKOGB, 7); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float o = 0xFF - colorValue[4];
		float g = 0xFF - colorValue[5];
		float b = 0xFF - colorValue[6];

		float r = c * g * b / (0xFF * 0xFF);

		// o is a float, so * 60 / 100 runs in floating point and matches the 0.6 factor elsewhere
		// without integer truncation.
		m *= (0xFF - ((0xFF - o) * 60 / 100));
		m *= (0xFF - ((0xFF - b) / 2));
		m /= 0xFF * 0xFF;

		y = y * o * (0xFF - ((0xFF - g) * 0.5f));
		y /= 0xFF * 0xFF;

		k /= 0xFF * 0xFF;

		return(new float[] { (r * k), (m * k), (y * k) });
	}

	@Override
	public float[] fromRGB(float[] rgbValue) {
		// TODO: Algorithmus
		return(new float[7]);
	}

	@Override
	public float[] toCIEXYZ(float[] colorValue) {
		// Tabelle!
		return(new float[3]);
	}

	@Override
	public float[] fromCIEXYZ(float[] cie1931Value) {
		// Tabelle!
		return(new float[7]);
	}
}
