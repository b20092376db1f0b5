package onyx.framework.pipeline;

/**
 * A renderable operation that changes pixel values only.
 */
public interface IPixelOperation extends IRenderableOperation {
}
