package onyx.framework.pipeline;

/**
 * A rendered operation that halftones the image.
 */
public interface IHalftoneOperation extends IRenderedOperation {
}
