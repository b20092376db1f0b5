package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

public class CMYKColorSpace extends OnxColorSpace {
	private static final long serialVersionUID = 5903518734350987089L;

	public CMYKColorSpace() { super(ColorSpace.TYPE_CMYK, 4); }

	@Override
	public float[] toRGB(float[] colorValue) {
		// Inputs are 0 to 255; the product with k, divided by 255 squared, gives results in 0 to
		// 1.
		float c = 0xFF - colorValue[0];
		float m = 0xFF - colorValue[1];
		float y = 0xFF - colorValue[2];
		// Example: k input 0 gives 255 / 65025, so c input 0 yields 255 * 255 / 65025 = 1.
		float k = (0xFF - colorValue[3]) / (0xFF * 0xFF);

		return(new float[] { (c * k), (m * k), (y * k) });
	}

	@Override
	public float[] fromRGB(float[] rgbValue) {
		float r = (1f - rgbValue[0]);
		float g = (1f - rgbValue[1]);
		float b = (1f - rgbValue[2]);
		// K is the smallest of the inverted channels, that is, the darkest part shared by all
		// three.
		float k = Math.min(r, Math.min(g, b));

		// reines Schwarz: keine Buntanteile, sonst Division durch 0
		if(k >= 1f)
			return(new float[] { 0f, 0f, 0f, 0xFF });

		// Colored parts are rescaled to the range left after removing k; all four results lie in 0
		// to 255.
		return(new float[] {
			(r - k) / (1f - k) * 0xFF,
			(g - k) / (1f - k) * 0xFF,
			(b - k) / (1f - k) * 0xFF,
			k * 0xFF
		});
	}

	@Override
	public float[] toCIEXYZ(float[] colorValue) {
		// Tabelle!
		return(new float[3]);
	}

	@Override
	public float[] fromCIEXYZ(float[] cie1931Value) {
		// Tabelle!
		return(new float[4]);
	}
}
