/*
 * A decorator that resamples the source's pixels to a target resolution, multiplied by the
 * magnification when one is set, and reports a matching size and cut file. A null resolution means
 * the source's own resolution is the base. A null or identity magnification leaves the millimetre
 * size and the cut file unscaled.
 */
package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import onyx.cutfile.ICutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

public final class PixelScaleSourceImage extends SourceImageDecorator {

	private final Magnification magnification;
	private final Resolution resolution;

	public PixelScaleSourceImage(final ISourceImage src, final Magnification mag, final Resolution res) {
		this(src, mag, res, null);
	}
	
	public PixelScaleSourceImage(final ISourceImage src, final Magnification mag, final Resolution res, final RenderingHints hints) {
		super(src, hints);
		magnification = mag;
		resolution = res;
	}

	@Override
	public final PlanarImage getPlanarImage() {

		final ISourceImage src = super.getSourceImage();
		if (src == null) {
			return null;
		}

		PlanarImage image = src.getPlanarImage();
		if (image == null) {
			return null;
		}

		// Nearest neighbour copies existing pixel values without blending them.
		final Interpolation interpolation = Interpolation.getInstance(Interpolation.INTERP_NEAREST);

		Resolution res = (resolution == null ? src.getSize().getResolution() : resolution); 
		if (magnification != null && !magnification.isIdentity()) {
			res = res.getScaledInstance(magnification.getX(), magnification.getY());
		}

		// When the target equals the source resolution, the source image is returned without a
		// scale op.
		if (!src.getResolution().equals(res)) {
			image = JAICreator.createScaleOp(src.getPlanarImage(), src.getResolution(), res, interpolation, getRenderingHints());
		}
		
		return image;
	}
	
	@Override
	public final ICutFile getCutFile() {
		ICutFile cutfile = super.getCutFile();
		
		// Scales the cut file only when a non-identity magnification is set.
		if (cutfile != null && magnification != null && !magnification.isIdentity()) {
			return cutfile.createTransformedCutFile(AffineTransform.getScaleInstance(magnification.getX(), magnification.getY()));
		}
		return cutfile;
	}

	@Override
	public final ImageDimension getSize() {
		ImageDimension size = super.getSize();
		if (size == null) {
			return null;
		}
		
		final Resolution res = (resolution == null ? size.getResolution() : resolution);
			
		if (magnification != null && !magnification.isIdentity()) {
			// With magnification the millimetre size is scaled and rounded, for example 33 mm ×
			// 1.5 = 49.5 becomes 50, and it is paired with the base resolution.
			final int newWidth = (int)Math.round(size.getWidthmm() * magnification.getX());
			final int newHeight = (int)Math.round(size.getHeightmm() * magnification.getY());
			size = new ImageDimension(res, newWidth, newHeight);
		} else {
			// Without magnification the millimetre size is kept and the pixel counts are
			// recomputed at the base resolution.
			int newWidth = res.mm2PixelsX(size.getWidthmm());
			int newHeight = res.mm2PixelsY(size.getHeightmm());
			size = ImageDimension.calculateImageDimension(size, newWidth, newHeight);
		}

		return size;
	}
}
