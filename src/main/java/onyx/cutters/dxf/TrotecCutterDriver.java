/*
 * Turns a cut file into Trotec DXF output. open rotates the file a quarter turn in one direction
 * or the other, depending on the cutter setting, and then shifts it using its registration marks.
 * It copies the job details onto the result, picks the output scale from the job setting, names
 * the output file for folder ports and opens a DXFWriter on the transformed file. The layer cut,
 * path cut and close calls all go to that writer, so open must run first; the whole-file cut does
 * nothing.
 */
package onyx.cutters.dxf;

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
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutWriter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.basic.BasicCutterDriver;
import onyx.cutters.languages.DXFDevice;
import onyx.cutters.languages.DXFWriter;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class TrotecCutterDriver extends BasicCutterDriver 
{
	ICutWriter output;
	/**
	 * The scale factor handed to the DXFWriter, chosen in open from the job setting.
	 */
	private double outputScale;
	
	public TrotecCutterDriver(IPort port, Collection<ICutterSetting> settings, boolean autoCutEnabled)
	{
		super(port,settings, autoCutEnabled);
	}

	public void open(ICutFile file) throws IOException, CutterException,
			InterruptedException 
	{
		TrotecCutJobSetting jobSetting = (TrotecCutJobSetting)getJobSetting();
		TrotecCutterSetting cutterSetting = (TrotecCutterSetting)getCutterSetting();

		// trans holds the rotation and trans2 the shift that is applied after it.
		AffineTransform trans = new AffineTransform();
		AffineTransform trans2 = new AffineTransform();
		// rotate180 switches the turn from 90 to 270 degrees, and the two results differ by half a
		// turn.
		if (cutterSetting.rotate180) 
		{
			// Rotate 270 Degrees
			trans.rotate(4.71238898038469);
		}
		else 
		{
			// Rotate 90 Degrees
			trans.rotate(1.5707963267948966);
		}
		
		ICutFile transFile = file.createTransformedCutFile(trans);

		// The marks are read from the rotated file, so the shift brings the top-left mark's x and
		// the top-right mark's y to zero; for example, marks at x 40 and y 12 move the file by -40
		// and -12.
		ICutRegMark markA = CutFileUtils.getTopLeftMark(transFile);
		ICutRegMark markB = CutFileUtils.getTopRightMark(transFile);
		trans2.translate(-markA.x(), -markB.y());
		transFile = transFile.createTransformedCutFile(trans2);
		
		// Copies the names and the millimetre size from the source file, so the writer sees the
		// original job details on the transformed copy.
		transFile.setMediaName(file.getMediaName());
		transFile.setJobName(file.getJobName());
		transFile.setFileName(file.getFileName());
		transFile.setApplicationName(file.getApplicationName());
		transFile.setHeight_mm(file.getHeight_mm());
		transFile.setWidth_mm(file.getWidth_mm());
		
	
		
		// scale factor selected by the job's output scale setting
		switch(jobSetting.outputScale)
		{
		// Any value without its own case, including 2, falls to the default of 100; for example,
		// setting 4 gives 25.4.
		case 0:
			outputScale=1.0;	
			break;
		case 1:
			outputScale=10.0;	
			break;
		case 3:
			outputScale=1000.0;
			break;
		case 4:
			outputScale=25.4;
			break;
		case 5:
			outputScale=254.0;
			break;
		case 6:
			outputScale=2540.0;
			break;
		default:
			outputScale=100.0;
			break;
		}
		
		// Only an empty string counts as a missing barcode, and the replacement is a unique ID
		// made from a File built from the job name.
		if("".equals(file.getBarcode()))
		{
			file.setBarcode(FileNameCreator.getUniqueID(new File(file.getJobName())));
		}

		
		// For folder output the file is named job name, underscore, file name and .dxf, so job
		// Sign with file Front becomes Sign_Front.dxf.
		if(port.type() == PortType.Folder)
		{
			String layerName = file.getFileName();
			String fileName = file.getJobName() + "_" + layerName + ".dxf";
			((FolderPort)port).setFile(fileName);
		}
		
		// Creates the writer with this driver, the port and the chosen scale, then opens it on the
		// transformed file; the later cut and close calls all go through this writer.
		output = new DXFWriter(this, port, outputScale,true,DXFDevice.Trotec);
		output.open(transFile);
	}

	/**
	 * Left empty, because output is written layer by layer and path by path through the other cut
	 * methods.
	 */
	public void cut(ICutFile file) throws IOException, CutterException,
			InterruptedException 
	{

	}

	public void cut(ICutLayer layer) throws IOException, CutterException,
			InterruptedException 
	{
		output.cut(layer,null);
	}

	public void cut(ICutPath path) throws IOException, CutterException,
			InterruptedException 
	{
		output.cut(path);
	}

	public void close() throws IOException, CutterException,
			InterruptedException 
	{
		output.close();
	}

	public boolean hasUI() 
	{
		return false;
	}

	/**
	 * Reports curves, job options and device options as supported, and every other feature as not
	 * supported.
	 */
	public boolean driverSupports(SupportedFeature feature) 
	{
		if(feature.equals(SupportedFeature.CURVES))
		{
			return true;
		}
		if(feature.equals(SupportedFeature.JOBOPTIONS))
		{
			return true;
		}
		if(feature.equals(SupportedFeature.DEVICEOPTIONS))
		{
			return true;
		}
		return false;
	}
	
	public void setRotation(Rotate rotate) { }

	public JComponent createProxy(UIProperty property, UIType type) 
	{
		return new JPanel();
	}

}
