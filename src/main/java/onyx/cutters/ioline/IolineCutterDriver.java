/*
 * Drives an Ioline cutter through a buffered port. open() builds a transform from the file's
 * rotation and, on a two-way port, from the registration-mark positions the cutter reports, then
 * sends the job settings. cut() walks the file, its layers and its paths, and writes HPGL pen-up
 * and pen-down commands through that transform. close() lifts the pen to the origin and closes the
 * port. open() must run before any cut call because it creates the transform the cut methods use,
 * and isPortOpen keeps the port from being closed twice.
 */
package onyx.cutters.ioline;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
import onyx.comm.IPort;
import onyx.core.cutfile.CutFileUtils;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.UnitConvert;

public class IolineCutterDriver extends AbstractCutterDriver {

	/**
	 * Set when an InterruptedException passes through open or any cut method.
	 */
	private boolean interrupted;

	/**
	 * True only between a successful port.open() and the next close, so cleanup() closes the port
	 * at most once.
	 */
	private boolean isPortOpen;

	private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;

	/**
	 * Maps cut-file coordinates to cutter coordinates; it stays null until open() runs, and
	 * cut(ICutPath) dereferences it.
	 */
	private AffineTransform xform;

	public IolineCutterDriver(IPort p, ICutterSetting installSettings) {
		super(p, installSettings);

		// Wraps the raw port so all I/O in this class goes through a BufferedPort.
		this.port = new BufferedPort(p);

		interrupted = false;
		isPortOpen = false;
	}

	@Override
	public void setRotation(ICutterDriver.Rotate rotation) {
		this.rotation = rotation;
	}

	@Override
	public void open(ICutFile file) throws IOException, CutterException, InterruptedException {
		// The cast assumes this driver's job setting is an IolineCutJobSetting; any other type
		// throws ClassCastException before the port opens.
		IolineCutJobSetting cutSettings = (IolineCutJobSetting) getJobSetting();

		try {
			xform = CutFileUtils.calculateRotateTransform(rotation, file);

			// pre-concatenated with registration mark transform
			ICutRegMark topleft = CutFileUtils.getTopLeftMark(file, rotation);
			ICutRegMark topright = CutFileUtils.getTopRightMark(file, rotation);
			ICutRegMark bottomleft = CutFileUtils.getBottomLeftMark(file, rotation);
			ICutRegMark bottomright = CutFileUtils.getBottomRightMark(file, rotation);

			port.open();
			isPortOpen = true;

			port.write(new ByteString("!DC@"));

			// send the distances between the registration marks in 0.001 inches
			int length = convertToIolineUnits(Double.valueOf(bottomleft.getY() - topleft.getY()).intValue());
			int width = convertToIolineUnits(Double.valueOf(topright.getX() - topleft.getX()).intValue());
			port.write(new ByteString("!RB" + length + "," + width + "@"));

			// are we able to communicate with cutter?
			if (port.isBiDirectional()) {
				// Reply to !RB: only the exact text RS4 followed by CR LF lets the job continue,
				// and anything else aborts it.
				String registrationMark = new ByteString(port.read()).toString();

				if (registrationMark.equals("RS4\r\n")) {
					port.write(new ByteString("!RO@"));
					String allSettings = new ByteString(port.read()).toString();
					// Drops the trailing CR LF so the last number parses.
					allSettings = allSettings.substring(0, allSettings.length() - 2);

					// parse the points reported by the cutter; the first pair is not used
					StringTokenizer tokenizer = new StringTokenizer(allSettings, ",");
					try {
						int minx = convertFromIolineUnits(Integer.valueOf(tokenizer.nextToken()));
						int maxy = convertFromIolineUnits(Integer.valueOf(tokenizer.nextToken()));
						int maxx = convertFromIolineUnits(Integer.valueOf(tokenizer.nextToken()));
						int miny = convertFromIolineUnits(Integer.valueOf(tokenizer.nextToken()));
						// Each reported pair is stored swapped, with its second value as x and its
						// first as y; this matches the y-then-x order used when coordinates are
						// written in cut().
						Point point1 = new Point(miny, maxx);

						maxx = convertFromIolineUnits(Integer.valueOf(tokenizer.nextToken()));
						miny = convertFromIolineUnits(Integer.valueOf(tokenizer.nextToken()));
						Point point2 = new Point(miny, maxx);

						maxx = convertFromIolineUnits(Integer.valueOf(tokenizer.nextToken()));
						miny = convertFromIolineUnits(Integer.valueOf(tokenizer.nextToken()));
						Point point3 = new Point(miny, maxx);

						// calculate affine transform
						xform.preConcatenate(threePoint(bottomright, topright, bottomleft, point2, point3, point1));

						// threePoint sets no translation, so the offset is derived here as point1
						// minus the point3-to-point2 vector, minus the top-left mark; for example,
						// point1 (10,20), point2 (50,60) and point3 (40,70) give a shift of
						// (10,-10) and d = (0,30).
						Point shift2 = new Point(point2.x - point3.x, point2.y - point3.y);
						int dx = point1.x - shift2.x;
						int dy = point1.y - shift2.y;
						// Pre-concatenating applies this translation after the rotation and the
						// three-point matrix.
						xform.preConcatenate(AffineTransform.getTranslateInstance(dx - topleft.x(), dy - topleft.y()));
					} catch (NumberFormatException nfe) {
						throw new CutterException("");
					}

				} else {
					// Tells the cutter to abort and closes the port before failing, so the later
					// cleanup does not close it again.
					port.write(new ByteString("!AB@"));
					port.close();
					isPortOpen = false;
					throw (new CutterException(IolineCutter.getString("registration_mark_error")));
				}
			}
			port.write(new ByteString("!SS100,100@"));

			Collection<IolineBoundedRangeSetting> iolineSettings = cutSettings.getSettings();
			Iterator<IolineBoundedRangeSetting> it = iolineSettings.iterator();
			if (iolineSettings.size() > 0) {
				// All job settings go in one command: each setting's bytes followed by a space,
				// wrapped in ! and @; nothing is sent when the list is empty.
				ByteString setting = new ByteString("!");
				while (it.hasNext()) {
					IolineBoundedRangeSetting intSetting = it.next();
					setting.add(intSetting.toByteString().add(" "));
				}
				setting.add("@");
				port.write(setting);
			}

		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}

	/**
	 * Takes the point of each of the three marks and delegates to the Point overload.
	 */
	public static AffineTransform threePoint(ICutRegMark mark1, ICutRegMark mark2, ICutRegMark mark3, Point source, Point source2, Point source3) {
		Point point1 = mark1.getPoint();
		Point point2 = mark2.getPoint();
		Point point3 = mark3.getPoint();

		return threePoint(point1, point2, point3, source, source2, source3);
	}

	/**
	 * Builds a linear map with no translation. Its x column is (source - source3) divided by the
	 * distance from point3 to point1, and its y column is (source - source2) divided by the
	 * distance from point2 to point1; the six-entry array is read as m00, m10, m01, m11, m02, m12.
	 * For example, point1 (0,0), point3 (100,0), source (110,5) and source3 (10,5) give an x
	 * column of (1,0).
	 */
	public static AffineTransform threePoint(Point point1, Point point2, Point point3, Point source, Point source2, Point source3) {
		double hypoteneuse1 = Point2D.distance(point3.x, point3.y, point1.x, point1.y);
		double hypoteneuse2 = Point2D.distance(point2.x, point2.y, point1.x, point1.y);

		Point xvector = new Point(source.x - source3.x, source.y - source3.y);
		Point yvector = new Point(source.x - source2.x, source.y - source2.y);

		// measured vectors scaled by the distances between the expected points
		double basis = xvector.x / hypoteneuse1;
		double basis2 = xvector.y / hypoteneuse1;

		double basis3 = yvector.x / hypoteneuse2;
		double basis4 = yvector.y / hypoteneuse2;

		double[] matrix = new double[6];

		matrix[0] = basis;
		matrix[1] = basis2;
		matrix[2] = basis3;
		matrix[3] = basis4;
		matrix[4] = 0;
		matrix[5] = 0;

		return new AffineTransform(matrix);
	}

	/**
	 * Only records the interrupt; it neither writes to nor closes the port.
	 */
	private void handleInterrupt() throws IOException, CutterException, InterruptedException {
		interrupted = true;
	}

	/**
	 * Cuts every layer in iteration order through cut(ICutLayer), which in turn cuts each path.
	 */
	@Override
	public void cut(ICutFile theFile) throws IOException, CutterException, InterruptedException {
		try {
			Collection<ICutLayer> layers = (Collection<ICutLayer>) (Collection) theFile.getLayers();
			Iterator<ICutLayer> it = layers.iterator();
			while (it.hasNext()) {
				cut(it.next());
			}
		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}

	@Override
	public void cut(ICutLayer cutLayer) throws IOException, CutterException, InterruptedException {
		try {
			Collection<ICutPath> paths = (Collection<ICutPath>) (Collection) cutLayer.getPaths();
			Iterator<ICutPath> it = paths.iterator();
			while (it.hasNext()) {
				cut(it.next());
			}
		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}

	@Override
	public void cut(ICutPath path) throws IOException, CutterException, InterruptedException {
		try {
			Point pt = new Point(0, 0);
			Point end;

			Collection<IPathSegment> pathSegments;
			// driverSupports in this class reports only JOBOPTIONS, so the flattened segments are
			// taken here.
			if (driverSupports(ICutterDriver.SupportedFeature.CURVES)) {
				pathSegments = (Collection<IPathSegment>) (Collection) path.getPathSegments();
			} else {
				pathSegments = (Collection<IPathSegment>) (Collection) path.getPathSegmentsFlattened();
			}

			Iterator<IPathSegment> it = pathSegments.iterator();
			while (it.hasNext()) {
				IPathSegment segment = it.next();
				// MOVE_TO becomes a pen-up move and LINE_TO a pen-down line; any other segment
				// type is skipped.
				if (segment.getSegmentType() == IPathSegment.Type.MOVE_TO) {
					end = segment.getEndPoint();
					// rotate and align to the registration marks
					xform.transform(end, pt);

					// transform() into a Point rounds to whole units; y is sent before x, and each
					// is converted to 1/1016-inch units and truncated.
					ByteString cmd = new ByteString("PU" + this.convertToHPGLUnits(pt.y) + "," + convertToHPGLUnits(pt.x) + ";");

					port.write(cmd);
				} else if (segment.getSegmentType() == IPathSegment.Type.LINE_TO) {
					end = segment.getEndPoint();
					// rotate and align to the registration marks
					xform.transform(end, pt);

					ByteString cmd = new ByteString("");
					cmd.add("PD" + this.convertToHPGLUnits(pt.y) + "," + convertToHPGLUnits(pt.x) + ";");

					port.write(cmd);
				}
			}
		} catch (Exception e) { // it is either InterruptedException or
								// IOException or CutterException
			if (e instanceof InterruptedException) {
				// Rethrows each checked type unchanged, recording interrupts first.
				handleInterrupt();
				throw (InterruptedException) e;
			} else if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw (CutterException) e;
			}
		}

	}

	@Override
	public void close() throws IOException, CutterException, InterruptedException {
		try {
			// Lifts the pen to the origin before closing; if this write fails, the port is still
			// closed and the error is rethrown.
			port.write(new ByteString("PU0,0"));
			cleanup();
		} catch (IOException e) {
			cleanup();
			throw e;
		}
	}

	private void cleanup() throws IOException {
		// Guarded by isPortOpen so a port already closed on the registration-mark error path is
		// not closed again.
		if (port != null && isPortOpen == true) {
			port.close();
			isPortOpen = false;
		}
	}

	/**
	 * This driver offers no configuration UI, and createProxy returns an empty panel for any
	 * request.
	 */
	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public boolean driverSupports(ICutterDriver.SupportedFeature feature) {
		if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) {
			return true;
		}
		return false;
	}

	public JComponent createProxy(UIProperty attr, UIType requestType) {
		return new JPanel();
	}

	// convert mm to 0.001 inches
	private int convertToIolineUnits(int mm) {
		// For example, 200 mm is about 7.874 inches and comes back as 7874, with the fraction
		// truncated.
		return Double.valueOf(UnitConvert.mm2inches((double) mm) * 1000.0).intValue();
	}

	// convert 0.001 inches to mm
	private int convertFromIolineUnits(int iolineUnits) {
		// For example, 1000 is 1 inch, or 25.4 mm, and comes back as 25.
		return Double.valueOf(UnitConvert.inches2mm(((double) iolineUnits / 1000.0))).intValue();
	}

	// convert mm to HPGL units, which is 1/1016 inch
	private int convertToHPGLUnits(int mm) {
		// The result is truncated toward zero after scaling.
		return Double.valueOf(UnitConvert.mm2inches((double) mm) * 1016).intValue();
	}
}
