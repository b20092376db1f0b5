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

/**
 * Cutter driver that streams HPGL/2-style commands through a buffered port, swapping x and y and
 * scaling coordinates by CONVERSION_FACTOR.
 */
public class MimakiCutterDriver 
		extends AbstractCutterDriver 	
		{

	/**
	 * Largest converted x sent while cutting; close() adds 20 to it for the final pen-up move.
	 */
	private long bottomPoint;
	private boolean isPortOpen;

	/**
	 * Default constructor
	 * 
	 * @param port
	 *            The port to use
	 * @param setting
	 *            The settings
	 */
	public MimakiCutterDriver(IPort port, ICutterSetting setting) {
		super(port, setting);
		// Replaces the port given to super with a buffered wrapper, so every write in this class
		// goes through the buffer.
		this.port = new BufferedPort(port);
		bottomPoint = 0;
		isPortOpen = false;
	}

	// Initial rotation
	private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;

	/**
	 * Stores the rotation for later. The rotation is not actually applied until
	 * open is called.
	 */
	public void setRotation(ICutterDriver.Rotate rotate) {
		rotation = rotate;
	}

	/**
	 * Scale from file coordinates to cutter units, truncated toward zero; e.g. 1000 becomes 400
	 * and 7 becomes 2.
	 */
	private static final double CONVERSION_FACTOR = 0.4;
	
	// Where the rotation xform is stored. It is created and applied in open.
	// Cut calls are then adjusted accordingly.
	private AffineTransform xform;

	/**
	 * Opens the port and sends the job setup commands
	 */
	public void open(final ICutFile cutFile) throws IOException, CutterException, InterruptedException {

		MimakiCutJobSetting cjs = (MimakiCutJobSetting) getJobSetting();
		try {
	
		// Create the rotation AffineTransform
			xform = CutFileUtils.calculateRotateTransform(rotation, cutFile);
			// A null transform means no rotation, so identity is used and cut() never dereferences
			// null.
			if (xform == null) {
				xform = new AffineTransform();  // Identity Transform
			}
			
			CutAlignmentMethod cutAlignement = cutFile.getAlignment();			
					
			ICutRegMark topLeftOfFile = CutFileUtils.getTopLeftMark(cutFile, rotation);
			ICutRegMark topRightOfFile = CutFileUtils.getTopRightMark(cutFile, rotation);
			ICutRegMark botLeftOfFile = CutFileUtils.getBottomLeftMark(cutFile, rotation);

			int xMark_WidthInUnits = 0;
			int yMark_HeightInUnits = 0;
			//Calculate the X distance between the top marks
			xMark_WidthInUnits = topRightOfFile.x() - topLeftOfFile.x();
			//Calculate the Y distance between the left marks
			yMark_HeightInUnits = botLeftOfFile.y() - topLeftOfFile.y();

			//Move the origin to the top left mark, offset by a small margin
			int gerberPointSizeValue = 14;
			// preConcatenate applies the translation after the rotation, so the top-left mark
			// lands at (14, 14) in rotated space.
			xform.preConcatenate(AffineTransform.getTranslateInstance(-topLeftOfFile.x()+gerberPointSizeValue, 
					-topLeftOfFile.y()+gerberPointSizeValue));
			

			// Open the port
			port.open();
			// Set only after open succeeds, so cleanup() closes only a port that was really
			// opened.
			isPortOpen = true;

			ByteString allStrings = new ByteString("IN;"); // For cmds to the port
			/* Turn on software detect if user requested it ... */
			if (cutAlignement == CutAlignmentMethod.AUTOMATIC) {
				if (cjs != null) {
					if (cjs.doSoftwareMarkDetect()) {
						
						for (HPGLSetting setting : cjs.getSettings()) {
							allStrings.add(setting.toByteString());
						}

						// JS takes height first, then width, both in cutter units.
						allStrings.add("JS " + convertToUnits(yMark_HeightInUnits) + ',' + convertToUnits(xMark_WidthInUnits) + ';');
					
						allStrings.add("JD 5, 1;");
					} 
					else {						
							allStrings.add("IP0, 0, 1, 1;");
							for (HPGLSetting setting : cjs.getSettings()) {
								allStrings.add(setting.toByteString());
							}
							allStrings.add("JO;");
							// The manual branch pads each span by 25 before conversion; e.g. a
							// 1000 span becomes (1025*0.4) = 410.
							allStrings.add("JS " + convertToUnits(yMark_HeightInUnits+25) + ' ' 
											+ convertToUnits(xMark_WidthInUnits+25) + ';');						
					}
				}
			}

			// All setup commands go out in a single write.
			port.write(allStrings);

		} catch (InterruptedException ie) {
			// Interrupts are passed on after cleanup so the caller still sees them.
			handleInterrupt();
			throw ie;
		}
	}

	private void handleInterrupt() throws IOException, CutterException, InterruptedException {
		// Nothing to clean up on interrupt.
	}
	
	/**
	 * Just loops over the layers, letting cut(ICutLayer) send them
	 */
	public void cut(final ICutFile cutfile) throws IOException, CutterException, InterruptedException {
		try {
			for (ICutLayer layer : cutfile.getLayers()) {
				cut(layer);
			}
		} catch (InterruptedException ie) {
			handleInterrupt();
			throw ie;
		}
	}

	/**
	 * Just loops over the paths, letting cut(ICutPath) do its thing
	 */
	public void cut(final ICutLayer layer) throws IOException, CutterException, InterruptedException {
		try {
			for (ICutPath icp : layer.getPaths()) {
				cut(icp);
			}
		} catch (InterruptedException ie) {
			handleInterrupt();
			throw ie;
		}
	}

	/**
	 * Gets the path segments and draws a line for each
	 */
	public void cut(final ICutPath icp) throws IOException, CutterException, InterruptedException {

		try {
			ByteString cmd =  new ByteString("");

			Collection<? extends IPathSegment> segs = null;

			// CURVES is never supported here, so flattened segments are always used and the cubic
			// branch is not reached.
			if (driverSupports(ICutterDriver.SupportedFeature.CURVES)) {
				segs = icp.getPathSegments();
			} else {
				segs = icp.getPathSegmentsFlattened();
			}

			Point endPoint;
			for (IPathSegment ips : segs) {
				endPoint = ips.getEndPoint();

				// Transform the end point in place
				xform.transform(endPoint, endPoint);

				// x and y are swapped on purpose: the cutter's x axis follows the file's y axis.
				int _xpos = endPoint.y;//flipit**
				int _ypos = endPoint.x;//flipit**
				
				_xpos = convertToUnits(_xpos);
				_ypos = convertToUnits(_ypos);
				
				//track the furthest point reached, used when closing the job
				if (_xpos > bottomPoint) {
					bottomPoint = _xpos;
				}
				
				// Any segment type not handled below resends the previous command.
				if (ips instanceof MoveToSegment) {//a move is sent pen up
					cmd = new ByteString("PU " + _xpos + "," + _ypos + ";");
				} else if (ips instanceof LineToSegment) {//a line is sent pen down
					cmd = new ByteString("PD " + _xpos + "," + _ypos + ";");
				} else if (ips instanceof CubicToSegment) {

					Point start = ips.getStartPoint();
					Point c1 = ips.getFirstControlPoint();
					Point c2 = ips.getSecondControlPoint();
					xform.transform(start, start);
					xform.transform(c1, c1);
					xform.transform(c2, c2);
					cmd = new ByteString("ZS " + PointEntry(convertToUnits(start), true)
							+ PointEntry(convertToUnits(endPoint), false) + ";");
														
				}				
				port.write(cmd.getBytes());
			}						
		} catch (Exception e) {
			// Any other exception is cast to CutterException; an unchecked exception will fail
			// that cast.
			if (e instanceof InterruptedException) {
				Exception ie = e;
				handleInterrupt();
				throw (InterruptedException) ie;
			} else if ( e instanceof IOException ) { 
				throw (IOException)e;
			} else {
				throw (CutterException)e;
			}
		} 
	}

	/** Sends the end of job commands and closes the port */
	public void close() throws IOException, CutterException, InterruptedException {
		
		MimakiCutJobSetting cjs = (MimakiCutJobSetting) getJobSetting();
		
		try {
			if (cjs != null && cjs.doSoftwareMarkDetect()) {
				// Lifts the pen 20 units past the furthest point before ending the job, so the
				// finish move clears the cut work.
				port.write(new ByteString("PU " + (bottomPoint + 20) + ",0;" + "JR1,1,0;JE;").getBytes());
			} else {
				port.write(new ByteString("PG;PU " + (bottomPoint + 20) + ",0;" + "PA0,0;JE;").getBytes());
			}

			// cleanup runs on success and on IOException; other exceptions leave the port open.
			cleanup();
		} catch (IOException ioe) {
			cleanup();
			throw ioe;
		}

	}

	// Private helper function cleans up streams and ports and stuff
	private void cleanup() throws IOException {
		// Safe to call twice; the flag stops a second close.
		if (port != null && isPortOpen) {
			port.close();
			isPortOpen = false;
		}

	}

	public boolean hasUI() {
		return false;
	}

	/**
	 * @return false for curves, true for JO;JS jobsetting commands
	 **/
	public boolean driverSupports(ICutterDriver.SupportedFeature feature) {
		// Reports JOBOPTIONS only; every other feature, curves included, is unsupported.
		if (feature.equals(ICutterDriver.SupportedFeature.CURVES)) {
			return false;
		} else if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) {
			return true;
		}
		return false;
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}

	/** Converts a coordinate into the cutter's units */
	private int convertToUnits(int integer) {
		// The cast truncates toward zero, so negative values round up, e.g. -7 becomes -2.
		double fnl = (double)integer*CONVERSION_FACTOR;
		return (int)fnl;
	}
	
	/** Point version of the above **/
	private Point convertToUnits(Point point) {
		return new Point(convertToUnits(point.x), convertToUnits(point.y));
	}
	
	/** Gets the format correct for an HPGL/2 ZS formatted command* */
	private static ByteString PointEntry(Point p, boolean start) {
		ByteString point = new ByteString(10);		

		// separate from the previous point unless this is the first one
		if (!start) {
			point.add(",");
		}

		String y = Integer.valueOf(p.x).toString();
		point.add(y);

		point.add(",");

		String x = Integer.valueOf(p.y).toString();
		point.add(x);

		return point;
	}
}
