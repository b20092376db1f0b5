package onyx.framework.color;

import java.awt.color.ColorSpace;

/**
 * A color correction applied pixel by pixel.
 */
public interface IColorCorrection {

	/**
	 * @return true when the correction changes anything
	 */
	public boolean hasCorrection();

	/**
	 * Prepares the correction for pixels of n bands.
	 *
	 * @return true when the correction is ready
	 */
	public boolean initColorAdjust(int n);

	/**
	 * Corrects one pixel in place.
	 *
	 * @return the pixel array
	 */
	public int[] colorAdjustPixel(int[] pixel, ColorSpace colorSpace);
}
