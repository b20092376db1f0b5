package onyx.core.labels;

import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.core.padding.Padding;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageDimension;

public class ImageLabelUtil {

	/**
	 * Given a source image and a ISourceLabel, returns a source image
	 * with the text annotations defined by the label.
	 * 
	 * @param image image to labeled
	 * @param label labeling information
	 * @return a labeled image
	 */
	public static ISourceImage getImage(ISourceImage image, ISourceLabel label) {
		Collection<Annotation> annotations = new ArrayList<Annotation>();
		// Zero padding places the text relative to the unpadded image; an empty collection leaves
		// the image unchanged.
		annotations.addAll(SourceImageLabelFactory.getAnnotations(label, image.getSize(), new Padding(0,0,0,0)));

		if (annotations.size() > 0) {
			ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
			
			pb.setSource(image.getPlanarImage(), 0);
			pb.setParameter("annotations", annotations);
			
			// RGB images get a single-band fill of 255 from a one-element array; other colour
			// spaces keep the operator's default fill.
			if (image.getPlanarImage().getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB) {
				final Number[] FILL_COLOR = new Number[1];
				FILL_COLOR[0] = Integer.valueOf(255);
				pb.setParameter("fillcolor", FILL_COLOR);				
			}

			PlanarImage img = JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE"));
			// Keeps the source resolution but takes the pixel size from the annotated result,
			// which may be larger than the input.
			ImageDimension dim = new ImageDimension(image.getResolution(), new Dimension(img.getWidth(), img.getHeight()));
			image = new JAISourceImage(img, dim);
		}
		
		return image;
	}
	
	/**
	 * A helper function that adjusts the source dimension width and height
	 * dimensions based on the label's size.
	 * 
	 * @param dim the size of the image without labeling
	 * @param label labeling information
	 * @return a labeled image's dimension
	 */
	public static ImageDimension getLabeledSize(ImageDimension dim, ISourceLabel label) {
		Padding pad = SourceImageLabelFactory.getPadding(label, dim);
		// Padding is in the same millimetre units as the dimension; for example 100 mm wide with 5
		// and 5 side pads gives 110.
		int width = dim.getWidthmm() + pad.getLeftPad() + pad.getRightPad();
		int height = dim.getHeightmm() + pad.getTopPad() + pad.getBottomPad();
		return ImageDimension.calculateAdjustedSize(dim, new Dimension(width, height));
	}

	/**
	 * A helper function that returns the changes in size of the source dimension 
	 * based on the label's size.
	 * 
	 * @param dim the size of the image without labeling
	 * @param label labeling information
	 * @return the change to the size of the labeled image dimension
	 */
	public static Dimension getLabelSize(ImageDimension dim, ISourceLabel label) {
		Padding pad = SourceImageLabelFactory.getPadding(label, dim);
		// Only the added size: with pads 0, 12, 0, 0 the result is 12 wide and 0 high.
		int width = pad.getLeftPad() + pad.getRightPad();
		int height = pad.getTopPad() + pad.getBottomPad();
		return new Dimension(width, height);
	}
}
