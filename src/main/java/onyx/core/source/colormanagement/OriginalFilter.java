package onyx.core.source.colormanagement;

import java.awt.image.RGBImageFilter;

/**
 * Passes every pixel unchanged, so a corrector using it shows the original image, untouched by
 * any correction.
 */
class OriginalFilter extends RGBImageFilter
{
	OriginalFilter()
	{
		canFilterIndexColorModel = true;
	}

	@Override
	public int filterRGB(int x, int y, int rgb)
	{
		return rgb;
	}
}
