package onyx.core.cutservice;

import java.awt.Rectangle;
import java.io.File;

import javax.swing.JOptionPane;

import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.cutfile.ICutFile;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileNameCreator;

/**
 * XML file layer building cut plugin.
 */
@LanguageResourceKey("core/cutservice")
public class XMLCutServicePlugin implements ICutServicePlugin {
	
	/**
	 * True if a message dialog should be displayed by the plugin when cut job
	 * cutting is complete.
	 */
	private boolean showCutServerMessage;
	
	/**
	 * Creates an XMLCutServicePlugin.
	 * @param showCutServerMessage True if a message dialog should be displayed
	 * by the plugin when cut job cutting is complete.
	 */
	public XMLCutServicePlugin(boolean showCutServerMessage) {this.showCutServerMessage = showCutServerMessage;}
	
	/* (non-Javadoc)
	 * @see onyx.core.cutservice.ICutServicePlugin#cancelCut()
	 */
	@Override
	public void cancelCut() {
		// Callers must not use this plugin to cancel a cut; every call throws.
		throw new RuntimeException("XMLCutServicePlugin.cancelCut() is not "
				+ "yet implemented.");
	}
	
	/* (non-Javadoc)
	 * @see onyx.core.cutservice.ICutServicePlugin#doCut
	 * (onyx.core.cutservice.CutRequest, onyx.core.cutservice.
	 * ICutStatusListener)
	 */
	@Override
	public boolean doCut(CutRequest cutRequest, ICutStatusListener listener) {
		// Stays false unless the XML write reports success, and that result alone gates the
		// success dialog and the return value.
		boolean retVal = false;
		
		// Initial update
		if (listener != null) {listener.cutStatusUpdated(0.1f);}
		
		// Cutfile info
		ICutFile cutFile = cutRequest.cutFile;
		// The cutter type's ID is used both as the device name written into the file and as the
		// folder the XML is saved in, so the two always match.
		String devicePShopID = cutRequest.cutter.getCutterType().getPShopID();
		cutFile.setDeviceName(devicePShopID);
		// This check must run before the application name is overwritten below. Otherwise every
		// file would qualify for the default barcode, not only those that already carried this
		// name without one.
		if (cutFile.getApplicationName().equals("Creekside")
				&& (cutFile.getBarcode() == null)) {
			cutFile.setBarcode("0000111122");
		}
		cutFile.setApplicationName("Creekside");
		cutFile.setJobName(cutRequest.cutJobName);
		
		// Bounding box info
		boolean useRegistrationMarkToOriginOffset = true;
		Rectangle boundingBox = cutFile.calculateBoundingBox(
				useRegistrationMarkToOriginOffset);
		// Width and height include the box offset, so they span from the origin. For example, a
		// box at x=5 with width 100 gives 105 mm.
		cutFile.setWidth_mm(boundingBox.x+boundingBox.width);
		cutFile.setHeight_mm(boundingBox.y+boundingBox.height);
		
		// Determine file name relevancy and device folder
		String barcode = cutFile.getBarcode();
		String fileName = barcode;
		// A null or empty barcode is replaced by a unique ID derived from the job name.
		if ((fileName == null) || (fileName.isEmpty())) {
			File randomDataFile = new File(cutFile.getJobName());
			fileName = FileNameCreator.getUniqueID(randomDataFile);
		}
		fileName = fileName+".xml";
		String deviceFolderPath = OnyxApp.getProperty("onyx_home_dir")+
				File.separator+"cutter"+File.separator+devicePShopID;
		File deviceFolder = new File(deviceFolderPath);
		// Creates the whole cutter/<device> folder chain under the home directory on first use.
		if (!deviceFolder.exists()) {deviceFolder.mkdirs();}
		
		// Final file path
		String xmlFilePath = deviceFolderPath+File.separator+fileName;
		
		// Update
		if (listener != null) {listener.cutStatusUpdated(0.5f);}
		
		// Write file
		retVal = CutFileXMLUtils.writeXML(cutFile, xmlFilePath);
		
		// Update
		if (listener != null) {listener.cutStatusUpdated(1.0f);}
		
		// Display success dialog
		if (retVal && showCutServerMessage) {
			// Shown only after a successful write and only when enabled at construction.
			new MessageDialog(
					getString("cutserver_cut"), 
					getString("cutserver"),
					JOptionPane.INFORMATION_MESSAGE).showDialog(true);
		}
		
		// Return success/failure
		return retVal;
	}
	
	/**
	 * Fetches the String for the given key in this class's resource file.
	 * 
	 * @param key
	 *            the key to find the String for
	 * @return the String for the key in this class's resource bundle
	 */
	private static String getString(String key) {
		return ResourceProvider.Factory.
				getInstance().getString(XMLCutServicePlugin.class, key);
	}
	
}
