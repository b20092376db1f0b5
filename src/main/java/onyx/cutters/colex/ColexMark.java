package onyx.cutters.colex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CustomCutMark;
import onyx.core.source.BufferedSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.ui.Zoom;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * A CutMark implementation which allows for custom shapes to be used in
 * specifying cut marks. New mark types should be added to ColexMarkCreator.
 * 
 * @see onyx.cutters.colex.ColexMarkCreator
 */

public class ColexMark extends CustomCutMark {

	/**
	 * Stores the mark specific information, such as shape.
	 */
	private ColexMarkCreator creator;

	/**
	 * The size in pixels that the mark is originally at.
	 */
	private Dimension2D originalSize;

	/**
	 * The original resolution that the image is based at.
	 */
	private Resolution originalRes;

	/**
	 * The color of the shape on the mark.
	 */
	private Color markColor;

	/**
	 * The current zoom value
	 */
	private Zoom zoom;

	/**
	 * Builds a new mark that displays.
	 * 
	 * @param img
	 *            The resolution independant image that is the base for the mark
	 * @param cutMarks
	 *            The CutMarkCreator specifying the actual shape of the mark.
	 * @param realSize
	 *            The real size of the mark.
	 * @param origRes
	 *            The original resolution that the mark is taken form.
	 * @param shapeColor
	 *            The color to make the mark.
	 * @param zoom
	 *            The current zoom value of the image.
	 */
	public ColexMark(ISourceImage img, ColexMarkCreator cutMarks,
			Dimension2D realSize, Resolution origRes, Color shapeColor,
			double zoom) {
		super(img);
		creator = cutMarks;
		this.originalSize = realSize;
		this.originalRes = origRes;
		markColor = shapeColor;
		// The zoom must be stored before regenerateImage, which reads it.
		this.zoom = new Zoom(zoom);

		regenerateImage();
	}

	/**
	 * Copy Constructor.
	 */
	public ColexMark(ColexMark cpy) {
		// Shares the creator, size and resolution objects with the source rather than copying
		// them.
		this(cpy.getISourceImage(), cpy.creator, cpy.originalSize,
				cpy.originalRes, cpy.markColor, cpy.zoom.getValue());
	}

	/**
	 * Updates the cut mark data and regenerates the image.
	 * 
	 * @param img
	 *            The resolution independant image that is the base for the
	 *            mark
	 * @param cutMarks
	 *            The CutMarkCreator specifying the actual shape of the mark.
	 * @param realSize
	 *            The real size of the mark.
	 * @param origRes
	 *            The original resolution that the mark is taken form.
	 * @param shapeColor
	 *            The color to make the mark.
	 * @param zoom
	 *            The current zoom value of the image.
	 */
	public void updateData(ISourceImage img, ColexMarkCreator cutMarks,
			Dimension2D realSize, Resolution origRes, Color shapeColor,
			double zoom) {
		super.setISourceImage(img);
		this.creator = cutMarks;
		this.originalSize = realSize;
		this.originalRes = origRes;
		markColor = shapeColor;
		this.zoom = new Zoom(zoom);

		regenerateImage();
	}

	/**
	 * Returns the mark image scaled to the given resolution, restricted to the
	 * render area if one is given.
	 */
	public ISourceImage getPrintImage(Resolution imageRes, Rectangle renderArea) {
		// The scale is the ratio of the target resolution to the original. For example, 600 dpi
		// against an original of 300 dpi gives twice the original pixel size.
		ISourceImage img = generateScaledImage(imageRes.getResX()
				/ originalRes.getResX(), imageRes.getResY()
				/ originalRes.getResY());
		// A null render area returns the whole scaled mark.
		if (renderArea != null && img != null) {
			img = new JAISourceImage(img, renderArea);
		}
		return img;
	}

	/**
	 * Stores the new zoom and regenerates the displayed image at it.
	 */
	public void zoomChanged(double zoomAmount) {
		zoom = new Zoom(zoomAmount);
		// Replaces the displayed image with one scaled by the same factor on both axes.
		super.setISourceImage(generateScaledImage(zoomAmount, zoomAmount));
	}

	/**
	 * Generates a sample image of the CutMark, based on the current 
	 * settings.
	 */
	private void regenerateImage() {
		// Falls back to a zoom of 1 when no zoom has been set yet.
		zoomChanged((zoom == null ? 1 : zoom.getValue()));
	}

	/**
	 * Generates a image based off of the current settings.
	 * 
	 * @param zoomX
	 *            The x axis zoom multiplier
	 * @param zoomY
	 *            The y axis zoom multiplier
	 * @return The image representing the mark.
	 */
	private ISourceImage generateScaledImage(double zoomX, double zoomY) {
		double size = originalSize.getWidth() * zoomX;
		double size2 = originalSize.getHeight() * zoomY;

		// Sizes are truncated toward zero, so a mark 10.9 pixels wide is drawn 10 pixels wide.
		Dimension dim = new Dimension((int) size, (int) size2);

		BufferedImage img = creator.getBufferedImage(dim, markColor,
				Color.WHITE, zoomX);

		Resolution res = Resolution.getResolutionScale(originalRes, zoomX, zoomY);
		ImageDimension imgDim = new ImageDimension(res, new Dimension(img
				.getWidth(), img.getHeight()));
		
		CutFile cut = new CutFile();
		// A single registration mark is placed at the centre of the image, in millimetres.
		cut.addRegistrationMark(new CutRegMark((imgDim.getWidthmm()/2), 
				(imgDim.getHeightmm()/2), "Onyx"));
				
		return new BufferedSourceImage(img, imgDim, cut);
	}

}
