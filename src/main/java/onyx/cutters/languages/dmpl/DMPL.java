package onyx.cutters.languages.dmpl;

import java.awt.Point;
import java.io.IOException;
import java.util.Collection;

import onyx.comm.IPort;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ByteString;

/**
 * Writes DMPL to a cutter port. Settings, marks and flex values go through the cutter's command
 * interpreter ("SET NAME=value." commands); the paths go as DMPL cut data. Coordinates are given in
 * 0.01 mm and sent in DMPL's 0.025 mm units.
 */
@LanguageResourceKey("cutters/languages/dmpl")
public class DMPL {

	private static final char ESC = 27;

	/** Plotter units (0.025 mm) per 0.01 mm. */
	private static final double UNIT_SCALE = 0.4;

	/** The number of straight steps a Bezier curve is cut in. */
	private static final int CURVE_STEPS = 16;

	private IPort port;

	/** The last point moved or cut to, where a curve starts. */
	private final Point current = new Point(0, 0);

	public DMPL() {
	}

	public void setPort(IPort port) {
		this.port = port;
	}

	public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(DMPL.class, key);
	}

	private void write(String command) throws IOException {
		port.write(new ByteString(command));
	}

	// Command interpreter

	public void startCommandInterpreter() throws IOException {
		write(ESC + ";@:\r\n");
	}

	public void stopCommandInterpreter() throws IOException {
		write("END.\r\n");
	}

	/**
	 * Sends each setting as its SET command.
	 */
	public void loadSettings(Collection<DMPLSetting> settings) throws IOException {
		for (DMPLSetting setting : settings) {
			port.write(setting.toByteString());
		}
	}

	/**
	 * Sets up the registration mark detection.
	 * @param mode the mark mode (OPOS, XY_ADJUST, ...)
	 * @param markWidth the mark width in 0.01 mm
	 * @param markHeight the mark height in 0.01 mm
	 * @param xDistance the distance between the marks along x in 0.01 mm
	 * @param yDistance the distance between the marks along y in 0.01 mm
	 * @param marks the number of marks along one side
	 */
	public void setRegistrationMarks(String mode, int markWidth, int markHeight, double xDistance, double yDistance, int marks) throws IOException {
		write("SET OPOS_MODE=" + mode + ".");
		write("SET MARKER_X_SIZE=" + markWidth + ".");
		write("SET MARKER_Y_SIZE=" + markHeight + ".");
		write("SET MARKER_X_DIS=" + Math.round(xDistance) + ".");
		write("SET MARKER_Y_DIS=" + Math.round(yDistance) + ".");
		write("SET MARKER_X_N=" + marks + ".");
	}

	/**
	 * Makes the cutter look for the registration marks set up before.
	 */
	public void loadRegistrationMarks() throws IOException {
		write("LOAD_MARKERS.");
	}

	/**
	 * Flex cutting: lengths in 0.1 mm, pressures in grams.
	 */
	public void setFlexValues(int cutLength, int flexLength, int fullPressure, int flexPressure) throws IOException {
		write("SET CUT_LENGTH=" + cutLength + ".");
		write("SET FLEX_LENGTH=" + flexLength + ".");
		write("SET FULL_PRESSURE=" + fullPressure + ".");
		write("SET FLEX_PRESSURE=" + flexPressure + ".");
	}

	// Cut data

	/**
	 * Starts the DMPL cut data: initialise, 0.025 mm units, absolute coordinates, pen up.
	 */
	public void startCutData() throws IOException {
		write(";:ECN A U ");
		current.setLocation(0, 0);
	}

	public void stopCutData() throws IOException {
		write("U @ ");
	}

	/**
	 * Ends the plot and leaves the media where the cut ended.
	 */
	public void endOfPlot() throws IOException {
		write("U ");
	}

	/**
	 * Cuts the media off behind the job.
	 */
	public void cutOffMedia() throws IOException {
		write("@ ");
		startCommandInterpreter();
		write("SHEET_CUT.");
		stopCommandInterpreter();
	}

	/**
	 * Selects the tool (pen) to cut with.
	 */
	public void setCut(int tool) throws IOException {
		write("P" + tool + " ");
	}

	public void setVelocity(int velocity) throws IOException {
		write("V" + velocity + " ");
	}

	public void setForce(int force) throws IOException {
		write("BP" + force + " ");
	}

	public void penUp() throws IOException {
		write("U ");
	}

	/**
	 * Moves with the tool up to the point, or by it when relative is set.
	 */
	public void moveTo(int x, int y, boolean relative) throws IOException {
		write((relative ? "R U" : "U") + toUnits(x) + "," + toUnits(y) + (relative ? " A " : " "));
		if (relative)
			current.translate(x, y);
		else
			current.setLocation(x, y);
	}

	/**
	 * Cuts with the tool down to the point.
	 */
	public void cutTo(int x, int y) throws IOException {
		write("D" + toUnits(x) + "," + toUnits(y) + " ");
		current.setLocation(x, y);
	}

	/**
	 * Cuts a cubic Bezier curve from the current point in straight steps.
	 */
	public void bezierCurveCutTo(Point control1, Point control2, Point end) throws IOException {
		double x0 = current.x, y0 = current.y;
		for (int i = 1; i <= CURVE_STEPS; i++) {
			double t = (double) i / CURVE_STEPS;
			double u = 1 - t;
			double x = u * u * u * x0 + 3 * u * u * t * control1.x + 3 * u * t * t * control2.x + t * t * t * end.x;
			double y = u * u * u * y0 + 3 * u * u * t * control1.y + 3 * u * t * t * control2.y + t * t * t * end.y;
			cutTo((int) Math.round(x), (int) Math.round(y));
		}
	}

	private static long toUnits(int value) {
		return Math.round(value * UNIT_SCALE);
	}
}
