/*
 * Maps six channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, red
 * uses c and b, blue y and o, green m damped by o and b, all scaled by inverted k.
 */
package onyx.framework.color.colorspace;

public class CMYKOBColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = 5021295101792277720L;

	public CMYKOBColorSpace() { super(TYPE_CMYKOB, 6); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float o = 0xFF - colorValue[4];
		float b = 0xFF - colorValue[5];

		float r = c * b / 0xFF;
		float b2 = y * o / 0xFF;

		// 0xFF - o is the raw o, so o = 255 keeps 102 / 255 = 0.4 of m and b = 255 keeps 0.5.
		m *= (0xFF - ((0xFF - o) * 0.6f));
		m *= (0xFF - ((0xFF - b) * 0.5f));
		m /= 0xFF * 0xFF;

		k /= 0xFF * 0xFF;

		return(new float[] { (r * k), (m * k), (b2 * k) });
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
