/*
 * A driver that saves the whole cut file as XML when it is opened. The cut, close and rotation
 * calls do nothing, so all output happens in open. It supports only the CURVES feature and shows
 * no UI.
 */
package onyx.cutters.xml;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutterDriver;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class XMLCutterDriver extends AbstractCutterDriver
{
    private final File folder;
	public XMLCutterDriver(File outputFolder)
	{
		super(null);
		this.folder = outputFolder;
	}

	@Override
	public void open(ICutFile cutfile)
	{
		// Creates the output folder, including any missing parents, on first use.
		if(!folder.exists())
		{
			folder.mkdirs();
		}
		// Only an empty-string barcode is replaced, by a unique ID built from the job name. The ID
		// is stored back on the cut file, so later readers see the same barcode.
		if("".equals(cutfile.getBarcode()))
		{
			cutfile.setBarcode(FileNameCreator.getUniqueID(new File(cutfile.getJobName())));
		}
		StringBuilder sb = new StringBuilder();
		sb.append(cutfile.getBarcode());
		sb.append(" - ");
		// For example, barcode "B7" and job "orders/flyer.pdf" give "B7 - orders_flyer.pdf.xml".
		// String.valueOf turns a null job name into "null".
		sb.append(String.valueOf(cutfile.getJobName()).replace('/', '_').replace('\\', '_'));
		sb.append(".xml");
		// The file name is "<barcode> - <job name>.xml", with path separators in the job name
		// replaced by underscores.
		File outputFile = new File(folder, sb.toString());
		CutFileXMLUtils.writeXML(cutfile, outputFile, false);
	}

	@Override
	public void cut(ICutFile cutfile)
	{

	}

	@Override
	public void cut(ICutLayer cutlayer)
	{

	}

	@Override
	public void cut(ICutPath cutpath)
	{

	}

	@Override
	public void close()
	{

	}

	@Override
	public boolean hasUI()
	{
		return false;
	}

	@Override
	public boolean driverSupports(ICutterDriver.SupportedFeature feature)
	{
		// Every feature other than CURVES reports unsupported.
		if(feature.equals(ICutterDriver.SupportedFeature.CURVES))
		{
			return true;
		}
		return false;
	}

	@Override
	public void setRotation(ICutterDriver.Rotate rotation)
	{

	}

	public JComponent createProxy(UIProperty requestedProperty,
			UIType requestedUIType)
	{
		return new JPanel();
	}
}
