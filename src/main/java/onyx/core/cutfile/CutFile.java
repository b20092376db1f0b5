package onyx.core.cutfile;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.core.cutpath.PathNormalizer;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.ICutShape;
import onyx.cutter.ICutOption;
import onyx.cutter.ICutRegMark;
import onyx.cutter.OutputFormat;
import onyx.framework.utils.Resolution;

public class CutFile implements ICutFile {
	private LinkedList<ICutLayer> layers = new LinkedList<ICutLayer>();

	private LinkedList<ICutRegMark> marks = new LinkedList<ICutRegMark>();

	private LinkedList<ICutOption> options = new LinkedList<ICutOption>();

	private String applicationName = "Creekside";

	private String deviceName = "";

	private String deviceInstance = "";

	private String jobName = "";

	private String mediaName = "";

	private int width_mm = -1;

	private int height_mm = -1;

	private String barcodeID = null;

	private String defaultJobSetting = null;
	
	private String defaultLayerSetting = null;

	private CutRotation rotation = CutRotation.ROTATE_0;

	private CutAlignmentMethod alignment = CutAlignmentMethod.AUTOMATIC;

	private String fileName = "";

	private boolean settingsSaved = false;

	private double mediaWidth = 60960.0;// width in 1/100mm

	private double bowingAmount = 0.0;
	private double bowingStart = 0.0;
	private boolean mirrorCut = false;
	private double xScale = 1.0;
	private double yScale = 1.0;
	private int xCopies = 1;
	private int yCopies = 1;
	private double xGap = 0.0;
	private double yGap = 0.0;

	private LinkedList<ICutLayer> previewLayers;

	public static final String APP_NAME_POSTERSHOP = "Postershop";
	public static final String APP_NAME_CREEKSIDE = "Creekside";

	public static final String UNITS_INCHES = "inches";
	public static final String UNITS_HUNDREDTHS_MM = "hundredths_mm";
	

	/** Creates a new instance of CutFile */
	public CutFile() {
	}

	public CutFile(final ICutFile cutFile) {
		this();
		if (cutFile instanceof CutFile) {
			CutFile cutFileImpl = (CutFile) cutFile;
			applicationName = cutFileImpl.applicationName;
			deviceName = cutFileImpl.deviceName;
			deviceInstance = cutFileImpl.deviceInstance;
			jobName = cutFileImpl.jobName;
			fileName = cutFileImpl.fileName;
			mediaName = cutFileImpl.mediaName;
			width_mm = cutFileImpl.width_mm;
			height_mm = cutFileImpl.height_mm;
			barcodeID = cutFileImpl.barcodeID;
			alignment = cutFileImpl.alignment;
			settingsSaved = cutFileImpl.settingsSaved;
			mediaWidth = cutFileImpl.mediaWidth;
			bowingAmount = cutFileImpl.bowingAmount;
			bowingStart = cutFileImpl.bowingStart;
			mirrorCut = cutFileImpl.mirrorCut;
			xScale = cutFileImpl.xScale;
			yScale = cutFileImpl.yScale;
			xCopies = cutFileImpl.xCopies;
			yCopies = cutFileImpl.yCopies;
			xGap = cutFileImpl.xGap;
			yGap = cutFileImpl.yGap;
			defaultJobSetting = cutFileImpl.defaultJobSetting;
			defaultLayerSetting = cutFileImpl.defaultLayerSetting;
			// Preview layers and options are not copied here, and in this branch the rotation
			// keeps its default.
			if (!mirrorCut && alignment != CutAlignmentMethod.NONE)
				append(cutFileImpl, 0, 0);
		} else {
			applicationName = cutFile.getApplicationName();
			deviceName = cutFile.getDeviceName();
			deviceInstance = cutFile.getDeviceInstance();
			jobName = cutFile.getJobName();
			fileName = cutFile.getFileName();
			mediaName = cutFile.getMediaName();
			width_mm = cutFile.getWidth_mm();
			height_mm = cutFile.getHeight_mm();
			barcodeID = cutFile.getBarcode();
			alignment = cutFile.getAlignment();
			settingsSaved = cutFile.getSettingsSaved();
			mediaWidth = cutFile.getMediaWidth();
			bowingAmount = cutFile.getBowingAmount();
			bowingStart = cutFile.getBowingStart();
			mirrorCut = cutFile.getMirrorCut();
			xScale = cutFile.getXScale();
			yScale = cutFile.getYScale();
			xCopies = cutFile.getXCopies();
			yCopies = cutFile.getYCopies();
			xGap = cutFile.getXGap();
			yGap = cutFile.getYGap();
			defaultJobSetting = cutFile.getCutJobSetting();
			defaultLayerSetting = cutFile.getLayerSetting();
			// Same rule as the CutFile branch, reached through the interface getters.
			if (!mirrorCut && alignment != CutAlignmentMethod.NONE)
				append(cutFile, 0, 0);
		}

	}

	/**
	 * @param layer --
	 *            CutLayerI to add to the CutFile
	 */
	public void addLayer(final ICutLayer layer) {
		// Null layers are dropped silently, here and in addLayers and addPreviewLayers. Marks and
		// options have no such check.
		if (layer != null)
			layers.add(layer);
	}

	/**
	 * This method allows a collection of CutLayers to be added to the CutFile.
	 * @param newLayers Collection
	 * CutLayerI to add to cutFile.
	 */
	public void addLayers(final Collection<ICutLayer> newLayers) {

		ICutLayer nonNull;

		for (ICutLayer layer : newLayers)
			if ((nonNull = layer) != null)
				layers.add(nonNull);

	}

	/**
	 * @return LinkedList of CutLayers associated with the CutFile
	 */
	@Override
	public Collection<ICutLayer> getLayers() {
		// A copy is returned, so callers cannot change the internal list. The layers themselves
		// are shared.
		return new LinkedList<ICutLayer>(layers);
	}

	/**
	 * @param layer --
	 *            CutLayerI to remove from the CutFile
	 */
	public boolean removeLayer(final ICutLayer layer) {
		return layers.remove(layer);
	}

	/**
	 * This method remove all the layers from the CutFile.
	 * 
	 */
	public void removeAllLayers() {
		layers.clear();

	}

	/**
	 * This method remove all the registration marks from the CutFile.
	 * 
	 */
	public void removeAllRegMarks() {
		marks.clear();
		
		

	}

	/**
	 * Move a layer to a new index in the layer list.
	 * @param layer
	 *            CutFile.CutLayer - The cut layer to move.
	 * @param index
	 *            int - New position in the list for the layer.
	 */
	public void setLayerIndex(ICutLayer layer, int index) {
		int oldIndex = layers.indexOf(layer);
		// if no change just return
		if (index == oldIndex)
			return;
		// remove the layer from the list
		layers.remove(layer);
		// do adjustment if index is below where
		// to put layer
		if (index < oldIndex) {
			layers.add(index, layer);
		} // if index is away from current position
		else {
			layers.add(index - 1, layer);
		}

	}

	/**
	 * This method check to see if the CutFile contains CutPaths.
	 * 
	 * @return
	 * True if the CutFile contains CutPaths, otherwise false.
	 */
	public boolean hasCutPaths() {
		
		// This is true when any layer exists, even if every layer is empty or is the weed border.
		if (layers != null && layers.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * @param layer --
	 *            CutLayerI to add to the CutFile
	 */
	public void addPreviewLayer(final ICutLayer layer) {
		if (layer != null) {
			if (previewLayers == null){
				previewLayers  = new LinkedList<ICutLayer>();
			}
			previewLayers.add(layer);
			
		}
	}

	/**
	 * This method allows a collection of CutPreviewLayers to be added to the
	 * CutFile.
	 * 
	 * @param newLayers
	 *            Collection CutLayerI to add to cutFile.
	 */
	public void addPreviewLayers(final Collection<ICutLayer> newLayers) {

		ICutLayer nonNull;

		for (ICutLayer layer : newLayers)
			if ((nonNull = layer) != null) {
				if (previewLayers == null) {
					previewLayers = new LinkedList<ICutLayer>();
				}
				previewLayers.add(nonNull);
			}

	}

	/**
	 * @return LinkedList of CutLayers associated with the CutFile
	 */
	public Collection<ICutLayer> getPreviewLayers() {
		// Returns null, not an empty list, until a preview layer has been added.
		if (previewLayers == null) {
			return null;
		} else
			return new LinkedList<ICutLayer>(previewLayers);
	}

	
	
	/**
	 * @param mark --
	 *            CutRegMarkI to add to the CutFile
	 */
	@Override
	public void addRegistrationMark(final ICutRegMark mark) {

		marks.add(mark);
		
		

	}

	/**
	 * This method allows a collection of CutRegMark to be added to the CutFile.
	 * 
	 * @param newMarks
	 *            Collection CutRegMarks to add to cutFile.
	 */
	public void addRegistrationMarks(final Collection<ICutRegMark> newMarks) {
		marks.addAll(newMarks);

	}

	/**
	 * @return LinkedList of CutRegMarks associated with the CutFile
	 */
	@Override
	public Collection<ICutRegMark> getRegistrationMarks() {
		return new LinkedList<ICutRegMark>(marks);
	}

	/**
	 * @param option --
	 *            CutOptionI to add to the CutFile
	 */
	public void addCutOption(final ICutOption option) {

		options.add(option);

	}

	/**
	 * This method allows a collection of CutOptions to be added to the CutFile.
	 * @param newOptions
	 * Collection - CutOptionI to add to cutFile.
	 */
	public void addCutOptions(final Collection<ICutOption> newOptions) {
		options.addAll(newOptions);

	}

	/**
	 * @return LinkedList of CutOptions associated with the CutFile
	 */
	@Override
	public Collection<ICutOption> getCutOptions() {
		return new LinkedList<ICutOption>(options);
	}

	@Override
	public void setBarcode(final String barcodeID) {
		this.barcodeID = barcodeID;

	}

	@Override
	public String getBarcode() {
		return barcodeID;
	}

	@Override
	public void setJobName(final String jobName) {
		this.jobName = jobName;

	}

	@Override
	public String getJobName() {
		return jobName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;

	}

	public String getfileName() {
		return fileName;
	}

	public void setMediaName(final String mediaName) {
		this.mediaName = mediaName;

	}

	@Override
	public String getMediaName() {
		return mediaName;
	}

	@Override
	public boolean getSettingsSaved() {
		return settingsSaved;
	}

	public void setSettingsSaved(final boolean settingsSaved) {
		this.settingsSaved = settingsSaved;
	}

	@Override
	public double getMediaWidth() {
		return mediaWidth;
	}

	public void setMediaWidth(final double mediaWidth) {
		this.mediaWidth = mediaWidth;
	}

	@Override
	public double getBowingStart() {
		return bowingStart;
	}

	public void setBowingStart(final double bowingStart) {
		this.bowingStart = bowingStart;
	}

	@Override
	public double getBowingAmount() {
		return bowingAmount;
	}

	public void setBowingAmount(final double bowingAmount) {
		this.bowingAmount = bowingAmount;
	}

	/**
	 * @return Rectangle representing the boundaries of the CutFile. If the
	 *         paramater is true, the Registration Mark points are
	 *         included in the calculations.
	 */
	@Override
	public Rectangle calculateBoundingBox(final boolean registrationMarks) {

		// The max values start at the lowest int so negative coordinates give the right far edge.
		// With no layers and no marks counted, the result has x = Integer.MAX_VALUE and a negative
		// width, since -1 - MAX_VALUE wraps around.
		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		Rectangle fullBox, layerBox;
		Point markPoint;

		// search all the layers
		for (ICutLayer layer : layers) {
			// Assumes every layer returns a non-null box.
			layerBox = layer.calculateBoundingBox();

			if (layerBox.x < minX)
				minX = layerBox.x;
			if (layerBox.y < minY)
				minY = layerBox.y;
			if ((layerBox.x + layerBox.width) > maxX)
				maxX = (layerBox.x + layerBox.width);
			if ((layerBox.y + layerBox.height) > maxY)
				maxY = (layerBox.y + layerBox.height);

		}

		// does the registration marks need to included?
		if (registrationMarks) {
			// loop through all the reg marks
			for (ICutRegMark mark : marks) {
				// get the point
				markPoint = mark.getPoint();
				// compare to the boundaries saved so far
				if (minX > markPoint.x) // new left side
					minX = markPoint.x;
				if (maxX < markPoint.x) // new right side
					maxX = markPoint.x;
				if (minY > markPoint.y) // new top
					minY = markPoint.y;
				if (maxY < markPoint.y) // new bottom
					maxY = markPoint.y;
			}
		}

		if (maxX == Integer.MIN_VALUE)
			maxX = -1;
		if (maxY == Integer.MIN_VALUE)
			maxY = -1;
		// create the rectangle to return
		fullBox = new Rectangle(minX, minY, maxX - minX, maxY - minY);

		return fullBox;
	}

	/**
	 * This method will take a Rectangle as input that represents a rectangular
	 * area on the cutFile and creates a new cutFile object that contains only
	 * the graphics contained in that area. Each CutLayer is cropped and
	 * added to the new cutfile in this process.
	 * 
	 * @param cropRect
	 *            A box that represents the boundary of the crop operation.
	 * @return A new CutFile object that contains only the graphics contained in
	 *         the input cropRect
	 */
	@Override
	public ICutFile cropToBox(Rectangle cropRect) {
		// create a new object
		CutFile cropedFile = new CutFile();

		// loop through the list of cutlayers
		for (ICutLayer layer : getLayers()) {
			// call the cutlayer's crop function
			// the cropedlayer is then added to the new cutfile
			cropedFile.addLayer(layer.cropToBox(cropRect));
		}
		// return the new cutfile;
		return cropedFile;
	}

	/**
	 * This method is used to add a cutFile more into this calling cutFile. The
	 * appendedCutFile's data is translated to start at (xShift,yShift)
	 * 
	 * @param appendedCutFile
	 *            --the ICutFile being appended to this one
	 * @param xShift
	 *            --amount to start the translation of appendedCutFile's data.
	 *            This is the lefts the side of the appendedCutFile will start.
	 * @param yShift
	 *            -- amount to start the translation of appendedCutFile's data.
	 *            This is the how far down from this cutfile the appended will
	 *            start.
	 */
	public void append(final ICutFile appendedCutFile, final int xShift,
			final int yShift) {
		CutOption cutOption;
		CutRegMark regmark;
		ICutLayer layer;
		
		if (appendedCutFile == null)
			return;

		// loop through the cutOptions
		for (ICutOption option : appendedCutFile.getCutOptions()) {
			// get the option information
			cutOption = new CutOption(option.getOptionName(), option
					.getOptionValue());
			// add a copied option to this list
			options.add(cutOption);
		}

		// loop through the regmarks
		for (ICutRegMark mark : appendedCutFile.getRegistrationMarks()) {
			// add a copied regmark to this lists
			regmark = new CutRegMark(//
					(mark.getX() + xShift), //
					(mark.getY() + yShift), //
					mark.getType());
			marks.add(regmark);

		}

		// loop through the layers
		for (ICutLayer nextLayer : appendedCutFile.getLayers()) {
			// call translate on each layer
			layer = nextLayer.translate(xShift, yShift);

			// add the translated layer to the list
			layers.add(layer);
		}
	}

	/**
	 * This method creates the shapes of all paths, in layer order.
	 * 
	 * @return Collection of CutShape objects that contain each the element as a
	 *         java.awt.Shape
	 */
	@Override
	public Collection<ICutShape> getShapes() {
		// The order follows the layers, then the paths within each layer.
		LinkedList<ICutShape> list = new LinkedList<ICutShape>();

		CutShape shape;

		for (ICutLayer layer : layers) {
			for (ICutPath path : layer.getPaths()) {
				shape = new CutShape(path.createShape(), path, layer);
				list.add(shape);
			}
		}
		return list;
	}

	/**
	 * This method creates a collection of java.awt.Shape objects that exist as
	 * an element in each CutPath. The shapes are transformed by the affine
	 * transformation of the resolution.
	 * 
	 * @param resolution
	 *            Resolution
	 * @return Collection of CutShape objects that contain each the element as a
	 *         java.awt.Shape
	 */
	@Override
	public Collection<ICutShape> getTransformedShapes(Resolution resolution) {
		if (resolution == null) {
			// Just return the original shapes.
			return getShapes();
		}

		// Path units are hundredths of a millimetre, so 2540 units make one inch. Dividing by 2540
		// turns the resolution into a per-unit scale; at 300 dpi, 2540 units map to 300 pixels.
		AffineTransform at = AffineTransform.getScaleInstance(resolution
				.getResX() / 2540.0, resolution.getResY() / 2540.0);

		LinkedList<ICutShape> list = new LinkedList<ICutShape>();

		CutShape shape;

		for (ICutLayer layer : layers) {
			for (ICutPath path : layer.getPaths()) {
				shape = new CutShape(at.createTransformedShape(path
						.createShape()), path, layer);
				list.add(shape);
			}
		}
		return list;
	}

	/**
	 * This method creates a collection of java.awt.Shape objects that exist as
	 * an element in each preview CutPath. The shapes are transformed by the
	 * affine transformation of the resolution.
	 * 
	 * @param resolution
	 *            Resolution
	 * @return Collection of CutShape objects that contain each the element as a
	 *         java.awt.Shape
	 */
	public Collection<ICutShape> getTransformedPreviewShapes(Resolution resolution) {
		// With no resolution this returns the main layers' shapes, not the preview layers.
		if (resolution == null) {
			// Just return the original shapes.
			return getShapes();
		}

		AffineTransform at = AffineTransform.getScaleInstance(resolution
				.getResX() / 2540.0, resolution.getResY() / 2540.0);

		LinkedList<ICutShape> list = new LinkedList<ICutShape>();

		CutShape shape;

		// previewLayers stays null until a preview layer is added, so an empty list is returned
		// if none were added.
		if (previewLayers == null) {
			return list;
		}
		for (ICutLayer layer : previewLayers) {
			for (ICutPath path : layer.getPaths()) {
				shape = new CutShape(at.createTransformedShape(path
						.createShape()), path, layer);
				list.add(shape);
			}
		}
		return list;
	}

	// Like getTransformedShapes, but skips the weed border layer and
	// normalizes each path before transforming it.
	/**
	 * This method creates a collection of java.awt.Shape objects that exist as
	 * an element in each CutPath. The shapes are transformed by the affine
	 * transformation of the resolution.
	 * 
	 * @param resolution
	 *            Resolution
	 * @return Collection of CutShape objects that contain each the element as a
	 *         java.awt.Shape
	 */
	public Collection<ICutShape> getTransformedShapesWithoutWeedBorder(
			Resolution resolution) {
		return getTransformedShapesWithoutWeedBorder(resolution, 0.0);
	}

	public Collection<ICutShape> getTransformedShapesWithoutWeedBorder(
			Resolution resolution, double normalization) {
		if (resolution == null) {
			// Just return the original shapes.
			return getShapes();
		}

		AffineTransform at = AffineTransform.getScaleInstance(resolution
				.getResX() / 2540.0, resolution.getResY() / 2540.0);

		LinkedList<ICutShape> list = new LinkedList<ICutShape>();

		ICutPath tempPath;
		CutShape shape;

		for (ICutLayer layer : layers) {
			// The weed layer is matched by the literal name that addWeedLayer and hasWeedBorder
			// also use; changing one of them means changing all three.
			if (!layer.getName().equals("CutLayer.WEED_BORDER_LAYER_NAME")) {
				for (ICutPath path : layer.getPaths()) {
					// stop if the calling thread was interrupted
					if (Thread.currentThread().isInterrupted()) {
						return null;
					}
					// The shape is built from the normalized copy, but the CutShape still refers
					// to the original path.
					tempPath = PathNormalizer.normalizeCutPath(
							normalization, path);
					shape = new CutShape(at.createTransformedShape(tempPath
							.createShape()), path, layer);
					list.add(shape);
				}
			}
		}
		return list;
	}

	/**
	 * Transform all the cutpaths and registration marks with the
	 * affineTransform parameter.
	 * 
	 * @param affineTransform
	 *            The transform applied to the paths and registration marks
	 * @return A new cutfile holding the transformed data.
	 */
	@Override
	public CutFile createTransformedCutFile(AffineTransform affineTransform) {
		Point2D.Double initialPoint;
		Point2D.Double transPoint;
		CutFile transCutFile;

		// Create the new cutfile to start the shifting.
		if (alignment == CutAlignmentMethod.NONE || mirrorCut) {
			transCutFile = new CutFile(this);
		} else {
			transCutFile = new CutFile();
		}
		// Set directly because in the bare-CutFile branch these would otherwise stay null.
		transCutFile.defaultJobSetting = defaultJobSetting;
		transCutFile.defaultLayerSetting = defaultLayerSetting;
		

		// Copy over the optional regmarks, move them to the new location
		for (ICutRegMark draggedRegMark : this.getRegistrationMarks()) {
			initialPoint = new Point2D.Double(draggedRegMark.getX(),
					draggedRegMark.getY());
			transPoint = new Point2D.Double();
			// Coordinates are truncated toward zero by the int casts below, not rounded; 12.9
			// becomes 12 and -0.5 becomes 0.
			affineTransform.transform(initialPoint, transPoint);
			transCutFile.addRegistrationMark(new CutRegMark(
					(int) transPoint.getX(), (int) transPoint.getY(),
					draggedRegMark.getType()));
		}

		CutLayer newLayer;

		// Loop through the Layers
		for (ICutLayer layImpl : this.getLayers()) {
			// Each path is rebuilt from its transformed shape, so only the name, the layer setting
			// name and path visibility carry over from the source layer and path.
			newLayer = new CutLayer(layImpl.getName());
			newLayer.setCutLayerSettingName(layImpl.getCutLayerSettingName());
			for (ICutPath pathImpl : layImpl.getPaths()) {
				// Create new shape using original CutPath Shape
				ICutPath newPath = CutPath.createPath(affineTransform
						.createTransformedShape(pathImpl.createShape()));

				newPath.setVisible(pathImpl.isVisible());
				newLayer.addPath(newPath);
			}
			transCutFile.addLayer(newLayer);
		}
		return transCutFile;
	}

	// /////////////////////////////
	// Methods to support weed removal

	/**
	 * <p>
	 * Add a weed border to the CutFile. The
	 * parameters are in hundredth of a millimeter.
	 * </p>
	 * @param x
	 *            The x marking the left side of the weed border.
	 * @param y
	 *            The y marking the top side of the weed border.
	 * @param width
	 *            The width of the weed border.
	 * @param height
	 *            The height of the weed border.
	 */
	@Override
	public void addWeedLayer(int x, int y, int width, int height) {
		// The rectangle is drawn relative to (0,0) and closed by repeating the first point; x and
		// y are not used in the path.
		LinkedList<Point> list = new LinkedList<Point>();
		list.add(new Point(0, 0));
		list.add(new Point(width, 0));
		list.add(new Point(width, height));
		list.add(new Point(0, height));
		list.add(new Point(0, 0));

		ICutPath path = CutPath.createPath(list);

		ICutLayer weedLayer = new CutLayer("CutLayer.WEED_BORDER_LAYER_NAME");
		weedLayer.addPath(path);
		// Added like any layer, so it is also counted in bounding boxes and getShapes.
		addLayer(weedLayer);
	}

	public boolean hasWeedBorder() {
		for (ICutLayer layer : layers) {
			if (layer.getName().equals("CutLayer.WEED_BORDER_LAYER_NAME")) {
				return true;
			}
		}
		return false;
	}

	//
	// //////////////////////////////////////////////

	/**
	 *@return alignment
	 */
	@Override
	public CutAlignmentMethod getAlignment() {

		return alignment;
	}

	// Interface Methods

	/**
	 * @return height_mm
	 */
	@Override
	public int getHeight_mm() {
		return height_mm;
	}

	/**
	 * @return width_mm
	 */
	@Override
	public int getWidth_mm() {
		return width_mm;
	}

	@Override
	public int getXCopies() {

		return xCopies;
	}

	@Override
	public int getYCopies() {

		return yCopies;
	}

	@Override
	public double getXGap() {

		return xGap;
	}

	@Override
	public double getYGap() {

		return yGap;
	}

	/**
	 * @return rotation assigned to the cut file
	 */
	@Override
	public CutRotation getRotation() {

		return rotation;
	}

	@Override
	public double getXScale() {

		return xScale;
	}

	@Override
	public double getYScale() {

		return yScale;
	}

	/**
	 * @return mirrorCut
	 */
	@Override
	public boolean isMirrorCut() {
		return mirrorCut;
	}

	/**
	 * @param height_mm
	 */
	@Override
	public void setHeight_mm(int height_mm) {
		this.height_mm = height_mm;

	}

	/**
	 * @param mirror
	 */
	@Override
	public void setMirrorCut(boolean mirror) {

		mirrorCut = mirror;
	}

	/**
	 * @param width_mm
	 */
	@Override
	public void setWidth_mm(int width_mm) {
		this.width_mm = width_mm;

	}

	@Override
	public String getApplicationName() {

		return applicationName;
	}

	/**
	 * @param applicationName
	 */
	@Override
	public void setApplicationName(final String applicationName) {
		this.applicationName = applicationName;

	}

	/**
	 * @param rotation
	 */
	public void setRotation(CutRotation rotation) {

		this.rotation = rotation;
	}

	/**
	 * @param string
	 */
	@Override
	public void setDeviceName(String string) {
		deviceName = string;

	}

	/**
	 * @param cutFileJobSettingOption
	 * Name of the default job setting used for cutting.
	 */
	public void setCutJobSetting(final String cutFileJobSettingOption) {
		defaultJobSetting = cutFileJobSettingOption;

	}

	/**
	 * @param alignment
	 */
	public void setAlignment(CutAlignmentMethod alignment) {
		this.alignment = alignment;

	}

	/**
	 * @return
	 * Name of the device used for cutting, or an empty string if none is set
	 */
	@Override
	public String getDeviceName() {
		// Only the device name is turned from null into "" on read; other string getters may
		// return null.
		if (deviceName == null) {
			return "";
		}
		return deviceName;

	}

	/**
	 * @return
	 * default job setting being used for cutting
	 */
	@Override
	public String getCutJobSetting() {

		return defaultJobSetting;
	}

	/**
	 * @param xScale
	 */
	public void setXScale(final double xScale) {

		this.xScale = xScale;
	}

	/**
	 * @param yScale
	 */
	public void setYScale(final double yScale) {

		this.yScale = yScale;
	}

	/**
	 * @param copies
	 */
	public void setXCopies(int copies) {

		xCopies = copies;
	}

	/**
	 * @param copies
	 */
	public void setYCopies(int copies) {

		yCopies = copies;
	}

	/**
	 * @param gap
	 */
	public void setXGap(double gap) {

		xGap = gap;
	}

	/**
	 * @param gap
	 */
	public void setYGap(double gap) {

		yGap = gap;
	}

	/**
	 * @return deviceInstance
	 */
	@Override
	public String getDeviceInstance() {
		return deviceInstance;
	}

	/**
	 * @return mirrorCut
	 */
	@Override
	public boolean getMirrorCut() {
		return mirrorCut;
	}

	/**
	 * @return
	 * default layer setting being used for cutting
	 */
	@Override
	public String getLayerSetting() {
		return defaultLayerSetting;
	}

	/**
	 * @param cutFileLayerSettingOption
	 * default layer setting being used for cutting
	 */
	public void setLayerSetting(final String cutFileLayerSettingOption) {
		defaultLayerSetting  = cutFileLayerSettingOption;
	}

	@Override
	public String getFileName() {

		return fileName;
	}

	/**
	 * @param instance
	 */
	public void setDeviceInstance(String instance) {
		deviceInstance = instance;

	}

	/**
	 * Save the cutfile in the specified format. Only the XML format is
	 * written; any other format reports failure.
	 * @param format
	 *            OutputFormat - The format to write the cutfile.
	 * @param fileToSave
	 *            File - The location and name of the file to save.
	 * @return boolean - True if the save was successful, false if not.
	 */
	public boolean save(OutputFormat format, File fileToSave) {
		boolean success = false;

		if (format == OutputFormat.XML) {
			// write the XML and make sure the written file is not empty
			if (CutFileXMLUtils.writeXML(this, fileToSave) && fileToSave.exists() && fileToSave.length() > 0) {
				success = true;
			}
		} 

		if (success) {
			// Set that the file has been saved
			settingsSaved = true;
		}

		return success;
	}

	@Override
	public String toString() {
		// toString throws NullPointerException if the file name was set to null.
		return fileName.toString();
	}

}
