/*
 * Maps seven channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, r2
 * uses c and g, green m damped by o times r, blue y times o and r damped by g, all scaled by
 * inverted k.
 */
package onyx.framework.color.colorspace;

public class CMYKORGColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = 8800528765384669845L;

	public CMYKORGColorSpace() { super(TYPE_CMYKORG, 7); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float o = 0xFF - colorValue[4];
		float r = 0xFF - colorValue[5];
		float g = 0xFF - colorValue[6];

		float r2 = c * g / 0xFF;

		m *= (0xFF - ((0xFF - o) * 60 / 100));
		m *= r;
		m /= 0xFF * 0xFF;

		y = y * o * r;
		y *= (0xFF - ((0xFF - g) / 2));
		// Three factors each up to 255 join y, so dividing by 255 cubed brings blue back to 0 to
		// 255 before k is applied.
		y /= 0xFF * 0xFF * 0xFF;

		k /= 0xFF * 0xFF;

		return(new float[] { (r2 * k), (m * k), (y * k) });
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
