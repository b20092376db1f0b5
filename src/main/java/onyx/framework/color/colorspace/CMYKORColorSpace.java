/*
 * Maps six channels in 0 to 255 to RGB in 0 to 1; each is inverted as 255 minus its value, red is
 * c, green m damped by o and scaled by r, blue y times o and r, and inverted k scales all three.
 */
package onyx.framework.color.colorspace;

public class CMYKORColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = -7155222459223026572L;

	public CMYKORColorSpace() { super(TYPE_CMYKOR, 6); }

	@Override
	public float[] toRGB(float[] colorValue) {
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		float k = 0xFF - colorValue[3];
		float o = 0xFF - colorValue[4];
		float r = 0xFF - colorValue[5];

		m *= (0xFF - ((0xFF - o) * 0.6f));
		m*=r;
		m /= 0xFF * 0xFF;

		// With r = 255 the inverted r is 0, so green and blue both drop to 0.
		y *= o;
		y*=r;
		y /= 0xFF * 0xFF;

		k /= 0xFF * 0xFF;

		return(new float[] { (c * k), (m * k), (y * k) });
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
