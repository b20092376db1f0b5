package onyx.framework.color.swatch;

import javax.media.jai.PlanarImage;

import onyx.framework.utils.Resolution;

/**
 * Makes the printable image of a swatch.
 */
public interface ISwatchImage {

	/**
	 * @param resolution the resolution the image is made for
	 * @param patchSize the printed size of each patch
	 * @return the swatch image, in the swatch's color space
	 */
	public PlanarImage getImage(Resolution resolution, PatchSize patchSize);
}
