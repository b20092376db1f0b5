/*
 * Drives a cutter over an IPort by sending escape-prefixed registration commands and HPGL/2 pen
 * moves. open must run first. It opens the port, builds pointTransformer from the rotation and the
 * file's registration marks, and writes the mark-grid and initialization commands. cut then walks
 * the file's layers, paths and segments, mapping each point through that transform into device
 * units, and close parks the pen at the origin and closes the port. isPortOpen keeps the port from
 * being closed twice, and interrupted is set when open or cut(path) fails with an I/O or interrupt
 * error.
 */
package onyx.cutters.gcc;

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
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class GCCCutterDriver extends AbstractCutterDriver {
	
	/**
	 * Status replies are compared as trimmed strings in waitForReady: busy keeps polling, error
	 * raises CutterException, and any other reply ends the wait.
	 */
	protected static final String STATUS_BUSY = "4096";
	protected static final String STATUS_READY = "8";
	protected static final String STATUS_ERROR = "16";
	
	/**
	 * Each command is the ESC '.' prefix followed by one letter, built once when the class loads.
	 */
	protected static final ByteString BUFFER_CLEAR;
	protected static final ByteString GET_STATUS;
	
	protected static final ByteString ESC_CHAR;
	static {
		BUFFER_CLEAR = new ByteString(3).add((byte)0x1B).add(".K");
		GET_STATUS = new ByteString(3).add((byte)0x1B).add(".O");
		
		ESC_CHAR = new ByteString(2).add((byte)0x1b).add((byte)'.');
	}
	
	/**
	 * Here's the logic behind this transform.  Rotation 0 means that the top-left
	 * corner of the workspace shows up as the top left corner of the actual cut page.
	 */
	protected AffineTransform pointTransformer;
	
	/**
	 * open reads this to build pointTransformer, so it must be set before open to affect a job.
	 */
	protected ICutterDriver.Rotate rotation = Rotate.ROTATE_0;
	
	/**
	 * isPortOpen guards cleanup; interrupted records that open or cut(path) ended with an
	 * exception.
	 */
	boolean isPortOpen, interrupted;
	
	public GCCCutterDriver(IPort port) {
		super(port);
		// Replaces the port stored by super, so every write and read in this class goes through
		// the buffered wrapper.
		this.port = new BufferedPort(port);
		this.isPortOpen = false;
		this.interrupted = false;
	}

	public void setRotation(Rotate rotation) {
		this.rotation = rotation;
	}

	/**
	 * The cutter setting must be a GCCCutterSetting or null, or the cast throws
	 * ClassCastException.
	 */
	public void open(ICutFile file) throws IOException, CutterException, InterruptedException {
		GCCCutterSetting cutterSetting = (GCCCutterSetting)getCutterSetting();
		
		int rows = 0, columns = 0;
		AffineTransform rotate90 = new AffineTransform();
		AffineTransform move = new AffineTransform();
		rotate90.rotate(90 * Math.PI / 180);
		
		try {
			port.open();
			isPortOpen = true;
			Collection<ICutRegMark> regMarks = file.getRegistrationMarks();
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, file);
			if (pointTransformer == null)
				pointTransformer = new AffineTransform();
			ICutRegMark topleft = CutFileUtils.getTopLeftMark(file, rotation);
			ICutRegMark topright = CutFileUtils.getTopRightMark(file, rotation);
			ICutRegMark bottomleft = CutFileUtils.getBottomLeftMark(file, rotation);
			// preConcatenate applies this shift after the rotation transform, moving the top-left
			// mark to the origin with an extra 100 subtracted from y.
			pointTransformer.preConcatenate(
					AffineTransform.getTranslateInstance(-topleft.x(),
							-topleft.y() - 100)
			);
			
			ICutFile testCut = file.createTransformedCutFile(rotate90);
			ICutRegMark testTopleft = CutFileUtils.getTopLeftMark(testCut);
			move.translate(-testTopleft.x(), -testTopleft.y());
			testCut = testCut.createTransformedCutFile(move);
			
			// Mark spans in device units: c runs across from top-left to top-right, and r runs
			// down from top-left to bottom-left.
			int c = convertToUnits(topright.x() - topleft.x());
			int r = convertToUnits(bottomleft.y() - topleft.y());
			
			ICutRegMark firstMark = null;
			boolean first = true;
			// Counts marks sharing a mark's x (columns) and y (rows), keeping the largest counts
			// over all marks so the order of getRegistrationMarks does not matter.
			for (ICutRegMark regmark : regMarks) {
				if (first) {
					firstMark = regmark;
					first = false;
				}
				int sameX = 0, sameY = 0;
				for (ICutRegMark other : regMarks) {
					if (other.x() == regmark.x())
						sameX++;
					if (other.y() == regmark.y())
						sameY++;
				}
				columns = Math.max(columns, sameX);
				rows = Math.max(rows, sameY);
			}
			// After the loop, rows holds the largest number of marks sharing one y, and columns
			// the largest sharing one x. Subtracting one turns mark counts into gaps, so a grid 3
			// marks across and 2 down gives rows 2 and columns 1.
			rows--;
			columns--;
			
			// Integer division gives the span per gap, so c 1000 with rows 2 gives 500. With a
			// single gap the result equals c and is zeroed.
			int adjustColumnSize = (int)Math.floor(c / rows);
			if (adjustColumnSize == c) adjustColumnSize = 0;
			
			int adjustRowSize = (int)Math.floor(r / columns);
			if (adjustRowSize == r) adjustRowSize = 0;
			
			// D2 is sent only when a per-gap size is positive; D4 and D1 are always written.
			if (adjustColumnSize > 0 || adjustRowSize > 0)
				port.write(new ByteString(ESC_CHAR + "D2;" + 
						r + ";" + c + ";" + adjustRowSize + ";" + adjustColumnSize + ":") );

			port.write(new ByteString(ESC_CHAR + "D4;" + topleft.x() + ";" + topleft.y() + ";1000:"));
			port.write(new ByteString(ESC_CHAR + "D1;" + r + ";" + c + ":"));
				
			// The device stream order is registration commands, then HPGL/2 initialization, then
			// each stored setting in list order, then a pen-up move to 0,0.
			port.write(HPGL2CommandBuilder.Initialize());
			
			if (cutterSetting != null) {
				for (HPGLSetting setting : cutterSetting.getSettings()) {
					port.write(setting.toByteString());
				}
			}
			port.write(HPGL2CommandBuilder.PenUp(0, 0).add(HPGL2CommandBuilder.Terminator));
			return;
		} catch (InterruptedException e) {
			interrupted = true;
			throw e;
		} catch (IOException e) {
			interrupted = true;
			throw e;
		}
	}
	
	/**
	 * Closes only when open succeeded and no earlier cleanup ran, so a second call does nothing.
	 */
	private void cleanup() throws IOException {
		if ((port != null) && (isPortOpen)) {
			port.close();
			isPortOpen = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#cut(onyx.cutfile.ICutFile)
	 */
	public void cut (ICutFile file) throws IOException, CutterException, InterruptedException {
		// Rotates the whole file by 90 degrees and shifts its top-left mark to the origin before
		// cutting each layer; pointTransformer from open is still applied per segment.
		AffineTransform rotate90 = new AffineTransform();
		AffineTransform move = new AffineTransform();
		rotate90.rotate(90 * Math.PI / 180);
		
		ICutFile actualCut = file.createTransformedCutFile(rotate90);
		ICutRegMark testTopleft = CutFileUtils.getTopLeftMark(actualCut);
		move.translate(-testTopleft.x(), -testTopleft.y());
		
		Collection<ICutLayer> layers = (Collection<ICutLayer>) (Collection) actualCut.createTransformedCutFile(move).getLayers();
		for (ICutLayer layer : layers) {
			cut(layer);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#cut(onyx.cutfile.ICutLayer)
	 */
	public void cut(ICutLayer layer) throws IOException, CutterException, InterruptedException {
		// Cuts every path of the layer in the collection's order.
		Collection<ICutPath> paths = (Collection<ICutPath>) (Collection) layer.getPaths();
		for (ICutPath path : paths) {
			cut(path);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#cut(onyx.cutfile.ICutPath)
	 */
	public void cut(ICutPath path) throws IOException, CutterException, InterruptedException {
		try {
			ByteString buf = new ByteString("");
			// driverSupports returns true only for JOBOPTIONS, so CURVES is false here and the
			// flattened segments are taken.
			Collection<IPathSegment> segments = (Collection<IPathSegment>) (Collection) (driverSupports(SupportedFeature.CURVES)
			  ? path.getPathSegments()
			  : path.getPathSegmentsFlattened());
			for (IPathSegment segment : segments) {
				Point endPoint = segment.getEndPoint();
				// pointTransformer is set by open, so cut must not run before open.
				pointTransformer.transform(endPoint, endPoint);
				// The axes are swapped: the transformed y becomes device x and x becomes device y.
				// With y 100, convertToUnits gives x 40.
				int x = convertToUnits(endPoint.y);
				int y = convertToUnits(endPoint.x);
				if (segment instanceof MoveToSegment) {
					buf = HPGL2CommandBuilder.PenUp(x, y).add(HPGL2CommandBuilder.Terminator);
				} else if (segment instanceof LineToSegment) {
					buf = HPGL2CommandBuilder.PenDown(x, y).add(HPGL2CommandBuilder.Terminator);
				} else if (segment instanceof CubicToSegment) {
					Point p1 = segment.getFirstControlPoint();
					Point p2 = segment.getSecondControlPoint();
					pointTransformer.transform(p1, p1);
					pointTransformer.transform(p2, p2);
					// Control and end points go through the Point overload, which converts each
					// coordinate in place without swapping.
					Point c1 = convertToUnits(p1);
					Point c2 = convertToUnits(p2);
					Point end = convertToUnits(endPoint);
					buf = HPGL2CommandBuilder.BezierAbsolute(c1, c2, end).add(HPGL2CommandBuilder.Terminator);
				}
				// Each segment's command is written as soon as it is built.
				port.write(buf.getBytes());
			}
		} catch (IOException e) {
			interrupted = true;
			throw e;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#close()
	 */
	public void close() throws IOException, CutterException, InterruptedException {
		// Raises the pen, moves to 0,0 and closes the port; if a write fails, the port is still
		// closed before the exception is rethrown.
		try{
			port.write(HPGL2CommandBuilder.PenUp().add(HPGL2CommandBuilder.Terminator));
			port.write(HPGL2CommandBuilder.PlotAbsolute(0, 0).add(HPGL2CommandBuilder.Terminator));
			cleanup();
		} catch (IOException e) {
			cleanup();
			throw e;
		}
	}
	
	public boolean hasUI() {
		return false;
	}
	
	/**
	 * Only JOBOPTIONS is reported as supported, which also makes cut use flattened paths.
	 */
	public boolean driverSupports(SupportedFeature feature) {
		if (feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		return false;
	}
	
	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel(); /* stub */
	}

	/**
	 * Divides by 2.5 and truncates toward zero, so 7 gives 2 and -7 gives -2; convertFromUnits
	 * multiplies back, so 2 returns 5, not 7.
	 */
	protected static int convertToUnits(int distance) {
		return (int)(distance / 2.5);
	}
	private Point convertToUnits(Point p1) {
		return new Point(convertToUnits(p1.x), convertToUnits(p1.y));
	}
	protected static int convertFromUnits(int distance) {
		return (int)(distance * 2.5);
	}
	
	/**
	 * Discards replies that contain a comma, then polls once a second while the reply is null or
	 * busy, and throws CutterException on the error status. On a port that is not bidirectional,
	 * getStatus returns an empty string, so both loops end at once and nothing is thrown.
	 */
	protected void waitForReady() throws IOException, InterruptedException, CutterException {
		String currStatus = getStatus();
		while ((currStatus != null) && (currStatus.indexOf(",") != -1)) {
			currStatus = getStatus();
		}
		while ((currStatus == null) || currStatus.equals(STATUS_BUSY)){
			currStatus = getStatus();
			Thread.sleep(1000);
		}
		
		if (currStatus.equals(STATUS_ERROR)) {
			throw new CutterException();
		}
	}
	
	/**
	 * Sends the status query, waits 500 ms for the reply and returns it with control bytes
	 * stripped.
	 */
	private String getStatus() throws IOException, InterruptedException {
		if ((port != null) && port.isBiDirectional()) {
			port.write(GET_STATUS);
			Thread.sleep(500);
			return trimUnwanted(port.read());
		}
		return "";
	}
	
	/**
	 * Drops line feed, carriage return, byte 3 and NUL and keeps the other bytes as chars in
	 * order, so "8\r\n" becomes "8".
	 */
	protected static String trimUnwanted(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		for (byte b : bytes) {
			if (b != (byte)10 && b != (byte)13 && b !=(byte)3 && b != 0)
				buf.append((char)b);
		}
		return buf.toString();
	}
}
