/*
 * Streams a cut file to the cutter as relative move and line commands. The constructor wraps the
 * given port in a BufferedPort, and all writes go through it. open must run first. It opens the
 * port, writes the job setting's init sequence, and sets a translation so that coordinates are
 * measured from the top-left registration mark. Cutting a file walks its layers, and cutting a
 * layer walks its paths. Each path turns into commands that carry the offset from lastPoint, which
 * persists across paths. close writes the end sequence and closes the port.
 */
package onyx.cutters.generic;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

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

public class GenericCutterDriver extends AbstractCutterDriver {

	/**
	 * Identity until open replaces it with a translation by minus the top-left mark's position.
	 */
	private AffineTransform pointTransformer;
	/**
	 * The last point sent, in translated coordinates, starting at the origin. It is shared across
	 * all cut calls, so each command's offset continues from the previous path.
	 */
	private Point lastPoint;
	/**
	 * Set when an InterruptedException passes through any cut method before it is rethrown.
	 */
	private boolean interrupted;
	private boolean isPortOpen;

	public GenericCutterDriver(IPort port, ICutterSetting setting) {
		super(port, setting);
		this.port = new BufferedPort(port);
		pointTransformer = new AffineTransform();
		lastPoint = new Point(0, 0);
		interrupted = false; 
		isPortOpen = false;
	}

	@Override
	public void open(ICutFile cutfile) throws IOException, CutterException,
			InterruptedException {
		port.open();
		isPortOpen = true;
		GenericCutJobSetting setting = (GenericCutJobSetting) getJobSetting();
		port.write(setting.getInit().getBytes());
		// coordinates are sent relative to the top left registration mark
		ICutRegMark topLeftMark = CutFileUtils.getTopLeftMark(cutfile);
		pointTransformer = AffineTransform.getTranslateInstance(-topLeftMark
				.x(), -topLeftMark.y());
	}

	public void cut(ICutFile cutfile) throws IOException, CutterException,
			InterruptedException {
		try {
			for (ICutLayer layer : cutfile.getLayers()) {
				cut(layer);
			}
		} catch (InterruptedException e) {
			interrupted = true;
			throw e;
		}
	}

	public void cut(ICutLayer layer) throws IOException, CutterException,
			InterruptedException {
		try {
			for (ICutPath path : layer.getPaths()) {
				cut(path);
			}
		} catch (InterruptedException e) {
			interrupted = true;
			throw e;
		}
	}

	public void cut(ICutPath path) throws IOException, CutterException,
			InterruptedException {
		GenericCutJobSetting setting = (GenericCutJobSetting) getJobSetting();

		try {
			Collection<IPathSegment> segments;
			// driverSupports reports only JOBOPTIONS, so CURVES is false here and the flattened
			// segments are always sent.
			if (driverSupports(ICutterDriver.SupportedFeature.CURVES)) {
				segments = path.getPathSegments();
			} else {
				segments = path.getPathSegmentsFlattened();
			}

			Point t = new Point();

			// each command carries the offset from the previous point
			for (IPathSegment segment : segments) {
				// Segment types other than MOVE_TO and LINE_TO are skipped without sending
				// anything.
				if (segment.getSegmentType() == IPathSegment.Type.MOVE_TO) {
					Point temp = segment.getEndPoint();
					pointTransformer.transform(temp, t);
					// Example: with the top-left mark at (1000,1000) and lastPoint at (0,0), an
					// end point of (3000,1500) becomes t = (2000,500) and sends moveTo(2000,500).
					// A following line to (3500,1500) becomes t = (2500,500) and sends
					// lineTo(500,0).
					ByteString moveTo = setting.getMoveTo(t.x - lastPoint.x,
							t.y - lastPoint.y);
					port.write(moveTo.getBytes());
					lastPoint = new Point(t.x, t.y);
				} else if (segment.getSegmentType() == IPathSegment.Type.LINE_TO) {
					Point temp = segment.getEndPoint();
					pointTransformer.transform(temp, t);
					ByteString lineTo = setting.getLineTo(t.x - lastPoint.x,
							t.y - lastPoint.y);
					port.write(lineTo.getBytes());
					lastPoint = new Point(t.x, t.y);
				}
			}
		} catch (Exception e) {
			// An interrupt is recorded and rethrown, and an IOException is rethrown unchanged. Any
			// other exception is cast to CutterException.
			if (e instanceof InterruptedException) {
				this.interrupted = true;
				throw (InterruptedException) e;
			} else if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw (CutterException) e;

		}
	}

	public void close() throws IOException, CutterException,
			InterruptedException {

		GenericCutJobSetting setting = (GenericCutJobSetting) getJobSetting();
		try {
			port.write(setting.getEnd().getBytes());
			// cleanup runs whether or not the end write succeeds, so the port is closed in both
			// cases. A write failure is then rethrown.
			cleanup();
		} catch (IOException e) {
			cleanup();
			throw e;
		}
	}

	private void cleanup() throws IOException {
		// isPortOpen guards against closing a port that open never reached.
		if (port == null)
			return;

		if (isPortOpen) {
			port.close();
			isPortOpen = false;
		}
	}

	public boolean hasUI() {
		return false;
	}

	public JComponent createProxy(UIProperty prop, UIType type) {
		return new JPanel();
	}

	public boolean driverSupports(ICutterDriver.SupportedFeature feature) {
		if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setRotation(ICutterDriver.Rotate rotate) {
		// rotation is ignored by this driver
	}

}
