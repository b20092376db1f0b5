/*
 * Maps seven channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, each
 * output takes c, m or y times the two of r, g, b not its own, all scaled by inverted k.
 */
package onyx.framework.color.colorspace;

public class CMYKRGBColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = -8511023719407845351L;

	public CMYKRGBColorSpace() { super(TYPE_CMYKRGB, 7); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float r = 0xFF - colorValue[4];
		float g = 0xFF - colorValue[5];
		float b = 0xFF - colorValue[6];

		// All channels 0 give 255 * 255 * 255 / 65025 = 255 for red, while g = 255 alone gives 0.
		float r2 = c * g * b / (0xFF * 0xFF);
		float g2 = m * r * b / (0xFF * 0xFF);
		float b2 = y * r * g / (0xFF * 0xFF);

		k /= 0xFF * 0xFF;

		return(new float[] { (r2 * k), (g2 * k), (b2 * k) });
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
