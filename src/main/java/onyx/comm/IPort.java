package onyx.comm;

import java.io.IOException;

import onyx.comm.RS232.RS232Port;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

/**
 * An interface to a generic port used for device communications.
 */
public interface IPort extends IVisualProxyProvider {
	/**
	 * The UI string for all editable IPort implementations
	 */
	public static final UIProperty EDITABLE_UI = new UIProperty("Editable IPort UI");

	/**
	 * The UI string for all read only IPort implementations
	 */
	public static final UIProperty IPORT_READONLY_UI = new UIProperty("Read Only IPort UI");

	/**
	 * Initializes the port
	 */
	public void init();

	/**
	 * Initialize all the transient properties
	 */
	public void initTransients();

	/**
	 * @return the port type
	 */
	public PortType type();
	
	/**
	 * Tells callers whether read() can return data from the device.
	 */
	public boolean isBiDirectional();

	/**
	 * Open the port. Get everything ready for exchanging data with the device.
	 * 
	 * @return 0 for no errors, otherwise an error code
	 */
	public int open() throws IOException, InterruptedException;

	/**
	 * Get any data the device is trying to send back.
	 * 
	 * @return an array of bytes of data the port received from the device
	 */
	public byte[] read() throws IOException, InterruptedException;


	/**
	 * Send an array of bytes to the port
	 * 
	 * @param command the array of bytes
	 * @return 0 for no errors, otherwise an error code
	 */
	public int write(byte[] command) throws IOException;

	/**
	 * Send an array of bytes to the port
	 * 
	 * @param command the array of bytes
	 * @return 0 for no errors, otherwise an error code
	 */
	public int write(ByteString command) throws IOException;
	
	/**
	 * Close the port. Clean up what ever properties might be locked out as a
	 * result of the open statement.
	 * 
	 * @return 0 for no errors, otherwise an error code
	 */
	public int close() throws IOException;

	/**
	 * Returns a port type object that matches the one needed
	 */
	public static class Factory {
		/**
		 * @param type the type of port desired
		 * @return an IPort type, Null type returned if unknown object
		 */
		public static IPort getPort(PortType type,String value) {
			ErrorLog.getInstance().logInfo("IPort getPort "+type.toFancyString()+", "+value);
			// Delegates with 515 as the TCPIP constructor argument; other port types ignore it.
			return getPort(type,value,515);
		}

		/**
		 * @param type the type of port desired
		 * @return an IPort type, Null type returned if unknown object
		 */
		public static IPort getPort(PortType type,String value, int portNumber) {
			ErrorLog.getInstance().logInfo("IPort getPort "+type.toFancyString()+", "+value);
			
			// Port types are matched in order with equals; an unlisted type gives null, so callers
			// must check the result.
			if (type.equals(PortType.FILE)) {
				return new FilePort(false, true);
			} else if (type.equals(PortType.Folder)) {
				return new FolderPort(false, true,value);
			} else if (type.equals(PortType.LPT)) {
				return new LPTPort();
			} else if (type.equals(PortType.RS232)) {
				return new RS232Port();
			} else if (type.equals(PortType.TCPIP)) {
				// Only TCPIP ports use portNumber.
				return new TCPIPPort(portNumber);
			} else if (type.equals(PortType.USB)) {
				return new USBPort();
			} else if (type.equals(PortType.REMOTE_LPT)) {
				// Remote LPT ports are always created for LPT1 with mode 0, whatever value holds.
				return new RemoteLPTPort("LPT1", 0);
			} else if (type.equals(PortType.REMOTE_RS232)) {
				return new RemoteRS232Port();
			} else if (type.equals(PortType.REMOTE_USB)) {
				return new RemoteUSBPort();
			} else if (type.equals(PortType.MEMORY)) {
				return new MemoryPort();
			} else if (type.equals(PortType.ROLANDUSB)) {
				return new RolandUSBPort();
			} else if (type.equals(PortType.GCCUSB)) {
				return new GCCUSBPort();
			} else if (type.equals(PortType.MIMAKIUSB)) {
				return new MimakiUSBPort();
			} else if (type.equals(PortType.SUMMAUSB)) {
				return new USBSummaPort();
			} else if (type.equals(PortType.MUTOHUSB)) {
				return new MutohUSBPort();
			} else {
				return null;
			}
		}
	}
}
