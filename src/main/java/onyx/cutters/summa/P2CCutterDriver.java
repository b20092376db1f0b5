package onyx.cutters.summa;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.cutters.summa.summa.SummaCutter;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class P2CCutterDriver extends AbstractCutterDriver {
	/**
	 * The job setting's OPOSValue indexes this array, so it must stay within 0..4 and the order
	 * must match the values that setting offers.
	 */
	private String[] OPOS_values = {"OPOS", "XY_ADJUST", "XY_ALIGN", "X_ALIGN", "OPOS_XY"};
	
	private DMPL language;
	private AffineTransform pointTransformer;
	/**
	 * Every point is mapped through a transform built from this rotation in open, so setRotation
	 * must be called before open to take effect.
	 */
	private Rotate rotation = Rotate.ROTATE_0;
	private boolean interrupted = false;
	/**
	 * Set only once the port is opened here, so cleanup closes only a port this driver opened and
	 * never closes it twice.
	 */
	private boolean isPortOpen = false;
	private int parameterValue =1;
	/**
	 * Driver constructor, declared private; the public constructors set the port.
	 */
	private P2CCutterDriver() {
		// The port is assigned by the public constructors; with this constructor alone it stays
		// null.
		super(null);
		language = new DMPL();
	}

	public P2CCutterDriver(IPort port,
						  ICutterSetting deviceOptions,ICutterSetting jobOptions,
						  Collection<ICutLayerSetting> layerOptions, boolean useXMarginAllowance) {
		this();
		loadCutterSettings(deviceOptions);
		loadJobSettings((ICutJobSetting) jobOptions);
		if (layerOptions != null)
			settings.addAll(layerOptions);
		// Folder ports are used as they are, since open casts them to FolderPort to set the output
		// file name; other ports are wrapped in a BufferedPort.
		if (port.type() == PortType.Folder)
			this.port = port;
		else
			this.port = new BufferedPort(port);
	}
	/**
	 * Driver constructor; ports other than folder ports are wrapped in a buffered port.
	 *
	 * @param port on which we can send data
	 */
	public P2CCutterDriver(IPort port) {
		this();
		if (port.type() == PortType.Folder)
			this.port = port;
		else
			this.port = new BufferedPort(port);
	}
	public void setRotation(Rotate rotate) {
		rotation = rotate;
	}
	/**
	 * Open the Plotter for cutting the cut file.
	 *
	 * @param cutFile
	 * @throws IOException
	 * @throws CutterException
	 * @throws InterruptedException
	 */
	public void open(ICutFile cutFile)
		throws IOException, CutterException, InterruptedException 
	{
		// The cast fails with ClassCastException unless the job setting is a P2CCutJobSetting.
		P2CCutJobSetting jobSetting = (P2CCutJobSetting) getJobSetting();
		try {
			// Flex layers are moved to the end of the layer order.
			Collection<ICutLayer> layers = cutFile.getLayers();
			for (Iterator<ICutLayer> li = layers.iterator(); li.hasNext();) {
				ICutLayer layer = li.next();
				// Each matching layer is given the index layers.size(), so with several Flex
				// layers each later one is placed after the one before it.
				if (layer.getName().contains("Flex"))
					cutFile.setLayerIndex(layer, layers.size());
			}
			
			// Folder output: first write a rotated copy of the job, then prepare the second file.
			if (port.type() == PortType.Folder) {		
				AffineTransform rotate = new AffineTransform();
				AffineTransform translate = new AffineTransform();
				rotate.rotate(Math.PI);
				ICutFile newCutFile;
				ICutFile lev1File = cutFile.createTransformedCutFile(rotate);
				newCutFile = lev1File;
				
				ICutRegMark topLeftMark = CutFileUtils.getTopLeftMark(newCutFile);
				// Applied after the rotation, so the mark is looked up in the rotated coordinates.
				translate.translate(-topLeftMark.x(), -topLeftMark.y());
				newCutFile = newCutFile.createTransformedCutFile(translate);	
				
				
				String fileName = "9";
				String jobName = cutFile.getFileName();
				if (!jobName.isEmpty()) {
					int index = jobName.indexOf('_');
					if (index >= 0)
						jobName = fileName + jobName.substring(index + 2);
					index = jobName.indexOf('.');
					if (index >= 0)
						jobName = jobName.substring(0, index);
				}
				
				jobName = jobName + ".plt";
				
				((FolderPort) port).setFile(jobName);
				port.open();
				isPortOpen = true;
				language.setPort(port); 

				language.startCommandInterpreter();	
				
				//Tell Plotter to do OPOS and know how many registration marks we found in file.
				ICutRegMark cutRegMark;
				CutAlignmentMethod alignment = newCutFile.getAlignment();
				// Marks whose type is not "XY" are counted; the count is shifted right by one,
				// i.e. halved, when passed to the plotter.
				int countNonXYMarks = 0;
				
				Collection<ICutRegMark> colCutRegMark = newCutFile.getRegistrationMarks();
	
				for(Iterator<ICutRegMark> cutReg = colCutRegMark.iterator(); cutReg.hasNext();) {
					cutRegMark = cutReg.next();
	
					if (!cutRegMark.getType().equals("XY"))
						countNonXYMarks++;
				}
	
				pointTransformer = CutFileUtils.calculateRotateTransform(rotation, newCutFile);
	
				topLeftMark = CutFileUtils.getTopLeftMark(newCutFile, rotation);
				int height = 0;
				int width = Math.abs(CutFileUtils.getTopRightMark(newCutFile, rotation).x()-topLeftMark.x());
	
				//If we have Top and Bottom marks on both sides always want to use the closest mark as the height.
				if (countNonXYMarks > 4) {
					ICutRegMark output = null;
					for(Iterator<ICutRegMark> cutReg = colCutRegMark.iterator(); cutReg.hasNext();) {
						cutRegMark = cutReg.next();
						if (cutRegMark.getType().compareTo("XY") != 0) {
							ICutRegMark t;
							t = CutFileUtils.transformRegMark(pointTransformer, cutRegMark);
							if ((t.x() <= topLeftMark.x() + 10) && ((topLeftMark.x() - 10) <= t.x())
										&& (t.y() > topLeftMark.y()) && ((output == null) || (t.y() < output.y()))) 
								output = t;
						}
					}
					if (output != null) {
						height = Math.abs(output.y() - topLeftMark.y());
					}
					else
					{
						height = Math.abs(CutFileUtils.getBottomLeftMark(newCutFile, rotation).y()-topLeftMark.y());
					}
				}
				else {
					height = Math.abs(CutFileUtils.getBottomLeftMark(newCutFile, rotation).y()-topLeftMark.y());
				}
	
					// The transform is rebuilt rather than reused, because the translation is
					// prepended and must be applied only once, after the rotation.
					pointTransformer = CutFileUtils.calculateRotateTransform(rotation, newCutFile);
					// Every cut coordinate is moved by 152 units on both axes after rotating, so a
					// mark at (0,0) is sent as (152,152).
					pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(152.0, 152.0));
	
					if (alignment == CutAlignmentMethod.AUTOMATIC)  {
						language.setRegistrationMarks(OPOS_values[jobSetting.OPOSValue],
						                              305, 305,
						                               height, width, countNonXYMarks>>1);
					}	
				cut(newCutFile);
				//Close the port used for this file.
				cleanup();
				
			
	
				// Same naming rule as the first file, but with the prefix "6".
				String fileName2 = "6";
				String jobName2 = cutFile.getFileName();
				if (!jobName2.isEmpty()) {
					int index = jobName2.indexOf('_');
					if (index >= 0)
						jobName2 = fileName2 + jobName2.substring(index + 2);
					index = jobName2.indexOf('.');
					if (index >= 0)
						jobName2 = jobName2.substring(0, index);
				}
				
				jobName2 = jobName2 + ".plt";
				
				((FolderPort) port).setFile(jobName2);
			
			}	
			
				// For folder ports this opens the second file, since cleanup closed the first one;
				// other ports are opened here only once.
				port.open();
				isPortOpen = true;
				language.setPort(port); 
		
				language.startCommandInterpreter();	
				
				//Tell Plotter to do OPOS and know how many registration marks we found in file.
				ICutRegMark cutRegMark;
				CutAlignmentMethod alignment = cutFile.getAlignment();
				int countNonXYMarks = 0;
				
				Collection<ICutRegMark> colCutRegMark = cutFile.getRegistrationMarks();
	
				for(Iterator<ICutRegMark> cutReg = colCutRegMark.iterator(); cutReg.hasNext();) {
					cutRegMark = cutReg.next();
	
					if (!cutRegMark.getType().equals("XY"))
						countNonXYMarks++;
				}
	
				pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);
	
				ICutRegMark topLeftMark = CutFileUtils.getTopLeftMark(cutFile, rotation);
				int height = 0;
				int width = Math.abs(CutFileUtils.getTopRightMark(cutFile, rotation).x()-topLeftMark.x());
	
				//If we have Top and Bottom marks on both sides always want to use the closest mark as the height.
				if (countNonXYMarks > 4) {
					ICutRegMark output = null;
					for(Iterator<ICutRegMark> cutReg = colCutRegMark.iterator(); cutReg.hasNext();) {
						cutRegMark = cutReg.next();
						if (cutRegMark.getType().compareTo("XY") != 0) {
							ICutRegMark t;
							t = CutFileUtils.transformRegMark(pointTransformer, cutRegMark);
							if ((t.x() <= topLeftMark.x() + 10) && ((topLeftMark.x() - 10) <= t.x())
										&& (t.y() > topLeftMark.y()) && ((output == null) || (t.y() < output.y()))) 
								output = t;
						}
					}
					if (output != null) {
						height = Math.abs(output.y() - topLeftMark.y());
					}
					else
					{
						height = Math.abs(CutFileUtils.getBottomLeftMark(cutFile, rotation).y()-topLeftMark.y());
					}
				}
				else {
					height = Math.abs(CutFileUtils.getBottomLeftMark(cutFile, rotation).y()-topLeftMark.y());
				}
	
					pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);
					pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(152.0, 152.0));
	
					if (alignment == CutAlignmentMethod.AUTOMATIC)  {
						language.setRegistrationMarks(OPOS_values[jobSetting.OPOSValue],
						                              305, 305,
						                               height, width, countNonXYMarks>>1);
					}	
	
		} catch (final InterruptedException e) {
			interrupted = true;
			throw e;
		}
	}

	/**
	 * Cut an individual CutPath.
	 *
	 * @param cutPath
	 * @throws IOException
	 * @throws CutterException
	 * @throws InterruptedException
	 */
	public void cut(ICutPath cutPath)
		throws IOException, CutterException, InterruptedException {
		try {
			Point toPoint;
			Point mid1Point;
			Point mid2Point;
			
			Collection<IPathSegment> pathSegments = null;
			if (driverSupports(SupportedFeature.CURVES))
				pathSegments = cutPath.getPathSegments();
			else
				pathSegments = cutPath.getPathSegmentsFlattened();
				
			for (final Iterator<IPathSegment> iterator = pathSegments.iterator();
				iterator.hasNext();) {
				final IPathSegment segment = iterator.next();
				if (segment instanceof MoveToSegment) {
					toPoint = CutFileUtils.transformPoint(pointTransformer, segment.getEndPoint()); 
					language.moveTo(toPoint.x, toPoint.y,false);
				} else if (segment instanceof LineToSegment) {
					toPoint = CutFileUtils.transformPoint(pointTransformer, segment.getEndPoint()); 
					language.cutTo(toPoint.x, toPoint.y);
                }
				else if (segment instanceof CubicToSegment) {
					mid1Point = CutFileUtils.transformPoint(pointTransformer, segment.getFirstControlPoint()); 
					mid2Point = CutFileUtils.transformPoint(pointTransformer, segment.getSecondControlPoint());
					toPoint = CutFileUtils.transformPoint(pointTransformer, segment.getEndPoint());
					language.bezierCurveCutTo(mid1Point,mid2Point,toPoint);
				}
			}
		} catch (final Exception e) {
			// Any other exception type that gets here, such as a RuntimeException, makes this cast
			// throw ClassCastException in its place.
			if (e instanceof InterruptedException) {
				interrupted = true;
				throw (InterruptedException) e;
			} else if (e instanceof IOException)
				throw (IOException) e;
			else {
				throw (CutterException) e;
			}
		}
	}

	/**
	 * Cut an individual CutLayer.
	 *
	 * @param cutLayer
	 * @throws IOException
	 * @throws CutterException
	 * @throws InterruptedException
	 */
	public void cut(ICutLayer cutLayer)
		throws IOException, CutterException, InterruptedException {
		
		// Starts from the default layer setting; a matching named layer setting replaces it, and
		// the manual names clear it so no settings are loaded.
		P2CCutLayerSetting layerSetting = (P2CCutLayerSetting) getLayerSetting();
		
		try {
			 
				//Use the layer's own setting if one matches; manual/device settings load none.
				String customSetting = cutLayer.getCutLayerSettingName();
				
				for(ICutterSetting temp: getLayerSettings())
				{
					
					if (customSetting != null && customSetting.equalsIgnoreCase(temp.getName()))
					{
						if (customSetting.equals("Manual/Device Settings"))
							layerSetting = null;
						else if (customSetting.equals(SummaCutter.getString("manual_setting_name")))
							layerSetting = null;
						else
							layerSetting = (P2CCutLayerSetting)temp;
					}
					
				}
			if (layerSetting != null) {
				// Settings are sent in command mode, which is then left again before the cut data
				// starts.
				language.startCommandInterpreter();	
				language.loadSettings(layerSetting.getSettings());
				language.stopCommandInterpreter();
				
				language.startCutData();
				
			} else {
				language.startCutData();
			}
				 
	
				for(Iterator<ICutPath> iterator = cutLayer.getPaths().iterator();
						iterator.hasNext();) {
					cut(iterator.next());
				}
			
		} catch (final InterruptedException e) {
			interrupted = true;
			throw e;
		}
	}

	/**
	 * Cut an individual CutFile.
	 *
	 * @throws IOException
	 * @throws CutterException
	 * @throws InterruptedException
	 */
	public void cut(ICutFile cutFile)
		throws IOException, CutterException, InterruptedException {
		try {
			//Load the registration marks in the plotter.
				language.loadRegistrationMarks();
			
			language.stopCommandInterpreter();	
			
			for (Iterator<ICutLayer> iterator = cutFile.getLayers().iterator();
					iterator.hasNext();) {
				ICutLayer cutLayer = iterator.next();
				cut(cutLayer);
			}
			
			language.stopCutData();
		} catch (final InterruptedException e) {
			interrupted = true;
			throw e;
		}
	}

	/**
	 * Closes the driver.
	 *
	 * @throws IOException
	 * 
	 * @throws CutterException
	 * @throws InterruptedException
	 */
	public void close() throws IOException, CutterException, InterruptedException {
		try {
			if ((port.type() == PortType.TCPIP) || (port.type() == PortType.SUMMAUSB)) {	
				String lastBytes = "";
				int count = 0;
				// On TCPIP and SUMMAUSB ports, polls every 2 seconds up to 60 times (about 2
				// minutes) until the plotter answers, before the port is closed.
				while (lastBytes.isEmpty() && count < 60) { // 2 Minute timeout.
					lastBytes = new ByteString(port.read()).toString();
					count++;
					Thread.sleep(2000);
				}
				
			}
			cleanup();
		} catch (final IOException e) {
			// The port is closed on IOException too, before the exception is passed on.
			cleanup(); 
			throw e;
		}
		
	}

	private void cleanup() throws IOException {
		if (port != null && isPortOpen) {
			port.close();
			isPortOpen = false;
		}
	}

	/**
	 * Indicates if the driver has a UI
	 * @return false (if this driver does not use UI cutter options)
	 */
	public boolean hasUI() {
		return false;
	}

	/**
	 * Indicates if the driver supports a certain feature
	 * @param feature
	 * @return true if feature is supported
	 */
	public boolean driverSupports(SupportedFeature feature) {
		if(feature == SupportedFeature.MULTILAYERSETTINGS) return true;
		if(feature == SupportedFeature.CUTLAYER) return true;
		if(feature == SupportedFeature.CUTFILE) return true;
		if(feature.equals(SupportedFeature.JOBOPTIONS)) return true;
		if(feature.equals(SupportedFeature.LAYEROPTIONS)) return true;
		if(feature.equals(SupportedFeature.DEVICEOPTIONS)) return false;
		return false;
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}
}
