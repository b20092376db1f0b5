package onyx.framework.color.colorspace;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * A color that keeps its components (0 to 1, as in java.awt.Color) in its own color space. The
 * spaces here (OnxColorSpace) take channel values on their own 0 to 255 scale in toRGB, so the
 * components are scaled to the space's range before the color is shown through toRGB.
 */
public class OnxColor extends Color {

	private static final long serialVersionUID = 6431209775013367123L;

	/** Null for a plain sRGB color. */
	private final ColorSpace colorSpace;
	private final float[] components;
	private final float alphaValue;

	/**
	 * An opaque sRGB color from packed 0xRRGGBB.
	 */
	public OnxColor(int rgb) {
		this((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	public OnxColor(int red, int green, int blue) {
		this(red, green, blue, 255);
	}

	public OnxColor(int red, int green, int blue, int alpha) {
		super(red, green, blue, alpha);
		this.colorSpace = null;
		this.components = null;
		this.alphaValue = alpha / 255.0f;
	}

	/**
	 * @param colorSpace the space of the components
	 * @param components one value per channel of the space, 0 to 1
	 * @param alpha 0 (transparent) to 1 (opaque)
	 */
	public OnxColor(ColorSpace colorSpace, float[] components, float alpha) {
		super(toARGB(colorSpace, components, alpha), true);
		this.colorSpace = colorSpace;
		this.components = components.clone();
		this.alphaValue = alpha;
	}

	private static int toARGB(ColorSpace colorSpace, float[] components, float alpha) {
		float[] scaled = new float[components.length];
		for (int i = 0; i < components.length; i++) {
			float min = colorSpace.getMinValue(i);
			scaled[i] = min + components[i] * (colorSpace.getMaxValue(i) - min);
		}
		float[] rgb = colorSpace.toRGB(scaled);
		int a = clamp(alpha);
		int r = clamp(rgb[0]);
		int g = clamp(rgb[1]);
		int b = clamp(rgb[2]);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	private static int clamp(float value) {
		int v = Math.round(value * 255.0f);
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/**
	 * @return the color with red, green and blue inverted (255 - value), alpha kept
	 */
	public static Color inverse(Color color) {
		return new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue(), color.getAlpha());
	}

	@Override
	public ColorSpace getColorSpace() {
		return colorSpace != null ? colorSpace : super.getColorSpace();
	}

	/**
	 * @return the components in this color's space followed by alpha
	 */
	@Override
	public float[] getComponents(float[] compArray) {
		if (colorSpace == null) return super.getComponents(compArray);
		float[] result = compArray != null ? compArray : new float[components.length + 1];
		System.arraycopy(components, 0, result, 0, components.length);
		result[components.length] = alphaValue;
		return result;
	}

	/**
	 * @return the components in this color's space, without alpha
	 */
	@Override
	public float[] getColorComponents(float[] compArray) {
		if (colorSpace == null) return super.getColorComponents(compArray);
		float[] result = compArray != null ? compArray : new float[components.length];
		System.arraycopy(components, 0, result, 0, components.length);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OnxColor)) return super.equals(obj);
		OnxColor other = (OnxColor) obj;
		if (colorSpace == null || other.colorSpace == null) return colorSpace == other.colorSpace && super.equals(obj);
		return colorSpace.equals(other.colorSpace) && java.util.Arrays.equals(components, other.components)
				&& alphaValue == other.alphaValue;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
