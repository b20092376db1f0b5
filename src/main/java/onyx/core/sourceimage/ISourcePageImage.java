package onyx.core.sourceimage;

import java.util.Collection;

import onyx.core.process.IRipable;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.source.SourcePageImageChangeListener;
import onyx.framework.utils.ImageDimension;

/**
 * One image made from a source page: the page itself, or the page with one record of its
 * variable data applied. The tiles that are placed on the job are made from these images.
 */
public interface ISourcePageImage extends ISourceImageProvider
{
	/**
	 * @return the source page this image is rendered from
	 */
	public ISourcePage getSourcePage();

	/**
	 * @return the size of the image (the template size when the page has an image template)
	 */
	public ImageDimension getSize();

	/**
	 * Add a listener told when this image changes.
	 */
	public void addSourcePageImageChangeListener(SourcePageImageChangeListener listener);

	/**
	 * Remove a change listener.
	 */
	public void removeSourcePageImageChangeListener(SourcePageImageChangeListener listener);

	/**
	 * Set the tiles made from this image.
	 */
	public void setTiles(Collection<ISourceTile> tiles);

	/**
	 * @return the tiles made from this image, or null when the image keeps none
	 */
	public Collection<ISourceTile> getTiles();

	/**
	 * @return everything of this image that needs ripping
	 */
	public Collection<IRipable> getAllRipables();
}
