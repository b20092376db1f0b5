/*
 * Maps five channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value,
 * inverted b scales red and green, and inverted k scales all three outputs.
 */
package onyx.framework.color.colorspace;

public class CMYKBColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = -273252645613814502L;

	public CMYKBColorSpace() { super(TYPE_CMYKB, 5); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float b = 0xFF - colorValue[4];

		float r = c * b / 0xFF;
		float g = m * b / 0xFF;

		// With all channels 0, r = 255 and k = 255 / 65025, so r * k = 1.
		k /= 0xFF * 0xFF;

		return(new float[] { (r * k), (g * k), (y * k) });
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
