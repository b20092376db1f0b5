package onyx.core.source.colormanagement;

import java.awt.color.ColorSpace;

/**
 * A replacement panel user that is also told which pixel of the source was picked.
 */
public interface ISelectedPixelListener extends IColorReplacementPanelUser {

	/**
	 * A pixel was picked from the source.
	 * 
	 * @param xPos the horizontal position of the pixel
	 * @param yPos the vertical position of the pixel
	 * @param pixelData the samples of the pixel
	 * @param colorSpace the colour space of the samples
	 */
	public void pixelSelected(double xPos, double yPos, float[] pixelData, ColorSpace colorSpace);
}
