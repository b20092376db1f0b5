package onyx.core.template;

import java.awt.Rectangle;

import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.ImageDimension;

/**
 * Provides the image that is put into the cells of an image template.
 */
public interface ITemplateImageProvider
{
	/**
	 * @return the size of the image
	 */
	public ImageDimension getSize();

	/**
	 * Render the image.
	 * 
	 * @param hint which image to render from
	 * @param resolution the resolution to render at
	 * @param viewPort the part of the image wanted, or null for all of it
	 * @return the rendered image
	 */
	public ISourceImage createRendering(SourceRenderHint hint, Resolution resolution, Rectangle viewPort);
}
