package onyx.core.labels;

import java.awt.Point;

import onyx.framework.utils.ImageDimension;

/**
 * A label printed next to an image: its text, font size and where it goes.
 */
public interface ISourceLabel {

	/**
	 * Where the label is placed relative to the image.
	 */
	public enum Location { TOP, BOTTOM, LEFT, RIGHT }

	/**
	 * @return the font size in points
	 */
	public int getFontSize();

	public Location getLabelLocation();

	/**
	 * @return the distance between the image and the label in inches
	 */
	public double getLabelDistance();

	public String getComment();

	/**
	 * @return the copy information (copy number and count) of the labelled image
	 */
	public Point getCopyInfo();

	/**
	 * @param width the image width in hundredths of a millimetre
	 * @param height the image height in hundredths of a millimetre
	 * @return the text of the label
	 */
	public String getLabelText(double width, double height);

	/**
	 * @return the text of the label for an image of this size
	 */
	public String getLabelText(ImageDimension imageSize);
}
