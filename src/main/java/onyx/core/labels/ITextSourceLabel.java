package onyx.core.labels;

import onyx.core.padding.Padding;
import onyx.core.source.ISourceTile;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageDimension;

/**
 * A text label printed next to each tile of a source.
 */
public interface ITextSourceLabel extends Cloneable {

	/**
	 * The padding the label needs next to the image.
	 * 
	 * @param imageSize the size of the image with its marks and border
	 * @param tile the tile the label is for
	 * @return the padding
	 */
	public Padding getPadding(ImageDimension imageSize, ISourceTile tile);

	/**
	 * The annotation that draws the label.
	 * 
	 * @param imageSize the size of the image with its marks and border
	 * @param tile the tile the label is for
	 * @param padding padding already around the image
	 * @return the annotation, in pixels of the image padded for the label
	 */
	public Annotation getAnnotation(ImageDimension imageSize, ISourceTile tile, Padding padding);

	public ITextSourceLabel clone();
}
