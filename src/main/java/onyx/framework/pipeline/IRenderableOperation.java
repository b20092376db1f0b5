package onyx.framework.pipeline;

import javax.media.jai.RenderableOp;

/**
 * An operation of a {@link Pipeline} applied to a renderable image, before it is rendered at a
 * size.
 */
public interface IRenderableOperation {

	/**
	 * Sets the renderable image the operation works on.
	 */
	public void setSource(RenderableOp source);

	/**
	 * The result of the operation on the source.
	 */
	public RenderableOp getSink();
}
