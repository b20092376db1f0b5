package onyx.framework.pipeline;

/**
 * A renderable operation that changes the geometry of the image (crop, scale, rotate...).
 */
public interface IGeometricOperation extends IRenderableOperation {
}
