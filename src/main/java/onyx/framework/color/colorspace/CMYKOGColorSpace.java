/*
 * Maps six channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, red
 * uses c and g, green m damped by o, blue y times inverted o damped by g, and inverted k scales
 * all three.
 */
package onyx.framework.color.colorspace;

public class CMYKOGColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = 2689306597660443932L;

	public CMYKOGColorSpace() { super(TYPE_CMYKOG, 6); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float o = 0xFF - colorValue[4];
		float g = 0xFF - colorValue[5];

		float r = c * g / 0xFF;

		m *= (0xFF - ((0xFF - o) * 0.6f));
		m /= 0xFF;

		// With all channels 0, y * o * 255 / 65025 = 255, so blue stays at full strength.
		y = y * o * (0xFF - ((0xFF - g) / 2));
		y /= 0xFF * 0xFF;

		k /= 0xFF * 0xFF;

		return(new float[] { (r * k), (m * k), (y * k) });
	}
	@Override
	public float[] fromRGB(float[] rgbValue) {
		// TODO: Algorithmus
		return(new float[6]);
	}
	@Override
	public float[] toCIEXYZ(float[] colorValue) {
		// Tabelle!
		return(new float[3]);
	}

	@Override
	public float[] fromCIEXYZ(float[] cie1931Value) {
		// Tabelle!
		return(new float[6]);
	}
}
