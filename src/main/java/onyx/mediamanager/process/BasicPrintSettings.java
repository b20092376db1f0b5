package onyx.mediamanager.process;

import onyx.core.labels.SourceImageLabel;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.printer.PageSize;

/**
 * Base Print Settings implementation. Provides basic settings
 * information for a print job.
 * 
 */
public class BasicPrintSettings implements PrintSettings {
	
    /**
     * Holds the printable area that cropping is measured against.
     */
    private PageSize pageSize;
    
    private boolean rotated;
    
    private boolean cropped;
    
    private boolean labeled;
    
    /**
     * A value of 1.0 means no scaling is applied.
     */
    private double scale;
    
    private CCXData profile;
    
    private boolean useColorTable;
    
    // The label assigned to this image
    private SourceImageLabel label;
    
    /**
     * May be null; it is passed through to rip requests unchanged.
     */
    private FloodFillSettings floodFillSettings;
	
    /**
	 * Create a new Basic Print Settings object.
	 * 
	 * @param pageSize        the PageSize to use
	 * @param rotated         true if the image should be rotated 90 degrees
	 *                        clockwise, false otherwise
	 * @param cropped         true if the image should be cropped
	 * @param labeled         true if a label should be applied to the image
	 * @param scale           the scale to apply to the image
	 * @param profile         the CCXData profile containing color attributes
	 *                        for the printed image
	 * @param useColorTable   true if a color table should be applied to the
	 *                        image, false otherwise
	 * @param label           the label to apply to the image if labeled is
	 *                        true, or null if not labeled
	 * @param floodFillInfo  the info for this image used for flood fill
	 */
	public BasicPrintSettings(PageSize pageSize, boolean rotated, 
                              boolean cropped, boolean labeled,
                              double scale, CCXData profile,
                              boolean useColorTable, SourceImageLabel label, 
                              FloodFillSettings floodFillInfo) {
		// Every argument is stored as given; null label and null flood fill settings are accepted.
		this.pageSize = pageSize;
		this.rotated = rotated;
		this.cropped = cropped;
		this.labeled = labeled;
		this.scale = scale;
		this.profile = profile;
		this.useColorTable = useColorTable;
		this.label = label;
		this.floodFillSettings = floodFillInfo;
	}
 
	/**
	 * Create a new Basic Print Settings object from a PrintSettings object.
	 * 
	 * @param settings
	 */
	public BasicPrintSettings(PrintSettings settings) {
		// The page size is cloned so later changes to the source settings' page size do not reach
		// this copy; the other fields, the profile, label and flood fill settings among them, are
		// assigned as given. A null page size throws here.
		this.pageSize = (PageSize)settings.getPageSize().clone();
		this.rotated = settings.isRotated();
		this.cropped = settings.isCropped();
		this.labeled = settings.isLabeled();
		this.scale = settings.getScale();
		this.profile = settings.getProfileData();
		this.useColorTable = settings.getUseColorTable();
		this.label = settings.getSourceImageLabel();
		this.floodFillSettings = settings.getFloodFillSettings();
	}

	/**
     * Is the image rotated?
     * 
     * @return true if the image should be rotated 90 degrees clockwise,
     *         false otherwise.
     */
	public boolean isRotated() {
		return rotated;
	}
	
	/**
     * Is the image cropped?
     * 
	 *  @return true if the image should be cropped, false otherwise.
	 */
	public boolean isCropped() {
		return cropped;
	}
	
	/**
	 * Is the image labeled?
	 * 
	 * @return true of the image should be labeled, false otherwise.
	 */
	public boolean isLabeled() {
		return labeled;
	}
	
	/**
	 * Get the scale factor
	 * 
	 * @return the scale factor to apply to the image.
	 */
	public double getScale() {
		return scale;
	}
	
	/**
	 * Get the PageSize
	 * 
	 * @return the PageSize to print the image too
	 */
	public PageSize getPageSize() {
		return pageSize;
	}
	
	/**
	 * Get the CCXData for the image
	 * 
	 * @return the CCXData containing profile data to use for the image.
	 */
	public CCXData getProfileData() {
		return this.profile;
	}
	
	/**
	 * Get whether or not the image should use a color table
	 * 
	 * @return true of the image is to use a color table, false otherwise
	 */
	public boolean getUseColorTable() {
		return this.useColorTable;
	}
	
	/**
	 * Get the SourceImageLabel to apply to this image.
	 * 
	 * @return the SourceImageLabel assigned to the image
	 */
	public SourceImageLabel getSourceImageLabel() {
		return this.label;
	}

	/**
	 * Set the new label.
	 * 
	 * @param label
	 */
	public void setLabel(SourceImageLabel label) {
		// Replaces only this object's label; copies made earlier keep the label they were given.
		this.label = label;
	}

    /**
     * Get the flood fill information for the source image.
     * 
     * @return FloodFillSettings for the image
     */
    public FloodFillSettings getFloodFillSettings() {
        return floodFillSettings;
    }
}
