package onyx.mediamanager.process;

import onyx.core.labels.SourceImageLabel;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.printer.PageSize;

/**
 * The settings a print job is made with: page size, placement, scale, color handling and label.
 */
public interface PrintSettings {

	/** @return true if the image should be rotated 90 degrees clockwise */
	public boolean isRotated();

	/** @return true if the image should be cropped to the page size */
	public boolean isCropped();

	/** @return true if a label should be applied to the image */
	public boolean isLabeled();

	/** @return the scale to apply to the image, 1.0 for none */
	public double getScale();

	/** @return the page size to print the image to */
	public PageSize getPageSize();

	/** @return the profile data holding the color attributes of the printed image */
	public CCXData getProfileData();

	/** @return true if a color table should be applied to the image */
	public boolean getUseColorTable();

	/** @return the label to apply to the image, or null */
	public SourceImageLabel getSourceImageLabel();

	/** @return the flood fill settings of the image, or null */
	public FloodFillSettings getFloodFillSettings();
}
