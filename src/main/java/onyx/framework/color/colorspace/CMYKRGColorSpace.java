/*
 * Maps six channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, r2 uses
 * c and g, g2 m and r, blue y with both r and g, and inverted k scales all three.
 */
package onyx.framework.color.colorspace;

public class CMYKRGColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = -7376268720878087740L;

	public CMYKRGColorSpace() { super(TYPE_CMYKRG, 6); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float r = 0xFF - colorValue[4];
		float g = 0xFF - colorValue[5];

		float r2 = c * g / 0xFF;
		float g2 = m * r / 0xFF;
		// With r or g at 255 this blue term becomes 0, as either inverted factor is then 0.
		float b = y * r * g / (0xFF * 0xFF);

		k /= 0xFF * 0xFF;

		return(new float[] { (r2 * k), (g2 * k), (b * k) });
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
