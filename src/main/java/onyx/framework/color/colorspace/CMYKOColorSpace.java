/*
 * Maps five channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, red is
 * c, green is m damped by o, blue is y scaled by inverted o, and inverted k scales all three.
 */
package onyx.framework.color.colorspace;

public class CMYKOColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = -8200189202376405138L;

	public CMYKOColorSpace() { super(TYPE_CMYKO, 5); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float o = 0xFF - colorValue[4];

		// o = 255 keeps 0.4 of m, while o = 0 keeps all of it.
		m *= (0xFF - ((0xFF - o) * 0.6f));
		m /= 0xFF;

		y *= o;
		y /= 0xFF;

		k /= 0xFF * 0xFF;

		return(new float[] { (c * k), (m * k), (y * k) });
	}
	@Override
	public float[] fromRGB(float[] rgbValue) {
		// TODO: Algorithmus
		return(new float[5]);
	}
	@Override
	public float[] toCIEXYZ(float[] colorValue) {
		// Tabelle!
		return(new float[3]);
	}

	@Override
	public float[] fromCIEXYZ(float[] cie1931Value) {
		// Tabelle!
		return(new float[5]);
	}
}
