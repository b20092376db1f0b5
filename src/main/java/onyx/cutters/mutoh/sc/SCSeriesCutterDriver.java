/*
 * Sends a cut file to the cutter as MHGL2 commands over a buffered port. open starts the port and
 * the language and sets the point transform. The cut overloads walk the file, then its layers,
 * then its paths, and they use the transform and language state that open prepared. close ends the
 * job and closes the port. When any of these steps is interrupted, the interrupted flag is set and
 * the exception is rethrown.
 */
package onyx.cutters.mutoh.sc;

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
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.mhgl2.MHGL2;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class SCSeriesCutterDriver extends AbstractCutterDriver {
	/**
	 * Starts as the identity transform; open replaces it with a translation, so any point sent
	 * before open goes out without that translation.
	 */
	private AffineTransform pointTransformer;
	private MHGL2 language = new MHGL2();
	private boolean interrupted = false;
	/**
	 * Set only after port.open succeeds, so cleanup closes the port just once and skips it if
	 * opening failed.
	 */
	private boolean isPortOpen = false;
	
	private SCSeriesCutterDriver() {
		// The base class gets no port; the public constructor assigns the buffered port right
		// after this runs.
		super(null);
		
		pointTransformer = new AffineTransform();
	}
	
	public SCSeriesCutterDriver(IPort p) {
		this();
		port = new BufferedPort(p);
	}
	
	public boolean hasUI() {
		return false;
	}

	public boolean driverSupports(SupportedFeature feat) {
		// Job options are the only feature reported, so cut(ICutPath) always takes the flattened
		// segments and never the curve branch.
		if (feat.equals(SupportedFeature.JOBOPTIONS)) return true;
		return false;
	}

	public void setRotation(Rotate degrees) {
		//Do nothing
	}

	public void open(ICutFile f) throws IOException, CutterException, InterruptedException {
		SCSeriesCutJobSetting jobSetting = (SCSeriesCutJobSetting)getJobSetting();
		try {
			port.open();
			isPortOpen = true;
			language.init(port);
			
			ICutRegMark rm = CutFileUtils.getTopLeftMark(f);
			// Moves the file's top-left registration mark to the origin: a mark at (120, 80) sends
			// the point (500, 300) as (380, 220).
			pointTransformer = AffineTransform.getTranslateInstance(-rm.x(), -rm.y());

			// With no job setting, no acceleration, force or speed commands are sent and nothing
			// is flushed here.
			if (jobSetting != null) {
				language.sendAccelerationSetting(jobSetting.acceleration);
				language.sendForceSetting(jobSetting.force);
				language.sendSpeedSetting(jobSetting.speed);
				language.flush();
			}
			
		} catch (InterruptedException e) {
			this.interrupted = true;
			throw e;
		}
	}

	public void cut(ICutFile f) throws IOException, CutterException, InterruptedException {
		try {
			for(ICutLayer l : f.getLayers()) {
				cut(l);
			}
		} catch (InterruptedException e) {
			this.interrupted = true;
			throw e;
		}
	}

	public void cut(ICutLayer l) throws IOException, CutterException, InterruptedException {
		try {
			for(ICutPath p : l.getPaths()) {
				cut(p);
			}
		} catch (InterruptedException e) {
			this.interrupted = true;
			throw e;
		}
	}

	public void cut(ICutPath p) throws IOException, CutterException, InterruptedException {
		try {
			Point nextPoint = new Point();
			Collection<IPathSegment> pathSegments;
			
			if (this.driverSupports(SupportedFeature.CURVES)) {
				pathSegments = p.getPathSegments();
			} else {
				pathSegments = p.getPathSegmentsFlattened();
			}
		
			// Only move and line segments produce commands; any other segment type is skipped.
			// nextPoint is reused for every segment.
			for(IPathSegment ps : pathSegments) {
				if (ps.getSegmentType() == IPathSegment.Type.MOVE_TO) {
					pointTransformer.transform(ps.getEndPoint(), nextPoint);
					language.moveTo(nextPoint, false);
				} else if (ps.getSegmentType() == IPathSegment.Type.LINE_TO) {
					pointTransformer.transform(ps.getEndPoint(), nextPoint);				
					language.cutTo(nextPoint, false);					
				}
			}
		} catch (Exception e) {
			// Turns the caught exception back into one of the declared types; only an interruption
			// sets the flag.
			if (e instanceof InterruptedException) {
				this.interrupted = true;
				throw (InterruptedException)e;
			} else if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw (CutterException)e;
			}
		}
	}

	public void close() throws IOException, CutterException, InterruptedException {
		try {
			language.endJob();
			language.flush();
		} finally {
			// Runs even when ending the job throws, so an opened port is closed either way.
			cleanup();
		}
	}
	
	private void cleanup() throws IOException {
		if (port != null && isPortOpen) {
			port.close();
			isPortOpen = false;
		}
	}
	
	public JComponent createProxy(UIProperty type, UIType mode) {
		return new JPanel();
	}
}
