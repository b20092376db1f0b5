/*
 * Converts three channels in 0 to 255 to RGB in 0 to 1 and back by inverting each channel against
 * the end of its range.
 */
package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

public class CMYColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = 4740907782994585293L;

	public CMYColorSpace() { super(ColorSpace.TYPE_CMY, 3); }

	@Override
	public float[] toRGB(float[] colorValue) {
        // Each channel is subtracted from 255 and divided by 255: 0 gives 1, 255 gives 0 and 51
        // gives 204 / 255 = 0.8.
        float c = 0xFF - colorValue[0];
        float m = 0xFF - colorValue[1];
        float y = 0xFF - colorValue[2];

		return(new float[] { c / 0xFF, m / 0xFF, y / 0xFF });
	}
	@Override
	public float[] fromRGB(float[] rgbValue) {
		// Input is expected in 0 to 1 and each channel is returned inverted and scaled to 0 to
		// 255.
		float r = 1f - rgbValue[0];
		float g = 1f - rgbValue[1];
		float b = 1f - rgbValue[2];

		return(new float[] { r * 0xFF, g * 0xFF, b * 0xFF });
	}
	@Override
	public float[] toCIEXYZ(float[] colorValue) {
		// Tabelle!
		return(new float[3]);
	}

	@Override
	public float[] fromCIEXYZ(float[] cie1931Value) {
		// Tabelle!
		return(new float[3]);
	}
}
