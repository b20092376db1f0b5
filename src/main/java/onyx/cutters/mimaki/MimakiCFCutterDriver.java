/*
 * Turns a cut file into HPGL-style command strings written to a buffered port. open() builds xform
 * (rotation, then a shift that puts the top-left registration mark at 14,14), opens the port and
 * sends one initialisation block. cut() walks layers, paths and segments and writes one PU, PD or
 * ZS command per segment. close() sends a final pen-up command and closes the port. Calls must go
 * open, cut, close: cut uses the xform that open sets, and close relies on isPortOpen. Every
 * coordinate is scaled by 0.4 and written y first, then x.
 */
package onyx.cutters.mimaki;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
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
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class MimakiCFCutterDriver extends AbstractCutterDriver
{
	/**
	 * Set only once port.open() has returned, so cleanup() closes the port only if it was really
	 * opened, and only once.
	 */
	private boolean isPortOpen;
	
	private Rotate rotation = Rotate.ROTATE_0;
	/**
	 * Multiplier from file units to cutter units; for example, 100 file units become 40, with any
	 * fraction dropped by the int cast.
	 */
	private static final double CONVERSION_FACTOR = 0.4;
	
	/*
	 * Transformation from file space to cutter space for this cut operation.
	 * It is set by the open() method.
	 */
	private AffineTransform xform;
	
	public MimakiCFCutterDriver(IPort port, ICutterSetting setting)
	{
		super (port, setting);
		// Replaces the port the superclass stored with a buffered wrapper, so every later write
		// goes through the buffer.
		this.port = new BufferedPort(port);
		isPortOpen = false;
	}
	
	/**
	 * Must be called before open(), which reads rotation both to pick the corner marks and to
	 * build xform.
	 */
	public void setRotation(Rotate rotation) {
		
		this.rotation = rotation;
	}
	
	public void open(ICutFile file) throws IOException, CutterException, InterruptedException
	{
		MimakiCFCutJobSetting jobSetting = (MimakiCFCutJobSetting) getJobSetting();
		try {
			xform = CutFileUtils.calculateRotateTransform(rotation, file);
			// A null result falls back to the identity, so later transform calls never see null.
			if (xform == null) xform = new AffineTransform();
			CutAlignmentMethod autoAlignSetting = file.getAlignment();
			// The corner marks are looked up for the current rotation, so width and height below
			// follow the rotated layout.
			ICutRegMark topLeft = CutFileUtils.getTopLeftMark(file, rotation);
			ICutRegMark topRight = CutFileUtils.getTopRightMark(file, rotation);
			ICutRegMark bottomLeft = CutFileUtils.getBottomLeftMark(file, rotation);
			// Both sizes are in file units; for example, topLeft at (100,100) and topRight at
			// (5100,100) give a width of 5000, sent as 2000.
			int cutWidth = topRight.x() - topLeft.x();
			int cutHeight = bottomLeft.y() - topLeft.y();
			// preConcatenate applies this shift after the rotation, so the point at the top-left
			// mark's coordinates maps to (14,14) in file units.
			xform.preConcatenate(AffineTransform.getTranslateInstance(-topLeft.x() + 14, -topLeft.y() + 14));
			//open the port
			port.open();
			isPortOpen = true;
			ByteString openData = new ByteString("IN;");
			// Only automatic alignment with a job setting adds commands; in every other case the
			// block is just "IN;".
			if(autoAlignSetting == CutAlignmentMethod.AUTOMATIC)
			{
				if(jobSetting != null)
				{
					// Software detection sends the HPGL settings, then JS with height then width
					// separated by a comma, then JD.
					if(jobSetting.doSoftwareMarkDetect())
					{
						for(HPGLSetting setting : jobSetting.getSettings()){
							openData.add(setting.toByteString());
						}						
						//autoalign
						openData.add("JS " + convertToUnits(cutHeight) + ',' + convertToUnits(cutWidth) + ';');
						openData.add("JD 5, 1;");
					}
					else
					{
						// The other branch sends IP and the settings, then JO and a JS with a
						// 25-unit margin added before scaling; for example, a height of 1000 gives
						// convertToUnits(1025) = 410.
						openData.add("IP0, 0, 1, 1;");
						for(HPGLSetting setting : jobSetting.getSettings()){
							openData.add(setting.toByteString());
						}						
						openData.add("JO;");
						openData.add("JS " + convertToUnits(cutHeight + 25) + ' ' 
								+ convertToUnits(cutWidth + 25) + ';');
					}
				}
				
			}
			// The whole initialisation block goes out in a single write.
			port.write(openData);
			
		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
		
	}
	
	/**
	 * Hook run before each rethrow of InterruptedException; its body is empty, so interrupts pass
	 * straight through.
	 */
	private void handleInterrupt() throws IOException, CutterException, InterruptedException
	{
	}

	public void cut(ICutFile file) throws IOException, CutterException, InterruptedException
	{
		try {
			for (ICutLayer layer : file.getLayers()) {
				cut(layer);
			}
		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}

	public void cut(ICutLayer layer) throws IOException, CutterException, InterruptedException
	{
		try {
			for (ICutPath path : layer.getPaths())
				cut(path);
		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}
	
	public void cut(ICutPath path) throws IOException, CutterException, InterruptedException
	{
		try {
		ByteString line = new ByteString("");
		// driverSupports returns true for CURVES, so cubic segments arrive intact and are sent as
		// ZS instead of being flattened.
		Collection<IPathSegment> segs = (driverSupports(SupportedFeature.CURVES)) ?
				path.getPathSegments() : path.getPathSegmentsFlattened();
				
		for (IPathSegment seg: segs) {
			Point pt = seg.getEndPoint();
			// Overwrites pt with its cutter-space position; the y and x below come from the
			// transformed point.
			xform.transform(pt, pt);
			int yValue = convertToUnits(pt.y);
			int xValue = convertToUnits(pt.x);
						
			if (seg instanceof MoveToSegment ) {
				// For example, a transformed point (250,100) gives "PU 40,100;": y scaled first,
				// then x.
				line = new ByteString("PU " + yValue + ","+ xValue + ";");
			} else if (seg instanceof LineToSegment ) {
				line = new ByteString("PD " + yValue + "," + xValue +";");
			} else if (seg instanceof CubicToSegment) {

				// ZS carries the start point, both control points and the end point, in y,x
				// order like the PU and PD commands.
				Point startPoint = seg.getStartPoint();
				Point controlPoint1 = seg.getFirstControlPoint();
				Point controlPoint2 = seg.getSecondControlPoint();	
	
				// Start and control points go through the same transform as the end point, in
				// place.
				xform.transform( startPoint, startPoint);
				xform.transform(controlPoint1, controlPoint1);
				xform.transform(controlPoint2, controlPoint2);
					
				int startX = convertToUnits(startPoint.x);
				int startY = convertToUnits(startPoint.y);
				int endX = convertToUnits(pt.x);
				int endY = convertToUnits(pt.y);
					
				
				//1) make the polygon start code
				line = new ByteString("ZS " );
				
				
				//2) set the start point of the bezier
				line.add(PointEntry(new Point(startY,startX),true));	
				// Each control point is scaled and swapped to y,x before it is formatted, matching
				// the start and end points.
				line.add(PointEntry(new Point(convertToUnits(controlPoint1.y),convertToUnits(controlPoint1.x)),false));
				line.add(PointEntry(new Point(convertToUnits(controlPoint2.y),convertToUnits(controlPoint2.x)),false));
				
				//3) set the endpoint
				line.add(PointEntry(new Point(endY,endX),false));
				
				//4) the end of polygon code
				line.add(";");	
			}
			// Each segment is written on its own, so output follows segment order exactly.
			port.write(line.getBytes());
		}
		} catch (Exception e) {
			// InterruptedException and IOException are rethrown unchanged, the first after the
			// interrupt hook; any other exception is cast to CutterException.
			if (e instanceof InterruptedException) {
				handleInterrupt();
				throw (InterruptedException)e;
			}
			if (e instanceof IOException) {
				throw (IOException)e;
			}
			throw (CutterException)e;
		}
	}
		
	public void close() throws IOException, CutterException, InterruptedException
	{
		MimakiCFCutJobSetting jobSetting = (MimakiCFCutJobSetting) getJobSetting();		
		try {
			// With software detection the job ends with "PU;JR1,1,0;"; otherwise the pen lifts and
			// returns to 0,0 with "PU;PA0,0;".
			if(jobSetting != null && jobSetting.doSoftwareMarkDetect()) {
				port.write(new ByteString("PU;JR1,1,0;").getBytes());
			}
			else {
				port.write(new ByteString("PU;PA0,0;").getBytes());
			}
			cleanup();
		} catch (IOException e) {
			// The port is closed before the IOException is rethrown, so a failed final write still
			// releases it.
			cleanup();
			throw e;
		}
	}

	private void cleanup() throws IOException {
		// The isPortOpen check makes repeated calls harmless: after the first close it does
		// nothing.
		if (port != null) {
			if (isPortOpen) {
				port.close();
				isPortOpen = false;
			}
		}
	}
	
	
	public boolean hasUI()
	{
		return false;
	}
	
	/* Curves (sent as ZS) and job options are supported.
	 */
	public boolean driverSupports(SupportedFeature feat) 
	{
		// Exactly two features are reported: CURVES and JOBOPTIONS.
		if (feat.equals(SupportedFeature.CURVES)) {
			return true;
		} else if (feat.equals(SupportedFeature.JOBOPTIONS)) {
			return true;
		} else {
			return false;
		}
	}
	
	public JComponent createProxy(UIProperty prop, UIType uiType)
	{
		return new JPanel();
	}
	/**
	 * Converts a distance in file units to cutter units.
	 * @param distInPoints
	 * @return value in cutter units, either X or Y value, depending on what was passed.
	 */
	private  int convertToUnits (int distInPoints) {
		// The int cast truncates toward zero; for example, 7 becomes 2 (from 2.8) and -7 becomes
		// -2.
		return (int)(CONVERSION_FACTOR * distInPoints);
	}
	
	private  Point convertToUnits (Point distInPoints) {
		
		/*
		 * Returns a new point; the given point is left unchanged.
		 */
		return new Point (convertToUnits(distInPoints.x),convertToUnits (distInPoints.y));
	}
	
	/**
	 * Formats one coordinate pair, with a leading comma unless it is the first; Point(40,100)
	 * gives ",40,100", or "40,100" as the first entry.
	 */
	private static ByteString PointEntry(Point p, boolean firstPoint)
	{
		// initial capacity of the buffer
		ByteString ret = new ByteString(10);
		if (!firstPoint)
			ret.add(",");
		ret.add(Integer.valueOf(p.x).toString());
		ret.add(",");
		ret.add(Integer.valueOf(p.y).toString());
		return ret;
	}
}
