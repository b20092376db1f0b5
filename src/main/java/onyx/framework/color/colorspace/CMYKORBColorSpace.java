/*
 * Maps seven channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, r2
 * uses c and b, green m damped by o times b and r, blue y times o and r, all scaled by inverted k.
 */
package onyx.framework.color.colorspace;

public class CMYKORBColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = 1915200982261637147L;

	public CMYKORBColorSpace() { super(TYPE_CMYKORB, 7); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float o = 0xFF - colorValue[4];
		float r = 0xFF - colorValue[5];
		float b = 0xFF - colorValue[6];

		float r2 = c * b / 0xFF;

		m *= (0xFF - ((0xFF - o) * 60 / 100));
		m *= b;
		m*=r;
		// m was multiplied by three factors each up to 255, so it is divided by 255 cubed,
		// 16581375, which still fits in an int.
		m /= 0xFF * 0xFF * 0xFF;

		y *= o;
		y*=r;
		y /= 0xFF * 0xFF;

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
