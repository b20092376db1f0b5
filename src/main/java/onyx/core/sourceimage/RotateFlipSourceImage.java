/*
 * A decorator that rotates by quarter turns and/or mirrors the source according to RotateFlip.
 * getSize swaps the dimensions for 90 and 270 degrees. getPlanarImage applies the rotate/flip to a
 * renderable op and renders it at exactly getSize's pixel count. getCutFile builds a millimetre
 * transform from the unrotated size that puts the contour in the same place as the pixels.
 */
package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderContext;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;

import onyx.cutfile.ICutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.RotateFlip;

public class RotateFlipSourceImage extends SourceImageDecorator {
	
	private final RotateFlip rotateFlip;
	
	public RotateFlipSourceImage(final ISourceImage src, final RotateFlip rflip) {
		this(src, rflip, null);
	}
	
	public RotateFlipSourceImage(final ISourceImage src, final RotateFlip rflip, final RenderingHints hints) {
		super(src, hints);
		rotateFlip = rflip;
	}
	
	@Override
	public PlanarImage getPlanarImage() {

		// Wrapping the source in a renderable op lets rotateFlip work on it and lets the result be
		// rendered at any pixel scale.
		RenderableOp crop = JAICreator.createRenderableOp(super.getPlanarImage(), getRenderingHints());
		
		RenderableOp op = rotateFlip.getRotateFlipImage(crop, getRenderingHints());

		final ImageDimension imgdim = getSize();
		double scalex;
		double scaley;
		// After 90 or 270 degrees the op's width already corresponds to the target width, as getSize
		// is rotated too.
		if (rotateFlip.isRotated90_270()) {
			scalex = (double)imgdim.getWidthPixels() / op.getWidth();		
			scaley = (double)imgdim.getHeightPixels() / op.getHeight();
		} else {
			scalex = (double)imgdim.getWidthPixels() / op.getWidth();		
			scaley = (double)imgdim.getHeightPixels() / op.getHeight();
		}
		// The render scale maps the op's renderable size onto the target pixels; for example, a
		// 1000-pixel target width and an op width of 500 give scalex 2.0.
		RenderedImage rendered = op.createRendering(new RenderContext(AffineTransform.getScaleInstance(scalex, scaley)));
		return JAICreator.createNullOp(rendered, null);
	}

	@Override
	public ImageDimension getSize() {
		ImageDimension dim = super.getSize();
		if (rotateFlip.isRotated90_270()) {
			dim = ImageDimension.calculateRotated90ImageDimension(dim);
		}
		return dim;
	}
	
	@Override
	public ICutFile getCutFile() {
		
		final ImageDimension dim = super.getSize();
		ICutFile cf = super.getCutFile();

		final double origW = dim.getWidthmm();
		final double origH = dim.getHeightmm();
		// AffineTransform applies the call added last to points first, so each case translates the
		// contour first and then mirrors or rotates it about the origin. Each case ends with the
		// contour at positive coordinates.
		final AffineTransform xForm = new AffineTransform();

		RotateFlip.Rotate rotation = rotateFlip.getRotation();
		switch (rotation) {
		// For example, with W=100 and H=50, translating by (0,-50) and rotating a quarter turn
		// sends corner (0,0) to (50,0) and (100,50) to (0,100), giving a 50x100 contour.
		case ROTATE_90:
			xForm.rotate(Math.PI/2.0);
			if (rotateFlip.isFlipped()) {
				xForm.scale(-1, 1);
				xForm.translate(-origW, -origH);
			} else {
				xForm.translate(0, -origH);
			}
			break;
		case ROTATE_180:
			xForm.rotate(Math.PI);
			if (rotateFlip.isFlipped()) {
				xForm.scale(-1, 1);
				xForm.translate(0, -origH);
			} else {
				xForm.translate(-origW, -origH);
			}
			break;
		case ROTATE_270:
			xForm.rotate(3 * Math.PI/2.0);
			if (rotateFlip.isFlipped()) {
				xForm.scale(-1, 1);
			} else {
				xForm.translate(-origW, 0);
			}
			break;
		default:
			if (rotateFlip.isFlipped()) {
				xForm.scale(-1, 1);
				xForm.translate(-origW, 0);
			}
			break;
		}

		// As in the scale decorators, a null cut file yields no cut file.
		if (cf == null) {
			return null;
		}
		return cf.createTransformedCutFile(xForm);
	}
}
