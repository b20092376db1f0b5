package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

/**
 * Plain red, green, blue on the 0 to 255 scale of the other spaces here.
 */
public class RGBColorSpace extends OnxColorSpace {

	private static final long serialVersionUID = -2471805961066410447L;

	private static final ColorSpace sRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

	public RGBColorSpace() {
		super(ColorSpace.TYPE_RGB, 3);
	}

	@Override
	public float[] toRGB(float[] colorvalue) {
		// 0..255 in, 0..1 out.
		return new float[] { colorvalue[0] / 255.0f, colorvalue[1] / 255.0f, colorvalue[2] / 255.0f };
	}

	@Override
	public float[] fromRGB(float[] rgbvalue) {
		// 0..1 in, 0..255 out.
		return new float[] { rgbvalue[0] * 255.0f, rgbvalue[1] * 255.0f, rgbvalue[2] * 255.0f };
	}

	@Override
	public float[] toCIEXYZ(float[] colorvalue) {
		return sRGB.toCIEXYZ(toRGB(colorvalue));
	}

	@Override
	public float[] fromCIEXYZ(float[] colorvalue) {
		float[] rgb = sRGB.fromCIEXYZ(colorvalue);
		return new float[] { rgb[0] * 255.0f, rgb[1] * 255.0f, rgb[2] * 255.0f };
	}
}
