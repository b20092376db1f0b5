/*
 * Turns a whole cut file into a ZCC file on the port, all inside open(); the cut methods and close
 * do nothing, and the roll server is reported as unavailable. open rotates the file according to
 * the job's rotate180 flag and shifts it by the registration marks. When the job asks for trim
 * labels, it adds extra outline paths to trimmable layers to make up the difference between the
 * top and bottom trim allowances. It then fills an empty barcode, names the output for folder
 * ports, and opens the port, writes and closes it.
 */
package onyx.cutters.icut;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutPath;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutfile.RollJobInfo;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.basic.BasicCutterDriver;
import onyx.cutters.languages.zcc.CutFileZCCUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class ZCCCutterDriver extends BasicCutterDriver {
	public ZCCCutterDriver(IPort port, Collection<ICutterSetting> settings,
			boolean autoCutEnabled) {
		super(port, settings, autoCutEnabled);
	}

	/**
	 * No roll server: enabling and disabling report false, and reading returns null.
	 */
	public boolean enableRollServer() {
		return false;
	}

	public RollJobInfo readRollServer() {
		return null;
	}

	public boolean disableRollServer() {
		return false;
	}

	/**
	 * The three cut methods do nothing; all output is written by open.
	 */
	@Override
	public void cut(ICutPath vector) throws IOException, CutterException,
			InterruptedException {

	}

	@Override
	public void cut(ICutLayer layer) throws IOException, CutterException,
			InterruptedException {

	}

	@Override
	public void cut(ICutFile file) throws IOException, CutterException,
			InterruptedException {

	}

	/**
	 * The job setting must be a ZCCCutJobSetting; for any other type the cast throws
	 * ClassCastException.
	 */
	@Override
	public void open(ICutFile file) throws IOException, CutterException,
			InterruptedException {
		getCutterSetting();
		ZCCCutJobSetting job = (ZCCCutJobSetting) getJobSetting();

		LinkedList<Rectangle> rectList = new LinkedList<Rectangle>();
		AffineTransform rotate = new AffineTransform();
		AffineTransform translate = new AffineTransform();
		// rotate180 true gives an angle of 0, leaving the geometry as it is; false turns it half a
		// turn (π) about the origin.
		if (job.rotate180)
			rotate.rotate(0);
		else
			rotate.rotate(Math.PI);

		ICutFile rotated = file.createTransformedCutFile(rotate);

		ICutRegMark topLeftMark = CutFileUtils.getTopLeftMark(rotated);
		ICutRegMark topRightMark = CutFileUtils.getTopRightMark(rotated);

		// create cutfile
		translate.translate(-topLeftMark.x(), -topRightMark.y());
		// Shifts the rotated file by minus the top-left mark's x and minus the top-right mark's y,
		// putting those coordinates at 0.
		ICutFile acutfile = rotated.createTransformedCutFile(translate);
		// The written file takes the input's names, application name, and height and width in
		// millimetres.
		acutfile.setMediaName(file.getMediaName());
		acutfile.setJobName(file.getJobName());
		acutfile.setFileName(file.getFileName());
		acutfile.setApplicationName(file.getApplicationName());
		acutfile.setHeight_mm(file.getHeight_mm());
		acutfile.setWidth_mm(file.getWidth_mm());
		// Marks are read again from the shifted file so the trim arithmetic below works in the
		// output's coordinates.
		topLeftMark = CutFileUtils.getTopLeftMark(acutfile);
		ICutRegMark bottomRightMark = CutFileUtils.getBottomRightMark(acutfile);
		Point start;
		Point startc = new Point(), endc = new Point();
		// tok counts segments from 1 to 6 and is not reset between paths or layers, so each label
		// outline is taken to be exactly six segments in a row; segment 2 gives the outline's
		// start and segment 4 its bottom edge.
		int tok = 0;
		boolean isTrimable;
		// These carry over between trimmable layers: a layer's first label resets startOfTrim, and
		// endOfTrim only ever grows.
		double startOfTrim = 0, endOfTrim = 0, trimLength = 0;
		for (ICutLayer layer : acutfile.getLayers()) {
			String layerName = layer.getName();
			isTrimable = false;
			// A layer is trimmed only if it is named exactly CLayer or its name contains one of
			// the two strings below.
			if (layerName.equals("CLayer"))
				isTrimable = true;
			else if (layerName.contains("WEED_BORDER_LAYER_NAME"))
				isTrimable = true;
			else if (layerName.contains("TileOutline"))
				isTrimable = true;

			if (!isTrimable || !job.trimLabel)
				continue;

			// collect the trim label rectangles
			rectList.clear();
			startc = new Point();
			endc = new Point();
			start = new Point();
			for (ICutPath acutpath : layer.getPaths()) {
				for (IPathSegment seg1 : acutpath.getPathSegments()) {
					tok++;
					if (tok > 6)
						tok = 1;
					switch (tok) {
					case 2:
						start = seg1.getStartPoint();
						// The first label of a layer sets startOfTrim from segment 2's end y;
						// later labels keep the smallest y.
						if (rectList.size() == 0) {
							// length of the trim allowance
							startOfTrim = seg1.getEndPoint().getY();
						} else if (seg1.getEndPoint().getY() < startOfTrim) {
							startOfTrim = seg1.getEndPoint().getY();
						}
						break;
					case 4:
						startc = seg1.getStartPoint(); // Bottom Right Corner of the Rect
						endc = seg1.getEndPoint(); // Bottom Left Corner of the Rect
						// endOfTrim keeps the largest segment-4 end y. The rectangle spans from
						// segment 2's start to segment 4's start: start (10,20) and startc (60,50)
						// give a rectangle at (10,20) that is 50 wide and 30 high.
						if (seg1.getEndPoint().getY() > endOfTrim) {
							// length of the trim allowance
							endOfTrim = seg1.getEndPoint().getY();
						}
						// Create the Rectangle to over sketch in the Plotter instructions
						rectList.add(new Rectangle(start.x, start.y,
								startc.x - start.x, startc.y - start.y));
					// Case 4 falls into this empty default, which has no effect; other segment
					// positions are skipped.
					default:

					}
				}
				// end of inner for loop
			}
			// Find the trim length from the top left and bottom right reg mark positions
			trimLength = (bottomRightMark.getY() - endOfTrim) - (startOfTrim - topLeftMark.getY());

			// Extend each rectangle only when the top and bottom trim allowances
			// differ by more than 10
			if (Math.abs(trimLength) > 10) {
				// Example: top-left mark y 0, startOfTrim 20, endOfTrim 500 and bottom-right mark
				// y 540 give (540−500)−(20−0) = 20, which passes the test. Each label then gets an
				// open three-line path from its bottom-right corner, moved along y by trimLength,
				// across to the bottom-left corner's x, and back; a negative trimLength moves it
				// the other way.
				for (Rectangle rect : rectList) {
					GeneralPath recPath = new GeneralPath();
					startc.setLocation(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight());
					endc.setLocation(rect.getX(), rect.getY() + rect.getHeight());
					recPath.moveTo(startc.getX(), startc.getY());
					recPath.lineTo(startc.getX(), startc.getY() + trimLength);
					recPath.lineTo(endc.getX(), endc.getY() + trimLength);
					recPath.lineTo(endc.getX(), endc.getY());
					ICutPath aCutPath = CutPath.createPath(recPath);
					// The path goes into the shifted file's layer, which is the one written out.
					layer.addPath(aCutPath);
				}
			}
		}// end of the for
		// Only an empty barcode is replaced, with a unique ID built from the job name; a null
		// barcode is left as it is. The ID is set on the input file, not the shifted copy.
		if ("".equals(file.getBarcode())) {
			file.setBarcode(FileNameCreator.getUniqueID(new File(file.getJobName())));
		}

		// Create the file name
		if (port.type() == PortType.Folder) {
			// For a folder port the output is named job name, underscore, file name, then .zcc;
			// for example, job Poster with file sheet1 gives Poster_sheet1.zcc.
			String fileName = file.getFileName();
			String theFileName = file.getJobName() + "_" + fileName + ".zcc";
			((FolderPort) port).setFile(theFileName);
		}
		// open itself opens the port, writes the shifted file with the job's mode, the default cut
		// method and two fixed 1.0 arguments, then closes it.
		port.open();
		CutFileZCCUtils.writeZCC(acutfile, port, job.mode, job.defaultCutMethod, 1.0, 1.0);
		port.close();
	}

	@Override
	public void close() throws IOException, CutterException,
			InterruptedException {

	}

	@Override
	public boolean hasUI() {
		return false;
	}

	/**
	 * Reports curves, job options and device options as supported; every other feature returns
	 * false.
	 */
	@Override
	public boolean driverSupports(SupportedFeature feature) {

		if (feature.equals(SupportedFeature.CURVES)) {
			return true;
		} else if (feature.equals(SupportedFeature.JOBOPTIONS)) {
			return true;
		} else if (feature.equals(SupportedFeature.DEVICEOPTIONS)) {
			return true;
		}

		return false;
	}

	/**
	 * Ignores prop and type and returns a new empty panel, in line with hasUI returning false.
	 */
	@Override
	public JComponent createProxy(UIProperty prop, UIType type) {
		return new JPanel();
	}

	/**
	 * Does nothing; rotation comes from the job's rotate180 flag in open.
	 */
	@Override
	public void setRotation(ICutterDriver.Rotate rotate) {
	}
}
