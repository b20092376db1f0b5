package onyx.cutters.languages.mhgl2;

import java.awt.Point;
import java.io.IOException;

import onyx.comm.IPort;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ByteString;

/**
 * Writes MH-GL2 (the HP-GL/2 dialect of the Mutoh cutters) to a port. Commands are collected in a
 * buffer built from MHGL2CommandBuilder and go to the port on flush. Coordinates are sent as
 * given; sendProgramStepSetting sets the cutter's step to match them (0.01 mm).
 */
@LanguageResourceKey("cutters/languages/mhgl2")
public class MHGL2 {

	private static final int BUFFER_SIZE = 4096;

	private IPort port;
	private ByteString buffer = new ByteString(BUFFER_SIZE);

	public MHGL2() {
	}

	public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(MHGL2.class, key);
	}

	private void add(ByteString command) {
		buffer.add(command);
	}

	private void addCRLF() {
		buffer.add(0x0D).add(0x0A);
	}

	/**
	 * Writes the collected commands to the port.
	 */
	public void flush() throws IOException {
		if (buffer.length() > 0) {
			port.write(buffer);
			buffer = new ByteString(BUFFER_SIZE);
		}
	}

	// Job

	/**
	 * Starts a job on the port: the cutter is initialised.
	 */
	public void init(IPort port) {
		this.port = port;
		this.buffer = new ByteString(BUFFER_SIZE);
		add(MHGL2CommandBuilder.InitializeCRLF());
	}

	/**
	 * Starts a segmented (multi-frame) job on the port; the cutter is initialised first unless the
	 * job goes on from a job already begun.
	 */
	public void initMultiframe(IPort port, boolean initialize) {
		this.port = port;
		this.buffer = new ByteString(BUFFER_SIZE);
		if (initialize)
			add(MHGL2CommandBuilder.InitializeCRLF());
	}

	/**
	 * Asks the cutter for the size of the loaded media, written at once.
	 */
	public void checkMedia(IPort port) throws IOException {
		port.write(MHGL2CommandBuilder.OutputHardClipLimit());
	}

	/**
	 * Lifts the tool, parks it with no pen selected and feeds the page out.
	 */
	public void endJob() {
		add(new ByteString("PU").add(MHGL2CommandBuilder.TERMINATOR));
		add(MHGL2CommandBuilder.SelectPen(0));
		add(MHGL2CommandBuilder.Page(null));
		addCRLF();
	}

	// Settings

	/** The coordinates are in steps of 0.01 mm. */
	public void sendProgramStepSetting() {
		add(MHGL2CommandBuilder.ProgramStep(true));
	}

	public void sendSpeedSetting(int speed) {
		add(MHGL2CommandBuilder.VelocitySelect(Integer.valueOf(speed), null));
	}

	/** The cutter's own speed. */
	public void sendSpeedSetting() {
		add(MHGL2CommandBuilder.VelocitySelect());
	}

	public void sendForceSetting(int force) {
		add(MHGL2CommandBuilder.ForceSelect(Integer.valueOf(force), null));
	}

	/** The cutter's own force. */
	public void sendForceSetting() {
		add(MHGL2CommandBuilder.ForceSelect());
	}

	public void sendAccelerationSetting(int acceleration) {
		add(MHGL2CommandBuilder.AccelerationSelect(Integer.valueOf(acceleration), null));
	}

	public void sendAccelerationSetting(double acceleration) {
		add(MHGL2CommandBuilder.AccelerationSelect(Double.valueOf(acceleration), null));
	}

	/** The cutter's own acceleration. */
	public void sendAccelerationSetting() {
		add(MHGL2CommandBuilder.AccelerationSelect());
	}

	public void setCuttingTool(int tool) {
		add(MHGL2CommandBuilder.SelectPen(Integer.valueOf(tool)));
	}

	public void enableLaser() {
		add(MHGL2CommandBuilder.LaserSetting(true));
	}

	public void disableLaser() {
		add(MHGL2CommandBuilder.LaserSetting(false));
	}

	/**
	 * Back to solid lines after a user line type.
	 */
	public void resetUserLine() {
		add(new ByteString("LT").add(MHGL2CommandBuilder.TERMINATOR));
	}

	// Moves

	/**
	 * Lifts the tool, optionally ending the line with CR LF.
	 */
	public void PenUp(boolean crlf) {
		add(new ByteString("PU").add(MHGL2CommandBuilder.TERMINATOR));
		if (crlf)
			addCRLF();
	}

	/**
	 * Moves with the tool up, to the point or (relative) by it.
	 */
	public void moveTo(Point p, boolean relative) {
		add(plot("PU", p, relative));
	}

	/**
	 * Cuts with the tool down, to the point or (relative) by it.
	 */
	public void cutTo(Point p, boolean relative) {
		add(plot("PD", p, relative));
	}

	public void moveToCRLF(Point p, boolean relative) {
		moveTo(p, relative);
		addCRLF();
	}

	public void cutToCRLF(Point p, boolean relative) {
		cutTo(p, relative);
		addCRLF();
	}

	private static ByteString plot(String command, Point p, boolean relative) {
		ByteString out = new ByteString(32);
		if (relative)
			out.add("PR").add(MHGL2CommandBuilder.TERMINATOR);
		out.add(command + p.x + "," + p.y).add(MHGL2CommandBuilder.TERMINATOR);
		if (relative)
			out.add("PA").add(MHGL2CommandBuilder.TERMINATOR);
		return out;
	}

	// Alignment

	/**
	 * Manual targeting on two marks: the user puts the tool on each; the distance from mark a to
	 * mark b is sent as the target positions.
	 */
	public void useManualAlignment(Point b, Point a) {
		add(MHGL2CommandBuilder.ManualTargeting(0, 0, b.x - a.x, b.y - a.y));
		addCRLF();
	}

	/**
	 * Starts a segmented file of the given number of frames.
	 */
	public void useAutomaticMultiframeAlignment(int frames) {
		add(MHGL2CommandBuilder.AutomaticMultiframeTargeting(frames));
	}

	public void startMultiFrame() {
		add(MHGL2CommandBuilder.MultiframeStartSegment());
	}

	public void normalMultiFrame(int segment) {
		add(MHGL2CommandBuilder.MultiframeNormalSegment(segment));
	}

	public void stopMultiFrame(int segment) {
		add(MHGL2CommandBuilder.MultiframeStopSegment(segment));
	}

	/**
	 * Ends the segment command begun by start/normal/stopMultiFrame with the positions of its two
	 * marks.
	 */
	public void addMultiFrameSegment(int x1, int y1, int x2, int y2) {
		ByteString command = new ByteString(48);
		MHGL2CommandBuilder.addMultiframeTargetPositions(command, x1, y1);
		MHGL2CommandBuilder.addMultiframeTargetPositions(command, x2, y2);
		command.add(MHGL2CommandBuilder.TERMINATOR);
		add(command);
		addCRLF();
	}

	public void endMultiFrame(int segment) {
		add(MHGL2CommandBuilder.MultiframeSegmentEnd(segment));
	}

	public void endAutomaticMultiframeAlignment(int frames) {
		add(MHGL2CommandBuilder.endAutomaticMultiframeTargeting(frames));
	}

	// Multi-frame alignment of the ValueCut cutters, which number their segments from one

	public void startMultiFrameVC() {
		add(MHGL2CommandBuilder.MultiframeStartSegmentVC());
	}

	public void normalMultiFrameVC(int segment) {
		add(MHGL2CommandBuilder.MultiframeNormalSegmentVC(segment));
	}

	public void stopMultiFrameVC(int segment) {
		add(MHGL2CommandBuilder.MultiframeStopSegmentVC(segment));
	}

	public void addMultiFrameSegmentVC(int x1, int y1, int x2, int y2) {
		addMultiFrameSegment(x1, y1, x2, y2);
	}

	/**
	 * Ends segment number segment (counted from one).
	 */
	public void endMultiFrameVC(int segment) {
		add(MHGL2CommandBuilder.MultiframeSegmentEnd(segment - 1));
	}

	public void endAutomaticMultiframeAlignmentVC() {
		add(MHGL2CommandBuilder.endAutomaticMultiframeTargetingVC());
	}

	// ValueCut settings

	public void sendForceFSSetting(int force) {
		add(MHGL2CommandBuilder.ForceFSSelect(Integer.valueOf(force), null));
	}

	/** The cutter's own force. */
	public void sendForceFSSetting() {
		add(MHGL2CommandBuilder.ForceFSSelect());
	}

	/** The blade offset in mm. */
	public void sendToolOffset(double offset) {
		add(MHGL2CommandBuilder.ToolOffsetSelect(Double.valueOf(offset)));
	}

	/** The cutter's own blade offset. */
	public void sendToolOffset() {
		add(MHGL2CommandBuilder.ToolOffsetSelect());
	}

	/**
	 * Turns on the cutter's automatic adjustment of the blade direction before each cut.
	 */
	public void sendAdjustBladeDirection() {
		add(new ByteString("BD1").add(MHGL2CommandBuilder.TERMINATOR));
	}

	public void sendCRLF() {
		addCRLF();
	}

	// User line types

	/**
	 * Starts the definition of user line type number index ("UL index,gap,gap,...;").
	 */
	public void startUserLine(int index) {
		buffer.add("UL" + index);
	}

	/**
	 * Adds a dash and the gap after it (mm) to the user line type being defined.
	 */
	public void addUserLineGaps(double dash, double gap) {
		buffer.add("," + dash + "," + gap);
	}

	/**
	 * Ends the definition and selects the line type with the given pattern length (mm); a spread
	 * pattern is adaptive, so each line ends on a whole pattern.
	 */
	public void endUserLine(int index, double patternLength, boolean spreading) {
		buffer.add(MHGL2CommandBuilder.TERMINATOR);
		buffer.add("LT" + (spreading ? -index : index) + "," + patternLength + ",1");
		buffer.add(MHGL2CommandBuilder.TERMINATOR);
	}
}
