package onyx.cutfile;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Collection;

import onyx.cutter.ICutOption;
import onyx.cutter.ICutRegMark;
import onyx.cutter.OutputFormat;
import onyx.framework.utils.Resolution;

/**
 * A cut job: metadata, ordered cut layers, separate preview layers, registration marks, cut
 * options and tiling settings.
 */
public interface ICutFile
{
	public String getFileName();
	public void setFileName(String fileName);
	
	public void setApplicationName(String appName);
	public String getApplicationName();
	
	public String getJobName();
	public void setJobName(String jobName);
	
	public void setMediaName(String mediaName);
	public String getMediaName();
	
	/**
	 * Hundredths of a mm; media width and bowing below are doubles in units not fixed by this
	 * interface.
	 */
	public int getWidth_mm();
	public void setWidth_mm(int width_mm);
	public int getHeight_mm();
	public void setHeight_mm(int height_mm);
	
	public void setRotation(CutRotation rotation);
	public CutRotation getRotation();
	
	public void setAlignment(CutAlignmentMethod alignment);
	public CutAlignmentMethod getAlignment();
	
	public void setBarcode(String barcode);
	public String getBarcode();
	
	public double getMediaWidth();
	public void setMediaWidth(double mediaWidth);
	
	public double getBowingStart();
	public void setBowingStart(double bowingStart);
	
	public double getBowingAmount();
	public void setBowingAmount(double bowingAmount);


	/**
	 * Add a cut layer to the Cut File
	 */
	void addLayer(ICutLayer layer);

	void addLayers(Collection<ICutLayer> layers);

	/**
	 * Preview layers are kept apart from cut layers; only getTransformedShapes and
	 * getTransformedPreviewShapes include their shapes.
	 */
	public void addPreviewLayer(ICutLayer layer);

	void addPreviewLayers(Collection<ICutLayer> layers);
	
	public boolean removeLayer(ICutLayer layerToDelete);
	
	public void removeAllLayers();
	
	/**
	 * Changes the order in which layers are returned by getLayers().
	 */
	public void setLayerIndex(ICutLayer layerToIndex, int newIndex);
	
	public Collection<ICutLayer> getLayers();
	
	public Collection<ICutLayer> getPreviewLayers();

	public void setDeviceName(String deviceName);
	public String getDeviceName();
	
	public String getDeviceInstance();
	public void setDeviceInstance(String deviceInstance);
	
	public String getLayerSetting();
	public void setLayerSetting(String layerSettings);
	
	/**
	 * Lower-case f; a separate member from getFileName().
	 */
	public String getfileName();
	
	public void setCutJobSetting(String cutJobSetting);
	
	public boolean hasWeedBorder();
	
	/**
	 * Widths are integers in cut-file units; check hasWeedBorder() for whether a weed layer is
	 * present.
	 */
	public void addWeedLayer(int weedBorderWidth, int penDiameter, int inset, int tagWidth);
	
	public String getCutJobSetting();
	
	/**
	 * Returns true if the Cut File contains at least one cut path.
	 */
	boolean hasCutPaths();

	public Collection<ICutShape> getShapes();
	/**
	 * Calculates the bounding box of the Cutfile. Everything will be inside this box, putting the device on this position may lead to cut off.
	 */
	public Rectangle calculateBoundingBox(boolean ignoreWeedBorderWidth);

	public void addCutOptions(Collection<ICutOption> options);

	public Collection<ICutOption> getCutOptions();
	
	public boolean save(OutputFormat format, File file);
	
	/**
	 * Returns a new cut file; the receiver is left as it is.
	 */
	public ICutFile cropToBox(Rectangle box);
	
	/**
	 * Create a new {@link ICutFile} from this one. Apply the given transformation to all coordinates.
	 * @param transform the transformation to apply
	 * @return the transformed cut file
	 */
	ICutFile createTransformedCutFile(AffineTransform transform);
	
	/**
	 * Append a given cut file to this one.
	 * @param cutFileToAppend
	 */
	public void append(ICutFile cutFileToAppend, int width, int height);
	

	public void addRegistrationMarks(Collection<ICutRegMark> registrationMarks);

	public void addRegistrationMark(ICutRegMark registrationMark);

	public void addCutOption(ICutOption cutOption);

	public Collection<ICutRegMark> getRegistrationMarks();
	
	/**
	 * Same value as isMirrorCut(); both exist for callers expecting either naming style.
	 */
	public boolean getMirrorCut();
	
	public void setMirrorCut(boolean mirrorCut);
	
	public boolean isMirrorCut();
	
	/**
	 * Return all shapes transformed to device coordinates at a given resolution. The device resolution and the margin and weed border need not be known at that point. Preview shapes are included.
	 * Shapes are not clipped and may be outside the defined borders.
	 * @param resolution the device's resolution
	 * @return all shapes transformed to device coordinates
	 */
	Collection<ICutShape> getTransformedShapes(Resolution resolution);

	/**
	 * Return all preview shapes transformed to device coordinates at a given resolution. The device resolution and the margin and weed border need not be known at that point.
	 * Shapes are not clipped and may be outside the defined borders.
	 * @param resolution the device's resolution
	 * @return all shapes transformed to device coordinates
	 */
	Collection<ICutShape> getTransformedPreviewShapes(Resolution resolution);
	
	/**
	 * Return all shapes transformed to device coordinates at a given resolution. Shapes are clipped to make sure they are inside the page's margins and weed up to the weed border.
	 * Preview shapes are not included.
	 * @param resolution the device's resolution
	 * @return all shapes transformed to device coordinates
	 */
	Collection<ICutShape> getTransformedShapesWithoutWeedBorder(Resolution resolution);
	
	/**
	 * Return all shapes transformed to device coordinates at a given resolution and zoom. Shapes are clipped to make sure they are inside the page's margins and weed up to the weed border.
	 * Preview shapes are not included.
	 * @param resolution the device's resolution
	 * @param zoom the zoom to apply before transforming to device coordinates
	 * @return all shapes transformed to device coordinates
	 */
	Collection<ICutShape> getTransformedShapesWithoutWeedBorder(Resolution resolution, double zoom);

	public boolean getSettingsSaved();

	public void setSettingsSaved(boolean save);
	
	/**
	 * Scale, copy count and gap describe tiling the job as an X by Y grid of copies.
	 */
	public void setXScale(double newScale);
	public double getXScale();
	public void setYScale(double newScale);
	public double getYScale();
	
	public void setXCopies(int newCopies);
	public int getXCopies();
	public void setYCopies(int newCopies);
	public int getYCopies();
	
	public void setXGap(double gap);
	public double getXGap();
	public void setYGap(double gap);
	public double getYGap();
}
