package onyx.core.marks;

import java.awt.Color;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Makes the marks (crop, registration, outline, tile overlap, custom ...) drawn around or on an
 * image. Sizes and padding are in hundredths of a millimetre; annotations are in pixels of the
 * padded image.
 */
public interface ISourceMarkFactory extends Cloneable {

	/**
	 * Helpers over a set of mark factories.
	 */
	public static class Factory {
		/**
		 * The padding a set of marks needs around an image. Marks share the space around the
		 * image, so each side gets the largest padding any mark needs there.
		 * 
		 * @param marks the mark factories, may be null
		 * @param res the resolution the marks are drawn at
		 * @param forPrint true when the marks are made for printing
		 * @return the padding
		 */
		public static Padding getPadding(Collection<ISourceMarkFactory> marks, Resolution res, boolean forPrint) {
			Padding padding = new Padding(0, 0, 0, 0);
			if (marks != null) {
				for (ISourceMarkFactory mark : marks) {
					padding = padding.maxPadding(mark.getPadding(res, forPrint));
				}
			}
			return padding;
		}
	}

	/**
	 * Make the annotations that draw the marks.
	 * 
	 * @param imageSize the size and resolution of the image the marks are for
	 * @param overlap which sides of a tile overlap its neighbours, and by how much
	 * @param padding the padding around the image; the image starts at its left and top padding
	 * @param drawPreview true when drawn for a preview
	 * @param previewScaleFactor the zoom of the preview
	 * @return the annotations, in pixels of the padded image
	 */
	public Collection<Annotation> getAnnotations(ImageDimension imageSize, OverlapMarkInfo overlap,
			Padding padding, boolean drawPreview, double previewScaleFactor);

	/**
	 * @param res the resolution the marks are drawn at
	 * @param forPrint true when the marks are made for printing
	 * @return the padding these marks need around the image
	 */
	public Padding getPadding(Resolution res, boolean forPrint);

	/**
	 * Set the colour the marks are drawn in.
	 */
	public void setMarkColor(Color c);

	public ISourceMarkFactory clone();
}
