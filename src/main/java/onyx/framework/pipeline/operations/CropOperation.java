package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.pipeline.IGeometricOperation;

/**
 * Cropping of image
 * 
 * Parameters: x - The x coordinate of upper left corner of the cropping area
 * 
 * y - The y coordinate of upper left corner of the cropping area
 * 
 * width - The width of the cropping area
 * 
 * height - The height of the cropping area
 * 
 * 
 */
public class CropOperation implements IGeometricOperation {
	private float x;
	private float y;
	private float width;
	private float height;

	private RenderableOp chain;

	/**
	 * Constructor
	 */
	public CropOperation(final float x, final float y, final float width, final float height) {
		super();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public void setSource(RenderableOp source) {
		// Cropping is a renderable op, so x, y, width and height are in the renderable coordinate
		// space, not pixels.
		final ParameterBlockJAI pbjCrop = new ParameterBlockJAI("Crop");
		pbjCrop.setSource(source, 0);
		pbjCrop.setParameter("x", x);
		pbjCrop.setParameter("y", y);
		pbjCrop.setParameter("width", width);
		pbjCrop.setParameter("height", height);

		// The crop region must lie within the source's renderable bounds.
		chain = JAI.createRenderable("Crop", pbjCrop);
	}

	@Override
	public RenderableOp getSink() {
		return chain;
	}
}
