/*
 * Drives a CAMM-1 cutter over a port. open resets the device through PJL commands and sends an
 * optional crop-mark command. It then enters the CAMMGL3 language, picks a point transform and
 * sends the speed and force settings. The cut overloads walk from file to layers to paths and
 * write pen-up, pen-down or Bezier commands through that transform. close lifts the pen and closes
 * the port. open must run before cut, because cut relies on the transform open sets.
 */
package onyx.cutters.roland.camm1;

import java.awt.Point;
import java.awt.Rectangle;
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
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class CAMM1CutterDriver extends AbstractCutterDriver
{
	/**
	 * Begins as the identity transform. open replaces it: with a rotation plus a shift of (-500,
	 * 500) for aligned files, or with a pure translation for unaligned ones.
	 */
	private AffineTransform pointTransformer;
	private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;
	
	public CAMM1CutterDriver(IPort port, ICutterSetting cutterSetting, ICutJobSetting cutJobSetting, Collection<ICutLayerSetting> layerSettings, int numSegments)
	{
		super(port, cutterSetting, cutJobSetting, layerSettings);
		
		pointTransformer = new AffineTransform();
	}
	
	public void setRotation(ICutterDriver.Rotate rotation)
	{
		this.rotation = rotation;
	}
	
	public void open(ICutFile cutFile) throws IOException, CutterException, InterruptedException
	{
		RolandCutJobSetting jobSetting = (RolandCutJobSetting) getJobSetting();
		port.open();
		CutAlignmentMethod method;
		// method is assigned inside the condition and reused below, both to choose the crop-mark
		// command and to choose the unaligned transform.
		if ((method = cutFile.getAlignment()) != CutAlignmentMethod.NONE)
		{
			// Transform the path
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);
			// For aligned files this transform is the one that reaches cut().
			pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(-500, 500));
		}

		// The three marks are looked up whatever the alignment method, but they are only used in
		// the crop-mark command.
		ICutRegMark topLeftMark = CutFileUtils.getTopLeftMark(cutFile, rotation);
		ICutRegMark bottomLeftMark = CutFileUtils.getBottomLeftMark(cutFile, rotation);
		ICutRegMark topRightMark = CutFileUtils.getTopRightMark(cutFile, rotation);
		ByteString str = new ByteString(256);
		//PJL commands to enter HPGL
		str.add(0x1b).add("E"); //Reset printer
		str.add(0x1b).add("%-12345X@PJL RESET").add(10);
		port.write(str);
		str.clear();
		// Overcut
		if (method != CutAlignmentMethod.NONE)
		{
			// Enable camm1 crop command for cutting
			str.add("@PJL DO CROPMARK 200,200,");
			// The width and length come from the spread between the marks in internal units,
			// divided by 2.5. For example, a horizontal spread of 25000 becomes 10000.
			str.add(convertToUnits(topRightMark.x() - topLeftMark.x()) + ","); //<width>
			str.add(convertToUnits(bottomLeftMark.y() - topLeftMark.y()) + ",");//<length>
			str.add(0x4);// Enable overcut
			str.add(10);
			port.write(str);
			str.clear();
		}
		str.add("@PJL ENTER LANGUAGE=CAMMGL3").add(10);
		port.write(str);
		port.write(HPGL2CommandBuilder.Initialize());

		// The bounding box is computed after the language switch. Only the unaligned branch below
		// uses it.
		Rectangle imageFrame = cutFile.calculateBoundingBox(true);
		
		// For unaligned files, moves the cut bounding box so its top-left lands at 500,500 internal units.
		if (method == CutAlignmentMethod.NONE)
			pointTransformer = AffineTransform.getTranslateInstance(-(imageFrame.x - 500), -(imageFrame.y - 500));
		// With no job setting, no speed or force commands are sent and the device keeps its own
		// values.
		if(jobSetting != null)
		{
			ByteString startCommand = new ByteString(256);
			startCommand.add("!ST1;");
			startCommand.add(HPGL2CommandBuilder.VelocitySelect(jobSetting.speedValue, true));
			String forceValue = "" + jobSetting.forceValue;
			startCommand.add("!FS" + forceValue);
			
			startCommand.add(HPGL2CommandBuilder.Terminator);
			port.write(startCommand);
		}
		
	}

	public void cut(ICutPath cutPath) throws IOException, CutterException
	{
		Point point = new Point(0, 0);
		// driverSupports answers true only for JOBOPTIONS, so this always takes the flattened
		// segments.
		Collection<? extends IPathSegment> pathSegments = driverSupports(ICutterDriver.SupportedFeature.CURVES) ? cutPath
				.getPathSegments() : cutPath.getPathSegmentsFlattened();

		for(IPathSegment pathSegment : pathSegments)
		{
			if(pathSegment instanceof MoveToSegment)
			{
				// The transformed point is written into the reused point object. PenUp then takes
				// y before x, which swaps the axes.
				pointTransformer.transform(pathSegment.getEndPoint(), point);
				
				//The coords must be swapped and convert to registered units
				ByteString movePos = HPGL2CommandBuilder.PenUp(convertToUnits(point.y),convertToUnits(point.x))
					.add(HPGL2CommandBuilder.Terminator);

				port.write(movePos.getBytes());
			}
			else if(pathSegment instanceof LineToSegment)
			{
				pointTransformer.transform(pathSegment.getEndPoint(), point);
				
				//The coords must be swapped and convert to registered units
				ByteString movePos = HPGL2CommandBuilder.PenDown(convertToUnits(point.y),convertToUnits(point.x))
					.add(HPGL2CommandBuilder.Terminator);
				
				port.write(movePos.getBytes());
			}
			else if(pathSegment instanceof CubicToSegment)
			{
				Point ctrlPoint1 = pathSegment.getFirstControlPoint();
				Point ctrlPoint2 = pathSegment.getSecondControlPoint();
				Point endPoint = pathSegment.getEndPoint();
				
				// The transform is applied in place to the points returned by the segment. The
				// Point overload of convertToUnits also swaps x and y.
				pointTransformer.transform(ctrlPoint1, ctrlPoint1);
				pointTransformer.transform(ctrlPoint2, ctrlPoint2);
				pointTransformer.transform(endPoint, endPoint);
				
				//The coords must be swapped and convert to registered units
				ByteString move = HPGL2CommandBuilder.BezierAbsolute(
						convertToUnits(ctrlPoint1), 
						convertToUnits(ctrlPoint2), 
						convertToUnits(endPoint))
						.add(HPGL2CommandBuilder.Terminator);
				
				port.write(move.getBytes());
			}
		}
	}

	public void cut(ICutLayer cutLayer) throws IOException, CutterException
	{
		for(ICutPath cutPath : cutLayer.getPaths())
			cut(cutPath);
	}

	public void cut(ICutFile cutFile) throws IOException, CutterException
	{
		for(ICutLayer cutLayer : cutFile.getLayers())
			cut(cutLayer);
	}

	/**
	 * Sends a pen-up to (0,0) before the port is closed.
	 */
	public void close() throws IOException, CutterException, InterruptedException
	{
		//Stop cutting and raise blade
		port.write(HPGL2CommandBuilder.PenUp(0, 0)
				.add(HPGL2CommandBuilder.Terminator));
		if(port != null)
			port.close();
	}

	@Override
	public boolean hasUI()
	{
		return false;
	}

	public boolean driverSupports(ICutterDriver.SupportedFeature feature)
	{
		if(feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS))
			return true;
		
		return false;
	}

	@Override
	public JComponent createProxy(UIProperty p_property, UIType p_type)
	{
		return new JPanel();
	}

	// Converts internal coordinates to cutter units
	private int convertToUnits(int value)
	{
		return (int)(value / 2.5);
	}

	/**
	 * Returns a new Point with the axes swapped: the converted y becomes x, and the converted x
	 * becomes y.
	 */
	private Point convertToUnits(Point point)
	{
		return new Point(convertToUnits(point.y), convertToUnits(point.x));
	}
}
