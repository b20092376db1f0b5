package onyx.cutters.icut;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.core.cutfile.CutFileUtils;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutRegMark;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.basic.BasicCutterDriver;
import onyx.cutters.languages.xml.CutFileMultiCamXMLUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

/**
 * Writes the whole cut file as MultiCam cut-list XML when open is called, turned by 180 degrees
 * when the cutter setting says so and moved so the top left registration mark is the origin. The
 * cut and close calls do nothing.
 */
class MultiVisionCutterDriver extends BasicCutterDriver {

	private final MultiVisionCutterSetting setting;

	MultiVisionCutterDriver(IPort port, MultiVisionCutterSetting setting) {
		super(port);
		this.setting = setting;
	}

	public void open(ICutFile file) throws IOException, CutterException, InterruptedException {
		boolean rotate180 = setting != null && setting.rotate180;
		boolean useRails = setting != null && setting.useRailFiducials;

		AffineTransform rotation = new AffineTransform();
		if (rotate180)
			rotation.rotate(Math.PI);
		ICutFile rotated = file.createTransformedCutFile(rotation);
		ICutRegMark topLeft = CutFileUtils.getTopLeftMark(rotated);
		if (topLeft == null)
			throw new CutterException(MultiVisionCutter.getString("registration_mark_error"));
		ICutFile output = rotated.createTransformedCutFile(AffineTransform.getTranslateInstance(-topLeft.x(), -topLeft.y()));

		output.setMediaName(file.getMediaName());
		output.setJobName(file.getJobName());
		output.setFileName(file.getFileName());
		output.setApplicationName(file.getApplicationName());
		output.setHeight_mm(file.getHeight_mm());
		output.setWidth_mm(file.getWidth_mm());
		output.setDeviceName(file.getDeviceName());

		if (file.getBarcode() == null || file.getBarcode().isEmpty())
			file.setBarcode(FileNameCreator.getUniqueID(new File(file.getJobName())));
		if (port instanceof FolderPort)
			((FolderPort) port).setFile(file.getBarcode() + ".xml");

		port.open();
		if (!CutFileMultiCamXMLUtils.writeMultiCamXML(output, port, useRails, false))
			throw new IOException("The cut file could not be written");
	}

	public void cut(ICutFile file) {
	}

	public void cut(ICutLayer layer) {
	}

	public void cut(ICutPath path) {
	}

	public void close() {
	}

	public boolean hasUI() {
		return false;
	}

	/**
	 * The cut-list XML keeps curves; nothing else is offered.
	 */
	public boolean driverSupports(SupportedFeature feature) {
		return feature == SupportedFeature.CURVES;
	}

	/**
	 * The rotation is taken from the cutter setting.
	 */
	public void setRotation(Rotate rotation) {
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}
}
