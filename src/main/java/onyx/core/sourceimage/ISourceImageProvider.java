package onyx.core.sourceimage;

import java.awt.Rectangle;

import onyx.framework.utils.Resolution;

/**
 * Something that provides stub (thumbnail), preview and print source images of itself.
 */
public interface ISourceImageProvider
{
	/**
	 * @return true when a stub (thumbnail) image is available
	 */
	public boolean hasStubImage();

	/**
	 * @return true when a preview image is available
	 */
	public boolean hasPreviewImage();

	/**
	 * @return true when a print image is available
	 */
	public boolean hasPrintImage();

	/**
	 * Get the stub (thumbnail) image.
	 * 
	 * @param resolution the resolution to render at, or null for the image's own
	 * @param bounds the part of the image wanted, or null for all of it
	 * @return the stub image
	 */
	public ISourceImage getStubImage(Resolution resolution, Rectangle bounds);

	/**
	 * Get the preview image.
	 * 
	 * @param resolution the resolution to render at, or null for the image's own
	 * @param bounds the part of the image wanted, or null for all of it
	 * @return the preview image
	 */
	public ISourceImage getPreviewImage(Resolution resolution, Rectangle bounds);

	/**
	 * Get the print image.
	 * 
	 * @param resolution the resolution to render at, or null for the image's own
	 * @param bounds the part of the image wanted, or null for all of it
	 * @return the print image
	 */
	public ISourceImage getPrintImage(Resolution resolution, Rectangle bounds);
}
