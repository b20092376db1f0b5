/*
 * Maps six channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, r2 uses
 * c and b, g uses m, r and b, b2 uses y and r, and inverted k scales all three.
 */
package onyx.framework.color.colorspace;

public class CMYKRBColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = -753133820437999469L;

	public CMYKRBColorSpace() { super(TYPE_CMYKRB, 6); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float r = 0xFF - colorValue[4];
		float b = 0xFF - colorValue[5];

		float r2 = c * b / 0xFF;
		// Two extra factors each up to 255 join m, so dividing by 255 squared keeps g within 0 to
		// 255.
		float g = m * r * b / (0xFF * 0xFF);
		float b2 = y * r / 0xFF;

		k /= 0xFF * 0xFF;

		return(new float[] { (r2 * k), (g * k), (b2 * k) });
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
