/*
 * Drives a Roland CAMM-1 Pro GX cutter over an IPort by writing PJL and HPGL-2 style commands.
 * open resets the device and sends crop-mark dimensions for aligned files. It then enters the
 * CAMMGL3 graphics language and sends speed and force. Each cut overload turns path segments into
 * pen-up, pen-down or Bézier commands. The transform and widthOffset that open derives from the
 * rotation and registration marks are kept in fields and applied to every point cut afterwards. So
 * setRotation must come before open, and open before any cut, with close ending the job.
 */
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
import onyx.framework.utils.ErrorLog;

public class CAMM1ProGXCutterDriver extends AbstractCutterDriver
{
	/**
	 * Maps cut-file points to cutter coordinates; it is the identity from the constructor until
	 * open replaces it for an aligned file, and every later cut call reuses it.
	 */
	private AffineTransform pointTransformer;
	/**
	 * Read only by open, so calling setRotation after open does not change the current job.
	 */
	private Rotate rotation = ICutterDriver.Rotate.ROTATE_0;
	/**
	 * Horizontal distance between the top-right and top-left marks, or 0 for an unaligned file;
	 * when positive, cut mirrors each x as widthOffset - x.
	 */
	private int widthOffset = 0;
	
	
	public CAMM1ProGXCutterDriver(IPort port, ICutterSetting cutterSettings, ICutJobSetting jobSettings, Collection<ICutLayerSetting> layerSettings,
									int length)
	{
		super(port, cutterSettings, jobSettings, layerSettings);
		
		pointTransformer = new AffineTransform();
	}

	/************************************************************************************************************************************************
	 *  ICutterDriver
	 ************************************************************************************************************************************************/
	public void setRotation(Rotate rotate)
	{
		this.rotation = rotate;
	}
	

	/************************************************************************************************************************************************
	 *  ICutter
	 ************************************************************************************************************************************************/

	public void open(ICutFile cutFile) throws IOException, CutterException, InterruptedException
	{
		RolandCutJobSetting 	cutJobSettings = (RolandCutJobSetting) getJobSetting();
		ByteString 				commandString;
		CutAlignmentMethod 		alignment;
		
				
		port.open();
		
		// Assigns and tests alignment in one step; for an unaligned file pointTransformer keeps
		// whatever value it already had.
		if ( (alignment = cutFile.getAlignment()) != CutAlignmentMethod.NONE)
		{
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);
			// preConcatenate applies the translation after the rotation, so a point is first
			// rotated and then shifted by -500 in x and +500 in y.
			pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(-500, 500));
		}

		// The registration marks are read even when alignment is NONE, but they are only
		// dereferenced for aligned files.
		ICutRegMark topLeft = CutFileUtils.getTopLeftMark(cutFile, rotation);
		ICutRegMark bottomLeft = CutFileUtils.getBottomLeftMark(cutFile, rotation);
		ICutRegMark topRight = CutFileUtils.getTopRightMark(cutFile, rotation);	
		
		// Example: marks at x 1000 and x 9000 give widthOffset 8000; an unaligned file gets 0,
		// which switches mirroring off in cut.
		widthOffset = alignment != CutAlignmentMethod.NONE ? topRight.x() - topLeft.x() : 0;
		
		/*********************************************************************************************
		 * Reset the cutter
		 *********************************************************************************************/
		commandString = new ByteString(256);
		// ESC E, then the PJL universal exit language sequence with PJL RESET, ending in a line
		// feed.
		commandString.add((byte)0x1B).add("E").add((byte)0x1B).add("%-12345X@PJL RESET").add((byte)0xA);
		port.write(commandString);
		
		
		/*********************************************************************************************
		 * Send down the crop marks
		 *********************************************************************************************/
		commandString.clear();
	
		// Width and height are mark distances passed through convertToUnits; a width of 8000 and a
		// height of 5000 are sent as 3200 and 2000.
		if (alignment != CutAlignmentMethod.NONE)
		{
			commandString.add("@PJL DO CROPMARK 200,200,");
			commandString.add(convertToUnits(topRight.x() - topLeft.x()) + "").add(",");
			commandString.add(convertToUnits(bottomLeft.y() - topLeft.y()) + "").add(",");
			commandString.add((byte)4);
			commandString.add((byte)0xA);
			port.write(commandString);
			// Cleared so the language command built next is not prefixed with the crop-mark bytes.
			commandString.clear();
		}
		
		/*********************************************************************************************
		 * Enter the graphics language
		 *********************************************************************************************/
		commandString.add("@PJL ENTER LANGUAGE=CAMMGL3").add((byte)0xA);
		port.write(commandString);
		
		/*********************************************************************************************
		 * Pass down the speed & force settings
		 *********************************************************************************************/
		if (cutJobSettings != null)
		{
			// Skipped when there is no job setting; speed goes into VS and force into !FS, written
			// as a separate buffer after the language switch.
			ByteString basicString = new ByteString(256);
			basicString.add("!ST1;");
			basicString.add("VS" + cutJobSettings.speedValue +	";");
			basicString.add("!FS" + cutJobSettings.forceValue + ";");
			
			port.write(basicString);
		}
	}
		
	public void cut(ICutPath path) throws IOException, CutterException
	{
		Point	cp1Point;
		Point	cp2Point;
		Point	endPoint;
		Point	transformedPoint = new Point(0, 0);

		
		// driverSupports returns true only for JOBOPTIONS, so this always takes the flattened
		// segments.
		Collection<IPathSegment> cutSegments = driverSupports(SupportedFeature.CURVES) ? path.getPathSegments() :
																						path.getPathSegmentsFlattened();

		for (IPathSegment nextSegment : cutSegments)
		{
			if (nextSegment instanceof MoveToSegment)
			{
				ErrorLog.getInstance().logInfo("MoveTo");
				endPoint = nextSegment.getEndPoint();
				// transformedPoint is shared by every segment and fully overwritten here, so no
				// coordinate carries over from the previous segment.
				pointTransformer.transform(endPoint, transformedPoint);
				int y = convertToUnits(transformedPoint.y);
				// Mirrors x only when widthOffset is positive, then converts; with widthOffset
				// 8000 and x 1000 this gives 7000 and then 2800.
				int x = widthOffset > 0 ? convertToUnits(widthOffset - transformedPoint.x) : convertToUnits(transformedPoint.x);
				// A move becomes a pen-up command, so the head travels to the point without
				// cutting.
				ByteString command = HPGL2CommandBuilder.PenUp(x, y).add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());	
			}
			else if (nextSegment instanceof LineToSegment)
			{
				ErrorLog.getInstance().logInfo("LineTo");
				endPoint = nextSegment.getEndPoint();
				pointTransformer.transform(endPoint, transformedPoint);
				int y = convertToUnits(transformedPoint.y);
				int x = widthOffset > 0 ? convertToUnits(widthOffset - transformedPoint.x) : convertToUnits(transformedPoint.x);
				// A line becomes a pen-down command that cuts from the current position to the
				// point.
				ByteString command = HPGL2CommandBuilder.PenDown(x, y).add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());	
			}
			else if (nextSegment instanceof CubicToSegment)
			{
				ErrorLog.getInstance().logInfo("CurveTo");
				
				cp1Point = nextSegment.getFirstControlPoint();
				cp2Point = nextSegment.getSecondControlPoint();
				endPoint = nextSegment.getEndPoint();
				
				// All three points are transformed in place, overwriting the Point objects the
				// segment getters returned.
				pointTransformer.transform(cp1Point, cp1Point);
				pointTransformer.transform(cp2Point, cp2Point);
				pointTransformer.transform(endPoint, endPoint);
				
				Point cp1Converted;
				Point cp2Converted;
				Point endPointConverted;
				
				// Same mirroring rule as for moves and lines, applied to each point before unit
				// conversion.
				if (widthOffset > 0)
				{
					cp1Converted = convertToUnits(new Point(widthOffset - cp1Point.x, cp1Point.y));
					cp2Converted = convertToUnits(new Point(widthOffset - cp2Point.x, cp2Point.y));
					endPointConverted = convertToUnits(new Point(widthOffset - endPoint.x, endPoint.y));
				}
				else
				{
					cp1Converted = convertToUnits(new Point(cp1Point.x, cp1Point.y));
					cp2Converted = convertToUnits(new Point(cp2Point.x, cp2Point.y));
					endPointConverted = convertToUnits(new Point(endPoint.x, endPoint.y));
				}
	
				ByteString command = HPGL2CommandBuilder.BezierAbsolute(cp1Converted, cp2Converted, endPointConverted).add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
			}
		}
	}
		
	public void cut(ICutLayer cutLayer) throws IOException, CutterException
	{
		// Paths go out in the layer's iteration order, each through cut(ICutPath).
		for (ICutPath path : cutLayer.getPaths())
			cut(path);
	}
	
	public void cut(ICutFile cutFile) throws IOException, CutterException
	{
		// Layers go out in file order; open must already have set the transform and offset.
		for (ICutLayer layer : cutFile.getLayers())
			cut(layer);
	}
	
	public void close() throws IOException, CutterException, InterruptedException
	{
		ByteString commandString = new ByteString(256);
		
		// Lifts the pen and moves it back to 0,0 before the port is closed.
		port.write(HPGL2CommandBuilder.PenUp(0,0).add(HPGL2CommandBuilder.Terminator));
		
		// end of current job
		commandString.add((byte)0x1B).add("%-12345X@PJL RESET").add((byte)0xA);
		// end of all jobs sent 
		commandString.add("@PJL ENTER LANGUAGE=RESET").add((byte)0xA);
		if (port != null) port.close();
		
	}
	
	public boolean hasUI()
	{	
		return false;
	}
	
	public boolean driverSupports(SupportedFeature feature)
	{
		// Only JOBOPTIONS is reported, so CURVES is off and cut always flattens paths.
		if (feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		
		return false;
	}


	public JComponent createProxy(UIProperty forProperty, UIType uiType)
	{
		// Returns a new empty panel whatever property or UI type is asked for.
		return new JPanel();
	}

	/************************************************************************************************************************************************
	 *  Utilites
	 ************************************************************************************************************************************************/
	private static int convertToUnits(int mils)
	{
		// Divides by 2.5 and truncates toward zero: 1000 gives 400, 1001 gives 400 (from 400.4),
		// -3 gives -1 (from -1.2).
		return (int) (mils / 2.5);
	}
	
	private Point convertToUnits(Point pointIn)
	{
		// Converts each coordinate separately into a new Point, leaving pointIn unchanged.
		return new Point(convertToUnits(pointIn.x), convertToUnits(pointIn.y));
	}

}
