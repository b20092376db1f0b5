/*
 * Maps six channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, red is
 * the product of c, g and b, and inverted k scales every output.
 */
package onyx.framework.color.colorspace;

public class CMYKGBColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = -9206158145393241543L;

	public CMYKGBColorSpace() { super(TYPE_CMYKGB, 6); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float g = 0xFF - colorValue[4];
		float b = 0xFF - colorValue[5];

		float r = c * g * b / (0xFF * 0xFF);

		// Since 0xFF - b is the raw b value, this factor falls from 1 at b = 0 to 127.5 / 255 =
		// 0.5 at b = 255.
		m *= (0xFF - ((0xFF - b) / 2));
		m /= 0xFF;

		y *= (0xFF - ((0xFF - g) / 2));
		y /= 0xFF;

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
