/*
 * Maps five channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value,
 * inverted g scales red and blue, green comes from m alone, and inverted k scales all three.
 */
package onyx.framework.color.colorspace;

public class CMYKGColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = 3097911183658267395L;

	public CMYKGColorSpace() { super(TYPE_CMYKG, 5); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float g = 0xFF - colorValue[4];

		// With g = 255 the inverted g is 0, so red and blue become 0 whatever c and y are.
		float r = c * g / 0xFF;
		float b = y * g / 0xFF;

		k /= 0xFF * 0xFF;

		return(new float[] { (r * k), (m * k), (b * k) });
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
