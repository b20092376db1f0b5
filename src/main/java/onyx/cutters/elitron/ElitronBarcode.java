/*
 * Builds the raster image of a barcode cut mark from a BarcodeCreator and keeps it as this mark's
 * source image. The constructor and updateData store the creator, size, base resolution, rotation
 * flag and zoom, then render the displayed image at the current zoom. zoomChanged repeats that
 * render for a new zoom. getPrintImage builds a separate image scaled from the base resolution to
 * the output resolution. Every image comes from generateScaledImage, which resizes the creator
 * before rendering.
 */
package onyx.cutters.elitron;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;

import onyx.core.cutter.CustomCutMark;
import onyx.core.source.BufferedSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.ui.Zoom;
import onyx.framework.utils.Dimension2DDouble;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

public class ElitronBarcode extends CustomCutMark {

	private Dimension2D originalSize;
	private Resolution originalRes;
	private boolean rotate180;
	private BarcodeCreator creator;
	private Zoom zoom;

	public ElitronBarcode(ISourceImage image, BarcodeCreator creator, Dimension2D size, Resolution originalRes, boolean rotate180,
			double zoom) {
		super(image);
		this.creator = creator;
		originalSize = size;
		this.originalRes = originalRes;
		this.rotate180 = rotate180;
		this.zoom = new Zoom(zoom);
		// The zoom field is set just above, so the first image is rendered at the requested zoom
		// rather than at the 1.0 fallback.
		regenerateImage();
	}

	public ElitronBarcode(ElitronBarcode bc) {
		// Passes the same creator reference, so both marks resize that one creator before each
		// render.
		this(bc.getISourceImage(), bc.creator, bc.originalSize, bc.originalRes, bc.rotate180, bc.zoom.getValue());
	}

	public void updateData(ISourceImage i, BarcodeCreator creator, Dimension2D size, Resolution originalRes,
			boolean rotate180, double zoom) {
		setISourceImage(i);
		this.creator = creator;
		originalSize = size;
		this.originalRes = originalRes;
		this.rotate180 = rotate180;
		this.zoom = new Zoom(zoom);
		regenerateImage();
	}

	public ISourceImage getPrintImage(Resolution res, Rectangle bounds) {
		// The scale on each axis is output resolution over base resolution, so 600 over 300 gives
		// 2; the result is then clipped to bounds when bounds are given.
		ISourceImage scaled = generateScaledImage(res.getResX() / originalRes.getResX(), res.getResY() / originalRes.getResY());
		if (bounds != null && scaled != null) {
			scaled = new JAISourceImage(scaled, bounds);
		}
		return scaled;
	}

	public void zoomChanged(double zoom) {
		this.zoom = new Zoom(zoom);
		setISourceImage(generateScaledImage(zoom, zoom));
	}

	private void regenerateImage() {
		zoomChanged(this.zoom == null ? 1.0 : this.zoom.getValue());
	}

	private ISourceImage generateScaledImage(double sx, double sy) {
		// keep the aspect ratio by using the smaller of the two scale factors
		double width;
		double height;
		if (sx == sy) {
			width = originalSize.getWidth() * sx;
			height = originalSize.getHeight() * sy;

		} else if (sx > sy) {
			width = originalSize.getWidth() * sy;
			height = originalSize.getHeight() * sy;
		} else {
			width = originalSize.getWidth() * sx;
			height = originalSize.getHeight() * sx;
		}
		Dimension2DDouble d = new Dimension2DDouble(width, height);

		// setSize must come before the render below, which draws at this size.
		creator.setSize(d);
		BufferedImage b;
		Resolution res = Resolution.getResolutionScale(originalRes, sx, sy);

		b = creator.getAsBufferedImage(rotate180, originalRes.getScaledInstance(sx, sy));

		Dimension imageDimension = new Dimension(b.getWidth(), b.getHeight());
		ImageDimension dimen = new ImageDimension(res, imageDimension);

		// A second pass stretches the rendered bitmap by the original width times 10 over the
		// rendered width in mm measured at res, and the same for height, so the final pixel size
		// follows originalSize rather than what the creator produced.
		BufferedImage bb = JAICreator.createScaleOp(b, (float) originalSize.getWidth() * 10f / dimen.getWidthmm(),
				(float) originalSize.getHeight() * 10f / dimen.getHeightmm(), null, null).getAsBufferedImage();
		Dimension d2 = new Dimension(bb.getWidth(), bb.getHeight());
		ImageDimension dim = new ImageDimension(res, d2);
		return new BufferedSourceImage(bb, dim);
	}
}
