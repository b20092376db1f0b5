package onyx.cutters.elitron;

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
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.basic.BasicCutterDriver;
import onyx.cutters.languages.xml.CutFileElitronXMLUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

/**
 * Converts cut files to the Elitron XML format and sends them to the output port.
 * @see BasicCutterDriver
 */
public class ElitronCutterDriver extends BasicCutterDriver {
	private static final String ROOT_DATA_STORE = System
	.getProperty("user.dir")
	+ File.separator + ".." + File.separator + "Settings";
	private static final String APP_DATA_STORE = "CutServerAppData";
	public String[] ToolList;

	public ElitronCutterDriver(IPort port, ICutterSetting cutterSetting, ICutJobSetting jobSetting,
			Collection<ICutLayerSetting> layerSettings, boolean autoCutEnabled) {
		super(port, cutterSetting, jobSetting, layerSettings, autoCutEnabled);
	}

	/**
	 * Writes the whole job to the port.
	 * 
	 * @param cutFile
	 *            the cutfile that will provide all of the cutpaths
	 */
	public void open(ICutFile cutFile) throws IOException, CutterException, InterruptedException {

		// Get the layer and Job Setting
		ElitronCutJobSetting newJobSetting = (ElitronCutJobSetting)getJobSetting();
		ElitronCutLayerSetting newLayerSetting = (ElitronCutLayerSetting)getLayerSetting();

		AffineTransform rot = new AffineTransform();
		AffineTransform trans = new AffineTransform();

		// When rotate180 is set the file is rotated by zero; otherwise it is turned by PI.
		if (newJobSetting.rotate180) {
			rot.rotate(0.0d);
		} else {
			rot.rotate(Math.PI);
		}
		
		ICutFile afterRotation = cutFile.createTransformedCutFile(rot);
		// The marks are found after rotation, so the shift uses the rotated coordinates.
		ICutRegMark topLeft = CutFileUtils.getTopLeftMark(afterRotation);
		ICutRegMark topRight = CutFileUtils.getTopRightMark(afterRotation);
		
		trans.translate((- topLeft.x()),
				(-topRight.y()));


		ICutFile newCutFile = afterRotation.createTransformedCutFile(trans);

		// The transformed copy is given the source's job metadata before the header is written.
		newCutFile.setMediaName(cutFile.getMediaName());
		newCutFile.setJobName(cutFile.getJobName());
		newCutFile.setFileName(cutFile.getFileName());
		newCutFile.setApplicationName(cutFile.getApplicationName());
		newCutFile.setHeight_mm(cutFile.getHeight_mm());
		newCutFile.setWidth_mm(cutFile.getWidth_mm());
		
		newCutFile.setDeviceName(cutFile.getDeviceName());
		

		// An empty barcode is replaced by a unique id derived from the job name; it is stored on
		// the source file and on newCutFile, which is the one written.
		if ("".equals(cutFile.getBarcode())) {
			File temp = new File(cutFile.getJobName());
			cutFile.setBarcode(FileNameCreator.getUniqueID(temp));
			newCutFile.setBarcode(cutFile.getBarcode());
		}

		// A folder port writes to a file named jobname_filename.xml.
		if (port.type() == PortType.Folder) {
			String filename = cutFile.getFileName();

			// Set JobName for File.
			String jobname = cutFile.getJobName();
			((FolderPort) port).setFile(jobname + "_" + filename + ".xml");
		}

		port.open();

		// Default tool from the job's layer setting; a layer whose setting matches by name
		// overrides it below.
		int tool = newLayerSetting.toolSelected;

		ToolFileElitronXMLParser parser = new ToolFileElitronXMLParser(null);
		ToolList = parser.parse(new String(ROOT_DATA_STORE + "\\" + APP_DATA_STORE + "\\"
				+ "ElitronTools.xml"));

		String tooltype;
		if (ToolList != null)
			tooltype = ToolList[tool];
		else
			tooltype = "Generic";

		CutFileElitronXMLUtils.writeElitronXMLHeader(newCutFile, port, true);

		Collection<? extends ICutLayer> layers = newCutFile.getLayers();

		int defaultTool = tool;
		String defaultToolType = tooltype;

		// Each layer starts from the default tool, so a layer without a match uses the default
		// tool.
		for (ICutLayer layer : layers) {
			String setting = layer.getCutLayerSettingName();
			newLayerSetting = null;
			tool = defaultTool;
			tooltype = defaultToolType;

			for (ICutterSetting cutSetting : getLayerSettings()) {
				if ((setting != null)
						&& (setting.equalsIgnoreCase(cutSetting.getName()))) {
					String manualString = ElitronCutter
							.getString("manual_setting_name");
					// Both the literal manual name and its localized form switch off the override,
					// which keeps the default tool.
					if (setting.equals("Manual/Device Settings")) {
						newLayerSetting = null;
					} else {
						if (setting.equals(manualString)) {
							newLayerSetting = null;
						} else {
							newLayerSetting = (ElitronCutLayerSetting) cutSetting;
						}
					}
				}
			}

			if (newLayerSetting != null) {

				tool = newLayerSetting.toolSelected;

				if (ToolList != null)
					tooltype = ToolList[tool];
				else
					tooltype = "Generic";
			}

			// The zero-based combo index becomes a one-based tool id in the XML, e.g. index 0 is
			// written as id 1.
			int tooltypeid = tool + 1; // re-base the id to start at 1

			CutFileElitronXMLUtils.writeElitronXMLLayer(layer, port, tooltypeid,
					tooltype, true);
		}

		CutFileElitronXMLUtils.writeElitronXMLFooter(port);

		port.close();
	}

	public void cut(ICutFile file) throws IOException, CutterException, InterruptedException {

	}

	public void cut(ICutLayer layer) throws IOException, CutterException, InterruptedException {

	}

	public void cut(ICutPath path) throws IOException, CutterException, InterruptedException {

	}

	/**
	 * Called when the last cutpath is sent for this job
	 */
	public void close() throws IOException, CutterException,
	InterruptedException {

	}

	/**
	 * Reports whether this driver has a rich user interface.
	 */
	public boolean hasUI() {
		return false;
	}

	/**
	 * Reports if this driver has specific features.
	 * 
	 * @param support
	 *            the feature to check for
	 */
	public boolean driverSupports(SupportedFeature support) {
		if (support.equals(SupportedFeature.JOBOPTIONS)) {
			return true;
		}
		if (support.equals(SupportedFeature.DEVICEOPTIONS)) {
			return true;
		}
		// Layer options and several layer settings are reported together, since each layer can
		// pick its own tool.
		if ((support.equals(SupportedFeature.LAYEROPTIONS)) || (support == SupportedFeature.MULTILAYERSETTINGS)) {
			return true;
		}

		return false;
	}
	
	public void setRotation(Rotate rotate) {
		
	}
	public JComponent createProxy(UIProperty old, UIType type) {
		return new JPanel();
	}
}
