package onyx.comm;

import onyx.comm.RS232.RS232Port;
import onyx.framework.utils.ErrorLog;

/**
 * Returns a port type object that matches the one needed
 */
public class IPort$Factory {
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
	public static IPort getPort(PortType type,String value, int param1) {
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
			// Only TCPIP ports use param1.
			return new TCPIPPort(param1);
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
