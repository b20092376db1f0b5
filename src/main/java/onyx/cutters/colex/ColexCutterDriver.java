package onyx.cutters.colex;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.core.cutfile.CutFileUtils;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutWriter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.OutputFormat;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.basic.BasicCutterDriver;
import onyx.cutters.languages.OXFWriter;
import onyx.cutters.languages.xml.CutFileMultiCamXMLUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

/**
 * An implementation of the ICutterDriver that can cut to our more basic
 * Colex Cutters. These write either Colex XML or the OXF file format. Any 
 * cutters requiring use of other formats should be implemented as their own drivers,
 * not re-using standard ColexCutterDrivers.
 * @see onyx.cutters.languages.OXFWriter
 */
public class ColexCutterDriver extends BasicCutterDriver {

	/**
	 * The output that we cut to.
	 */
	private ICutWriter output;
	
	/**
	 * Are we using Open File protocol, to the OutputWriter?
	 */
	private boolean usingOF = false;

	/**
	 * Creates the driver for the given port and settings.
	 */
	public ColexCutterDriver(IPort port, Collection<ICutterSetting> settings,
			boolean selected) {
		super(port, settings, selected);
	}

	/**
	 * Opens the port to an ICutFile
	 * 
	 * @param file
	 *            to open this driver to.
	 */
	public void open(ICutFile file) throws IOException, CutterException,
			InterruptedException {
		OutputFormat format = OutputFormat.NUL;

		// The job setting must be a ColexCutJobSetting; any other type throws ClassCastException
		// here.
		ColexCutJobSetting settings = (ColexCutJobSetting) this.getJobSetting();
		boolean rotate180 = settings.rotate180;
		format = settings.getOutputFormat();
		
		//get the top left corner mark
		AffineTransform r0 = new AffineTransform();
		AffineTransform r1 = new AffineTransform();
		// The rotation is built about the origin, so the rotated file can sit at negative
		// coordinates until the translation below moves it.
		if(rotate180)
			r0.rotate(0.0);
		else 
			r0.rotate(Math.PI);
		
		// Marks are looked up on the rotated copy, so "top left" and "top right" refer to the
		// orientation after rotation.
		ICutFile file1 = file.createTransformedCutFile(r0);
		ICutRegMark marktl = CutFileUtils.getTopLeftMark(file1);
		ICutRegMark marktr = CutFileUtils.getTopRightMark(file1);
		// Moves the file so the top left mark's x and the top right mark's y become zero in the
		// output coordinates.
		r1.translate(-marktl.x(), -marktr.y());
		ICutFile file2 = file1.createTransformedCutFile(r1);

		// The transformed copy gets the job metadata from the original, because the output name
		// and the XML are built from file2.
		file2.setMediaName(file.getMediaName());
		file2.setJobName(file.getJobName());
		file2.setFileName(file.getFileName());
		file2.setApplicationName(file.getApplicationName());
		file2.setHeight_mm(file.getHeight_mm());
		file2.setWidth_mm(file.getWidth_mm());
		file2.setDeviceName(file.getDeviceName());

		String barcode = file.getBarcode();
		// A null or empty barcode is replaced with an ID built from the job name; an existing
		// barcode is kept.
		if (barcode == null || barcode.isEmpty()) {
			file.setBarcode(FileNameCreator.getUniqueID(new File(file
					.getJobName())));
			file2.setBarcode(file.getBarcode());
		}

		// For a folder port, the target file name must be set before the port is opened below.
		if (port instanceof FolderPort)
			((FolderPort) port).setFile(this.getFileName(file2, format));


		// XML is written in one pass and the port is closed at once. Only OXF keeps an open writer
		// for the later cut and close calls.
		if (format == OutputFormat.XML) {
			this.port.open();
			CutFileMultiCamXMLUtils.writeMultiCamXML(file2, port);
			port.close();
		} else if (format == OutputFormat.OXF) {
			usingOF  = true;
			output = new OXFWriter(this, port);
			output.open(file2);
		}
	}

	/**
	 * Cuts a file, by iterating over all the layers in it and cutting them.
	 */
	public void cut(ICutFile file) throws IOException, CutterException,
			InterruptedException {
		// Layers are cut in the order the file returns them.
		for (ICutLayer layer : file.getLayers()) {
			cut(layer);
		}
	}

	/**
	 * Cuts a layer. If the current output isn't open file, this method does
	 * nothing.
	 */
	public void cut(ICutLayer layer) throws IOException, CutterException,
			InterruptedException {

		String layerName = layer.getCutLayerSettingName();
		ICutLayerSetting tmpLayerSetting = null;

		// Layers named for manual or device settings, either in the fixed form or the localized
		// form, get a null layer setting. The writer then receives no stored setting for them.
		String manualSettingNameInFile = "Manual/Device Settings";
		String loclManualSettingName = ColexCutter
				.getString("manual_setting_name");

		if (!layerName.equals(manualSettingNameInFile)
				&& !layerName.equals(loclManualSettingName)) {
			tmpLayerSetting = getLayerSetting(layerName);
		}
		// When XML output was chosen, open already wrote everything, so this call and the ones
		// below do nothing.
		if (usingOF)
			output.cut(layer, tmpLayerSetting);
	}

	/**
	 * Cuts a path
	 */
	public void cut(ICutPath path) throws IOException, CutterException,
			InterruptedException {
		if (usingOF)
			output.cut(path);
	}

	/**
	 * Closes the output
	 */
	public void close() throws IOException, CutterException,
			InterruptedException {
		if (usingOF)
			output.close();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.cutter.impl.basic.BasicCutterDriver#hasUI()
	 */
	@Override
	public boolean hasUI() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.cutter.impl.basic.BasicCutterDriver#driverSupports()
	 */
	public boolean driverSupports(SupportedFeature feature) {
		// Any feature not listed here is reported as unsupported.
		if (feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		if (feature.equals(SupportedFeature.DEVICEOPTIONS))
			return true;
		if (feature==SupportedFeature.MULTILAYERSETTINGS)
			return true;
		if (feature==SupportedFeature.CUTLAYER)
			return true;
		if (feature==SupportedFeature.LAYEROPTIONS)
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * onyx.cutter.impl.basic.BasicCutterDriver#setRotation(onyx.cutter.ICutterDriver
	 * .Rotate)
	 */
	public void setRotation(Rotate rotate) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.framework.ui.IVisualProxyManager#createProxy(onyx.framework.ui.
	 * UIProperty, onyx.framework.ui.UIType)
	 */
	@Override
	public JComponent createProxy(UIProperty name, UIType type) {
		// no UI; an empty panel is returned instead of null
		return new JPanel();
	}

	/**
	 * Returns the file name
	 * 
	 * @param file
	 *            The ICutFile to get the file name from
	 * @param format
	 *            The Output format
	 * @return The file name
	 */
	private String getFileName(ICutFile file, OutputFormat format) {
		String fileName = file.getFileName();
		// Only folder ports get a rewritten name with an extension; other port types return the
		// cut file's name unchanged.
		if (this.port.type() == PortType.Folder) {
			// Drops everything up to and including the first underscore, then everything from the
			// first dot. For example, "12_job.pdf" becomes "job", then "job.OXF". An empty name
			// becomes just the extension.
			if (!fileName.isEmpty()) {
				int start;
				if ((start = fileName.indexOf('_')) >= 0)
					fileName = fileName.substring(start + 1);
				int end;
				if ((end = fileName.indexOf('.')) >= 0)
					fileName = fileName.substring(0, end);
			}
			if (format == OutputFormat.XML) {
				fileName += ".xml";
			} else if (format == OutputFormat.OXF) {
				fileName += ".OXF";
			}
		}
		return fileName;
	}
}
