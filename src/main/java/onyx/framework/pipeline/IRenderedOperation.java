package onyx.framework.pipeline;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

/**
 * An operation of a {@link Pipeline} applied to a rendered image (pixel data at a fixed size).
 */
public interface IRenderedOperation {

	/**
	 * Sets the image the operation works on.
	 */
	public void setSource(PlanarImage source);

	/**
	 * The result of the operation on the source.
	 */
	public RenderedOp getSink();
}
