/*
 * Drives the Comagrav cutter by writing a whole job inside open. open names the output file for
 * folder ports, opens the port, then walks layers, paths and segments and emits either G-code or
 * HPGL/2 text, chosen by the job setting's output format. Points pass through a rotation transform
 * built from the rotation set beforehand. The distance between the top registration marks gives
 * the page width used to mirror G-code X values. Layer settings are matched by name and supply the
 * tool number, and close releases the port only if open got as far as opening it.
 */
package onyx.cutters.comagrav;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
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
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class ComagravCutterDriver extends AbstractCutterDriver {

	private IPort port;
	Collection<ICutJobSetting> jobSettingsList;
	Collection<ICutLayerSetting> layerSettingsList;
	private AffineTransform pointTransformer;
	private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;
	/**
	 * True only from a successful port.open until cleanup, so close never calls close on a port
	 * that was not opened.
	 */
	private boolean isPortOpen = false;

	public ComagravCutterDriver() {

	}

	public ComagravCutterDriver(IPort port, Collection<ICutJobSetting> jobSettingsList, Collection<ICutLayerSetting> layerSettingsList) {
		this();
		this.port = port;
		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
	}

	/**
	 * Must be set before open, which reads it once to build the point transform and to pick the
	 * top-left and top-right marks.
	 */
	public void setRotation(ICutterDriver.Rotate rotation) {
		this.rotation = rotation;
	}

	public void open(ICutFile file) throws IOException, CutterException, InterruptedException {
		ComagravCutLayerSetting layerSetting = (ComagravCutLayerSetting) this.getLayerSetting();
		ComagravCutJobSetting jobSetting = (ComagravCutJobSetting) getJobSetting();
		// G-code is the default when there is no job setting.
		OutputFormat format = OutputFormat.GCODE;
		if (jobSetting != null && jobSetting instanceof ComagravCutJobSetting) {
			format = jobSetting.getOutputFormat();
		}
		boolean penUp = true;
		double depth = 0;
		// Folder output gets a name built from the job and file names with everything from
		// ".Printing" and ".xml" cut off, e.g. job "Job1.Printing" and file "plate.xml" give
		// "Job1_plate.cnc"; with NUL the name ends in a bare dot.
		if (port.type() == PortType.Folder) {
			String fileName = file.getFileName();
			String jobName = file.getJobName();

			if (fileName.contains(".xml")) {
				fileName = fileName.substring(0, fileName.indexOf(".xml"));
			}

			if (jobName.contains(".Printing")) {
				jobName = jobName.substring(0, jobName.indexOf(".Printing"));
			}

			((FolderPort) port).setFile(jobName + "_" + fileName + "." + format.getExtension());
		}

		try {
			// Tool depth is given in inches, output in millimetres
			if (jobSetting != null) {
				// Example: a toolDepth of 0.5 becomes 12.7, written later as "G0 Z-12.7".
				depth = jobSetting.toolDepth * 25.4;
			}

			port.open();
			// Set only after open returns, so a failing open leaves the flag false and cleanup
			// skips the close.
			this.isPortOpen = true;

			// Transform to rotate page
			AffineTransform pointTransformer = CutFileUtils.calculateRotateTransform(this.rotation, file);
			ICutRegMark topMark = CutFileUtils.getTopLeftMark(file, this.rotation);
			ICutRegMark topMark2 = CutFileUtils.getTopRightMark(file, this.rotation);
			// Width between the two top marks; G-code X is written as pageSize minus the point's x
			// to mirror the page.
			int pageSize = topMark2.x() - topMark.x();
			switch (format) {
				case GCODE:
					// Initialization
					port.write(new ByteString("%\n"));
					port.write(new ByteString("G90"));
					port.write(new ByteString(" G17"));
					port.write(new ByteString(" G40\n"));

					// Write layerdata
					for (ICutLayer layer : file.getLayers()) {
						String layerName = layer.getCutLayerSettingName();
						// A layer without a setting name falls back to the current layerSetting's
						// name, which after the first layer is whatever the previous layer
						// resolved to.
						if (layerName == null) {
							layerName = layerSetting.getName();
						}

						// Look for the specific layersetting
						for (ICutterSetting setting : layerSettingsList) {
							if (layerName.equalsIgnoreCase(setting.getName())) {
								layerSetting = (ComagravCutLayerSetting) setting;
							}
						}

						// Tool indices are zero-based in the setting, so toolSelected 0 is written
						// as T1.
						port.write(new ByteString(" M6 T" + (layerSetting.toolSelected + 1)
								+ "\n"));

						// Write data in layer
						for (ICutPath path : layer.getPaths()) {
							Iterable<? extends IPathSegment> segments;
							// This class reports CURVES as unsupported, so flattened segments are
							// used here and only move and line segments reach the switch.
							if (driverSupports(ICutterDriver.SupportedFeature.CURVES)) {
								segments = path.getPathSegments();
							} else {
								segments = path.getPathSegmentsFlattened();
							}

							for (IPathSegment b : segments) {
								ByteString builder = new ByteString("");

								Point p = CutFileUtils.transformPoint(pointTransformer, b.getEndPoint());

								switch (b.getSegmentType()) {

									case MOVE_TO:
										builder.add("G0 Z6\n");
										// Example: pageSize 5000 and a point at (1250, 800) give
										// "X37.50 Y8.00".
										builder.add("X"
												+ String.format("%.2f", (pageSize - p.x) / 100.0)
												+ " Y"
												+ String.format("%.2f", p.y / 100.0)
												+ "\n");
										port.write(builder);
										// penUp is shared across paths and layers, so only the
										// first line after a move plunges the tool.
										penUp = true;
										break;

									case LINE_TO:
										if (penUp) {
											// Lowers the tool to the job depth before the first
											// cut of a stroke.
											builder.add("G0 Z-" + depth + "\n");
											penUp = false;
										}
										builder.add("G1 X"
												+ String.format("%.2f", (pageSize - p.x) / 100.0)
												+ " Y"
												+ String.format("%.2f", p.y / 100.0)
												+ "\n");
										port.write(builder);
										break;
									default:
										break;
								}
							}
						}
					}

					// Closing sequence: raise the tool, return to the origin, then end the
					// program.
					port.write(new ByteString("G0 Z6\n"));
					port.write(new ByteString("G0 X0 Y0\n"));
					port.write(new ByteString("M30\n"));
					port.write(new ByteString("M2\n"));
					port.write(new ByteString("%\n"));

					break;

				case HPGL:
					port.write(HPGL2CommandBuilder.Initialize());

					// Set the registration marks
					int registrationMarks = 0;
					Point m = new Point();
					for (ICutRegMark mark : file.getRegistrationMarks()) {
						pointTransformer.transform(mark.getPoint(), m);
						port.write(SetMark(registrationMarks++, convertToUnits(m.x), convertToUnits(m.y)));
					}

					// Create the plan from the layers
					for (ICutLayer layer : file.getLayers()) {
						String layerName = layer.getCutLayerSettingName();
						if (layerName == null) {
							layerName = layerSetting.getName();
						}

						// Look for the specific layersetting
						for (ICutterSetting setting : layerSettingsList) {
							if (layerName.equalsIgnoreCase(setting.getName())) {
								layerSetting = (ComagravCutLayerSetting) setting;
							}
						}

						// Select the pen/tool
						port.write(HPGL2CommandBuilder
								.SelectPen(layerSetting.toolSelected + 1).add(
										HPGL2CommandBuilder.Terminator));

						// Reset for each layer, so a curve that opens a layer's first path is
						// preceded by a pen-down.
						boolean pen_moveto = true;
						for (ICutPath path : layer.getPaths()) {
							for (IPathSegment s : path.getPathSegments()) {
								ByteString builder = new ByteString(256);
								Point p = new Point();
								if (s instanceof MoveToSegment) {
									pointTransformer.transform(s.getEndPoint(), p);
									builder.add(HPGL2CommandBuilder.PenUp(convertToUnits(p.x), convertToUnits(p.y)));
									pen_moveto = true;
								} else if (s instanceof LineToSegment) {
									pointTransformer.transform(s.getEndPoint(), p);
									builder.add(HPGL2CommandBuilder.PenDown(convertToUnits(p.x), convertToUnits(p.y)));
									pen_moveto = false;
								} else if (s instanceof CubicToSegment) {
									Point sp, cp1, cp2, ep;

									sp = s.getStartPoint();
									cp1 = s.getFirstControlPoint();
									cp2 = s.getSecondControlPoint();
									ep = s.getEndPoint();

									pointTransformer.transform(sp, sp);
									pointTransformer.transform(cp1, cp1);
									pointTransformer.transform(cp2, cp2);
									pointTransformer.transform(ep, ep);

									// A curve directly after a move needs the pen lowered first,
									// since BZ itself does not lower it.
									if (pen_moveto) {
										builder.add(HPGL2CommandBuilder.PenDown()).add(";");
										pen_moveto = false;
									}
									builder.add(BezierCurve(convertToUnits(cp1), convertToUnits(cp2), convertToUnits(ep), true));
								}

								// Every segment ends with a terminator, so a segment of any other
								// type writes only the terminator.
								builder.add(HPGL2CommandBuilder.Terminator);
								port.write(builder.getBytes());
								builder.clear();
							}
						}
					}
					// Lifts the pen and returns to the origin after the last layer.
					port.write(HPGL2CommandBuilder.PenUp().add(HPGL2CommandBuilder.Terminator));
					port.write(HPGL2CommandBuilder.PlotAbsolute(0, 0).add(HPGL2CommandBuilder.Terminator));
					break;

				// Writes nothing, though the port has already been opened and, for folders, the
				// file named.
				case NUL:
					break;
			}

		} catch (InterruptedException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}

	@Override
	public void cut(ICutFile file) throws IOException, CutterException, InterruptedException {
		// The cut overloads descend from file to layers to paths, stopping at the first
		// InterruptedException.
		for (ICutLayer layer : file.getLayers()) {
			try {
				cut(layer);
			} catch (InterruptedException e) {
				throw e;
			}
		}
	}

	@Override
	public void cut(ICutLayer layer) throws IOException, CutterException, InterruptedException {
		for (ICutPath path : layer.getPaths()) {
			try {
				cut(path);
			} catch (InterruptedException e) {
				throw e;
			}
		}
	}

	@Override
	public void cut(ICutPath path) throws IOException, CutterException, InterruptedException {

	}

	@Override
	public void close() throws IOException, CutterException, InterruptedException {
		cleanup();
	}

	/**
	 * Safe to call repeatedly: the flag is cleared after closing, so a second call does nothing.
	 */
	private void cleanup() throws IOException {
		if (port != null && isPortOpen) {
			port.close();
			isPortOpen = false;
		}
	}

	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public boolean driverSupports(ICutterDriver.SupportedFeature feature) {
		if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) {
			return true;
		}
		if (feature == ICutterDriver.SupportedFeature.MULTILAYERSETTINGS) {
			return true;
		}
		if (feature.equals(ICutterDriver.SupportedFeature.LAYEROPTIONS)) {
			return true;
		}
		return false;
	}

	/**
	 * Scales a coordinate by 10 for HPGL output, e.g. 250 becomes 2500.
	 */
	protected static int convertToUnits(int value) {
		return value * 10;
	}

	protected static Point convertToUnits(Point p) {
		return new Point(convertToUnits(p.x), convertToUnits(p.y));
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}

	/**
	 *  All needed encoding methods
	 */

	public static ByteString SetMark(int index, int x, int y) {
		// Produces "MK", the decimal index, a comma, the point entry and a terminator.
		return new ByteString("MK").add(Integer.valueOf(index).toString())
				.add(",").add(HPGL2CommandBuilder.PointEntry(x, y, true))
				.add(HPGL2CommandBuilder.Terminator);

	}

	/**
	 * Same as the indexed form but without the index and comma.
	 */
	public static ByteString SetMark(int x, int y) {
		return new ByteString("MK").add(HPGL2CommandBuilder.PointEntry(x, y,
				true)).add(HPGL2CommandBuilder.Terminator);

	}

	/**
	 * Emits "BZ" followed by four point entries, the first flagged true and the rest false; no
	 * terminator is added, so callers append one.
	 */
	public static ByteString BezierCurve(Point pt, Point cp1, Point cp2,
									  Point ep, boolean relativeValues) {
		return new ByteString("BZ").add(
				HPGL2CommandBuilder.PointEntry(pt, true)).add(
						HPGL2CommandBuilder.PointEntry(cp1, false)).add(
						HPGL2CommandBuilder.PointEntry(cp2, false)).add(
						HPGL2CommandBuilder.PointEntry(ep, false));
	}

	/**
	 * Three-point form used by open with the two control points and the end point, already scaled
	 * by convertToUnits.
	 */
	public static ByteString BezierCurve(Point pt, Point cp1, Point ep, boolean relativeValues) {
		return new ByteString("BZ").add(
				HPGL2CommandBuilder.PointEntry(pt, true)).add(
						HPGL2CommandBuilder.PointEntry(cp1, false)).add(
						HPGL2CommandBuilder.PointEntry(ep, false));
	}
}
