package onyx.framework.color;

import java.awt.color.ColorSpace;

/**
 * Replaces chosen colors of an image, pixel by pixel.
 */
public interface IColorReplacer {

	/**
	 * @return true when there is at least one color to replace
	 */
	public boolean hasReplacement();

	/**
	 * Replaces the pixel in place when it matches a replaced color.
	 *
	 * @return true when the pixel was replaced
	 */
	public boolean colorReplacePixel(int[] pixel, ColorSpace cs);
}
