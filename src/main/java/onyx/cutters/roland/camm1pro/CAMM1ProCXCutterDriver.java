package onyx.cutters.roland.camm1pro;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.IPort;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

/**
 * Contains the driver for the CAMM-1 Pro cutter.<br>
 * It talks HPGL2.<br>
 */
public class CAMM1ProCXCutterDriver extends AbstractCutterDriver
{
	public CAMM1ProCXCutterDriver(IPort port,ICutterSetting cutterSettings, ICutJobSetting jobSettings, Collection<ICutLayerSetting> layerSettings)
	{
		super(port, cutterSettings,jobSettings, layerSettings);
		// The port is also stored in this class; close checks it for null, but open and cut use it
		// without any check.
		this.port = port;
		pointTransformer = new AffineTransform();
	}

	private  AffineTransform pointTransformer;
	/**
	 * The rotation must be set before open, because open builds the transform and the width offset
	 * from it.
	 */
	private  Rotate rotation = Rotate.ROTATE_0;
	private int widthOffset = 0;

	/**
	 * @param rotation the rotation to set
	 */
	public void setRotation(Rotate rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * Initialize cutter and connect to it.
	 */
	@Override
	public void open(ICutFile file) throws IOException, CutterException, InterruptedException
	{
		// This cast fails if the job setting is not a RolandCutJobSetting; a null setting gets
		// through the cast and only the speed and force block is skipped.
		RolandCutJobSetting jobSettings = (RolandCutJobSetting) getJobSetting();
		
		port.open();
		
		//INITIALIZE
		port.write(HPGL2CommandBuilder.Initialize());
		
		//calculate the transform and material width - making sure all rotations are handled correctly
		pointTransformer = CutFileUtils.calculateRotateTransform(rotation,file);
		ICutRegMark left = CutFileUtils.getTopLeftMark(file, rotation);
		ICutRegMark right = CutFileUtils.getTopRightMark(file, rotation);
		// The X axis is mirrored against this span between the top marks: every emitted X is the
		// width offset minus the transformed X.
		widthOffset = right.x() - left.x();
		
		
		if (jobSettings !=null)
		{
			//send speed and force of the job
			ByteString bytes = new ByteString(256);
			// Speed and force are sent together in one write, and the terminator is appended at
			// the end.
			bytes.add("!ST1;");
			bytes.add(HPGL2CommandBuilder.VelocitySelect(jobSettings.speedValue, true));
			bytes.add("!FS" + jobSettings.forceValue);
			bytes.add(HPGL2CommandBuilder.Terminator);
			port.write(bytes);
		}
	}

	/**
	 * Send the entire cut file, layer by layer.
	 * 
	 * @param file  the cut file to send
	 */
	public void cut(ICutFile file) throws IOException, CutterException
	{
		for (ICutLayer layer : file.getLayers())
		{
			cut(layer);
		}
	}
	
	/**
	 * Take a single cut layer and send it over
	 * 
	 * @param layer
	 */
	public void cut(ICutLayer layer) throws IOException, CutterException
	{
		for (ICutPath polyline : layer.getPaths())
		{
			cut(polyline);
		}
	}

	/**
	 * Cut an individual polyline.
	 * 
	 * @param polyline
	 */
	public void cut(ICutPath polyline) throws IOException, CutterException
	{
		//convert points by putting them through the affine
		Point algPoint = new Point(0, 0);
		
		Collection<? extends IPathSegment> segments;
		
		// driverSupports reports only JOBOPTIONS, so curves are always flattened here and the
		// cubic branch is not reached.
		if (driverSupports(SupportedFeature.CURVES))
		{
			segments = polyline.getPathSegments();
		}
		else
		{
			segments = polyline.getPathSegmentsFlattened();
		}
		
		//-------------------------------
		//write commands
		for (IPathSegment segment : segments)
		{
			if (segment instanceof MoveToSegment)
			{
				//warp the point
				Point rotatedPoint = segment.getEndPoint();
				pointTransformer.transform(rotatedPoint, algPoint);
				
				// Example: with a width offset of 1000 and a transformed point of (200,500), this
				// gives (800/2.5, 500/2.5) = (320,200).
				int dumbX=convertToUnits(widthOffset-algPoint.x),dumbY=convertToUnits(algPoint.y);
				
				//write command
				ByteString command = HPGL2CommandBuilder.PenUp(dumbX, dumbY).add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
				
			}
			else if (segment instanceof LineToSegment)
			{
				//warp the point
				Point rotatedPoint = segment.getEndPoint();
				pointTransformer.transform(rotatedPoint, algPoint);

				int dumbX=convertToUnits(widthOffset-algPoint.x),dumbY=convertToUnits(algPoint.y);
				
				//write command
				ByteString command = HPGL2CommandBuilder.PenDown(dumbX, dumbY).add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
			}
			else if (segment instanceof CubicToSegment)
			{
				Point cp1 = segment.getFirstControlPoint();
				Point cp2 =	segment.getSecondControlPoint();
				Point p3 = segment.getEndPoint();
				
				//warp the points
				pointTransformer.transform(cp1, cp1);
				pointTransformer.transform(cp2, cp2);
				pointTransformer.transform(p3, p3);
				
				//write command
				ByteString command = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(new Point(widthOffset-cp1.x,cp1.y)), convertToUnits(new Point(widthOffset-cp2.x,cp2.y)), convertToUnits(new Point(widthOffset-p3.x,p3.y))).add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
			}
		}
	}

	@Override
	public void close() throws IOException, CutterException, InterruptedException
	{
		//lift the pen back to the origin then close
		port.write(HPGL2CommandBuilder.PenUp(0, 0).add(HPGL2CommandBuilder.Terminator));
		if (port!=null) port.close();
	}
	
	public boolean hasUI()
	{
		return false;
	}
	
	public boolean driverSupports(SupportedFeature feature)
	{
		if (feature.equals(SupportedFeature.JOBOPTIONS))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public JComponent createProxy(UIProperty property,UIType type)
	{
		// There is no driver UI, so an empty panel is returned for every property.
		return new JPanel();
	}
	
	private static int convertToUnits(int toConv)
	{
		// The value is divided by 2.5 and truncated toward zero, for example 7 gives 2 and -7
		// gives -2.
		return (int)(((double)toConv)/2.5);
	}
	
	private Point convertToUnits(Point toConv)
	{
		return new Point(convertToUnits(toConv.x),convertToUnits(toConv.y));
	}
}
