/*
 * Maps five channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, red is
 * c, inverted r scales green and blue, and inverted k scales all three.
 */
package onyx.framework.color.colorspace;

public class CMYKRColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = 3488173708981075322L;

	public CMYKRColorSpace() { super(TYPE_CMYKR, 5); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float r = 0xFF - colorValue[4];

		// r = 255 gives an inverted r of 0, so green and blue become 0.
		m *= r;
		m /= 0xFF;

		y *= r;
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
