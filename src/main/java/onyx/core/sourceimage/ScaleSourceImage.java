/*
 * A decorator that multiplies the source's pixels, millimetre size and cut file by one
 * magnification. An identity magnification passes all three through unchanged. The pixels are
 * produced by scaling a renderable op and rendering it at exactly getSize's pixel count.
 */
package onyx.core.sourceimage;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderContext;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;

import onyx.cutfile.ICutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;

public class ScaleSourceImage extends SourceImageDecorator {
	
	private final Magnification magnification;
	
	public ScaleSourceImage(final ISourceImage src, final Magnification mag) {
		this(src, mag, null);
	}
	
	public ScaleSourceImage(final ISourceImage src, final Magnification mag, final RenderingHints hints) {
		super(src, hints);
		magnification = mag;
	}
	
	@Override
	public PlanarImage getPlanarImage() {
		
		if (!magnification.isIdentity()) {

			RenderableOp op = JAICreator.createRenderableOp(super.getPlanarImage(), getRenderingHints());
			// The renderable scale alone may not land on whole pixels, so the rendering step below
			// forces the size that getSize reports.
			op = JAICreator.createScaleOp(op, (float)magnification.getX(), (float)magnification.getY(), null, getRenderingHints());

			final ImageDimension imgdim = getSize();
			// For example, a target of 1500 pixels over a scaled op width of 1500.0 gives scalex
			// 1.0; any fractional mismatch is absorbed here.
			double scalex = (double)imgdim.getWidthPixels() / op.getWidth();		
			double scaley = (double)imgdim.getHeightPixels() / op.getHeight();
			RenderedImage rendered = op.createRendering(new RenderContext(AffineTransform.getScaleInstance(scalex, scaley)));

			return JAICreator.createNullOp(rendered, null);
		}
		
		return super.getPlanarImage();
	}
	
	@Override
	public ICutFile getCutFile() {
		
		ICutFile cutFile;
		
		cutFile = super.getCutFile();
		if (cutFile != null && !magnification.isIdentity()) {
			// The contour is scaled about the origin by the same factors as the pixels.
			cutFile = cutFile.createTransformedCutFile(AffineTransform.getScaleInstance(magnification.getX(), magnification.getY()));
		}

		return cutFile;
	}

	@Override
	public ImageDimension getSize() {
		if (!magnification.isIdentity()){
			final ImageDimension imagedim = super.getSize();
			// The millimetre sizes are truncated, not rounded, so 33 mm × 1.5 = 49.5 becomes 49.
			final Dimension newdim  = new Dimension((int)(imagedim.getWidthmm() * magnification.getX()), 
												((int)(imagedim.getHeightmm() * magnification.getY())));
			return ImageDimension.calculateAdjustedSize(imagedim, newdim);
		}
		return super.getSize();
	}
}
