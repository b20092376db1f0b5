package onyx.cutters.languages.gspgl;

import java.awt.Point;
import java.io.IOException;
import java.util.Collection;

import onyx.comm.IPort;
import onyx.cutters.languages.gspgl.commands.InvalidProtocolCommandException;
import onyx.cutters.languages.gspgl.commands.PositionResponse;
import onyx.cutters.languages.gspgl.exceptions.DeviceTimeOutException;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

/**
 * Speaks GSPGL to a cutter. Every command goes out in a packet with a link control byte whose
 * toggle bit alternates with each acknowledged packet; a NAK makes the packet go again (after a
 * pause when the cutter's buffer is full). Plot data is collected and sent in packets of up to
 * MAX_PLOT_DATA bytes. Coordinates are given in 0.01 mm and sent in the cutter's units.
 */
@LanguageResourceKey("cutters/languages/gspgl")
public class GSPGL {

	/** Factories for the features of GSPGL cutters. */
	public static class FeatureFactory {
		public static GSPGLFeature AUTO_TARGET(boolean enabled, boolean configurable) {
			return new GSPGLFeature(GSPGLFeature.ID.AUTO_TARGET, enabled, configurable);
		}

		public static GSPGLFeature MULTI_TARGET(boolean enabled, boolean configurable) {
			return new GSPGLFeature(GSPGLFeature.ID.MULTI_TARGET, enabled, configurable);
		}

		public static GSPGLFeature SKEW_CONTROL(boolean enabled, boolean configurable) {
			return new GSPGLFeature(GSPGLFeature.ID.SKEW_CONTROL, enabled, configurable);
		}

		public static GSPGLFeature COVER_OPEN_SENSOR(boolean enabled, boolean configurable) {
			return new GSPGLFeature(GSPGLFeature.ID.COVER_OPEN_SENSOR, enabled, configurable);
		}

		public static GSPGLFeature MATERIAL_PRESENT_DETECTOR(boolean enabled, boolean configurable) {
			return new GSPGLFeature(GSPGLFeature.ID.MATERIAL_PRESENT_DETECTOR, enabled, configurable);
		}

		public static GSPGLFeature MULTI_JOB_RUN_MODE(boolean enabled, boolean configurable) {
			return new GSPGLFeature(GSPGLFeature.ID.MULTI_JOB_RUN_MODE, enabled, configurable);
		}

		public static GSPGLFeature JOB_SCALING(boolean enabled, boolean configurable) {
			return new GSPGLFeature(GSPGLFeature.ID.JOB_SCALING, enabled, configurable);
		}

		public static GSPGLFeature SKEW_CONTROL_METHOD(boolean enabled, boolean configurable) {
			return new GSPGLFeature(GSPGLFeature.ID.SKEW_CONTROL_METHOD, enabled, configurable);
		}
	}

	/** Factories for the settings of GSPGL cutters: value, minimum, maximum, step, editable. */
	public static class SettingFactory {
		public static GSPGLSetting SPEED(float value, float min, float max, float increment, boolean editable) {
			return new GSPGLSetting(GSPGLSetting.ID.SPEED, value, min, max, increment, editable);
		}

		public static GSPGLSetting FORCE(float value, float min, float max, float increment, boolean editable) {
			return new GSPGLSetting(GSPGLSetting.ID.FORCE, value, min, max, increment, editable);
		}

		public static GSPGLSetting ACCELERATION(float value, float min, float max, float increment, boolean editable) {
			return new GSPGLSetting(GSPGLSetting.ID.ACCELERATION, value, min, max, increment, editable);
		}

		public static GSPGLSetting OFFSET(float value, float min, float max, float increment, boolean editable) {
			return new GSPGLSetting(GSPGLSetting.ID.OFFSET, value, min, max, increment, editable);
		}
	}

	/** Factories for the tools of GSPGL cutters. */
	public static class ToolFactory {
		public static GSPGLTool PEN() {
			return new GSPGLTool(GSPGLTool.Type.PEN_TYPE);
		}

		public static GSPGLTool KNIFE() {
			return new GSPGLTool(GSPGLTool.Type.KNIFE_TYPE);
		}

		public static GSPGLTool BOMB() {
			return new GSPGLTool(GSPGLTool.Type.BOMB_TYPE);
		}
	}

	/** The largest amount of plot data sent in one packet. */
	private static final int MAX_PLOT_DATA = 240;

	/** Reads of an empty reply before the cutter counts as not answering. */
	private static final int MAX_EMPTY_READS = 50;

	/** Times a packet is sent again after a NAK before giving up. */
	private static final int MAX_RETRIES = 20;

	/** The pause between reads that brought nothing, and after a NAK for a full buffer (ms). */
	private static final int WAIT = 100;

	/** How long the user has to answer a message on the cutter's panel (ms). */
	private static final long USER_TIMEOUT = 10 * 60 * 1000L;

	private IPort port;
	private boolean toggle;
	private ByteString plotData = new ByteString(MAX_PLOT_DATA + 16);
	private final Point origin = new Point(0, 0);

	public GSPGL() {
	}

	public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(GSPGL.class, key);
	}

	// Job

	/**
	 * Makes contact with the cutter on the port and starts a job.
	 */
	public void initialize(IPort port) throws IOException, InterruptedException, DeviceTimeOutException {
		this.port = port;
		this.toggle = false;
		this.plotData = new ByteString(MAX_PLOT_DATA + 16);
		this.origin.setLocation(0, 0);
		port.write(new ProtocolCommand(LinkControlByte.Probe()).getBytes());
		readReply(MAX_EMPTY_READS);
		plot(PlotDataBuilder.StartOfJob());
		plot(PlotDataBuilder.InitializeAxis());
		flush();
	}

	/**
	 * Asks for the tool on the cutter's panel, waits for the user's key press and selects it.
	 */
	public void selectTool(GSPGLTool tool) throws IOException, InterruptedException, DeviceTimeOutException {
		request(PlotDataBuilder.MessageWithKeypress(tool.getToolMessage()), ProtocolCommand.COMMAND_KEYPRESS_RESPONSE);
		plot(PlotDataBuilder.ToolSelect(tool));
		flush();
	}

	/**
	 * Enables the features that are turned on.
	 */
	public void loadFeatures(Collection<GSPGLFeature> features) throws IOException, InterruptedException, DeviceTimeOutException {
		flush();
		for (GSPGLFeature feature : features) {
			if (feature.isEnabled())
				send(ProtocolCommand.COMMAND_FEATURE_ENABLE, feature.enableCommand().getBytes());
		}
	}

	public void loadSettings(Collection<GSPGLSetting> settings) throws IOException, InterruptedException, DeviceTimeOutException {
		for (GSPGLSetting setting : settings)
			plot(setting.toByteString());
		flush();
	}

	/**
	 * Moves the tool over the expected place of mark number markNumber, lets the user put it on the
	 * mark and press a key, and returns where the tool is then.
	 */
	public Point findMark(int markNumber, Point expected) throws IOException, InterruptedException, DeviceTimeOutException {
		plot(PlotDataBuilder.ToolUpAbsoluteNotContoured(toDevice(expected.x + origin.x), toDevice(expected.y + origin.y)));
		request(PlotDataBuilder.MessageWithKeypress(getString("gspgl_locate_mark") + " " + markNumber), ProtocolCommand.COMMAND_KEYPRESS_RESPONSE);
		ProtocolCommand response = request(PlotDataBuilder.RequestPosition(), ProtocolCommand.COMMAND_POSITION_RESPONSE);
		try {
			Point position = new PositionResponse(response).getPosition();
			position.translate(-origin.x, -origin.y);
			return position;
		} catch (InvalidProtocolCommandException e) {
			throw new IOException("Invalid position response from the cutter");
		}
	}

	/**
	 * Moves the origin of the coordinates that follow by the given offset.
	 */
	public void setOrigin(Point offset) {
		origin.translate(offset.x, offset.y);
	}

	public void moveTo(Point p) throws IOException, InterruptedException, DeviceTimeOutException {
		plot(PlotDataBuilder.ToolUpAbsolute(toDevice(p.x + origin.x), toDevice(p.y + origin.y)));
	}

	public void cutTo(Point p) throws IOException, InterruptedException, DeviceTimeOutException {
		plot(PlotDataBuilder.ToolDownAbsolute(toDevice(p.x + origin.x), toDevice(p.y + origin.y)));
	}

	public void endOfJob() throws IOException, InterruptedException, DeviceTimeOutException {
		plot(PlotDataBuilder.EndOfJob());
		flush();
	}

	// Packets

	private static int toDevice(int value) {
		return GSPGLUtils.convertToUnits(value);
	}

	/**
	 * Adds plot data, sending what was collected first when the packet would grow too long.
	 */
	private void plot(ByteString data) throws IOException, InterruptedException, DeviceTimeOutException {
		if (plotData.length() + data.length() > MAX_PLOT_DATA)
			flush();
		plotData.add(data);
	}

	private void flush() throws IOException, InterruptedException, DeviceTimeOutException {
		if (plotData.length() == 0)
			return;
		byte[] data = plotData.getBytes();
		plotData = new ByteString(MAX_PLOT_DATA + 16);
		send(ProtocolCommand.COMMAND_PLOT_DATA, data);
	}

	/**
	 * Sends a command packet until the cutter acknowledges it and returns the reply.
	 */
	private byte[] send(byte command, byte[] data, int maxEmptyReads) throws IOException, InterruptedException, DeviceTimeOutException {
		for (int attempt = 0; attempt < MAX_RETRIES; attempt++) {
			port.write(new ProtocolCommand(LinkControlByte.Command(toggle), command, data).getBytes());
			byte[] bytes = readReply(maxEmptyReads);
			LinkControlByte reply = new LinkControlByte(bytes[0]);
			if (reply.isACK() || reply.isACKCMD()) {
				toggle = !toggle;
				return bytes;
			}
			if (reply.jobAborted)
				throw new IOException("The cutter aborted the job");
			if (reply.bufferFull)
				Thread.sleep(WAIT);
			ErrorLog.getInstance().logDebug("GSPGL: command 0x" + Integer.toHexString(command & 0xFF) + " not acknowledged, sending again");
		}
		throw new DeviceTimeOutException();
	}

	private void send(byte command, byte[] data) throws IOException, InterruptedException, DeviceTimeOutException {
		send(command, data, MAX_EMPTY_READS);
	}

	/**
	 * Sends plot data that the cutter answers with a response (an ACKCMD carrying the command
	 * expected), which may wait for the user at the cutter's panel, and returns the response.
	 */
	private ProtocolCommand request(ByteString data, byte response) throws IOException, InterruptedException, DeviceTimeOutException {
		flush();
		int userReads = (int) (USER_TIMEOUT / WAIT);
		ProtocolCommand received = new ProtocolCommand(send(ProtocolCommand.COMMAND_PLOT_DATA, data.getBytes(), userReads));
		// A plain ACK: the response follows on its own.
		while (!(received.linkControlByte.isACKCMD() && received.commandByte == response))
			received = new ProtocolCommand(readReply(userReads));
		return received;
	}

	/**
	 * Reads until the cutter sends something.
	 */
	private byte[] readReply(int maxEmptyReads) throws IOException, InterruptedException, DeviceTimeOutException {
		for (int i = 0; i < maxEmptyReads; i++) {
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedException("Cut interrupted");
			byte[] reply = port.read();
			if (reply != null && reply.length > 0)
				return reply;
			Thread.sleep(WAIT);
		}
		throw new DeviceTimeOutException();
	}
}
