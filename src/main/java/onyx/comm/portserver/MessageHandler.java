/*
 * Routes each incoming port-server message by type to an open, write, read, close or query
 * handler, and sends replies as bytes on the output stream given to the constructor. Opened ports
 * live in a static map keyed by IDs from a static counter, so every handler instance sees the same
 * ports. A client must open a port and use the returned ID for later write, read and close
 * messages. Failures while writing to the stream are ignored, and some cases send no reply at all:
 * close, a write to an unknown ID, RS232 queries and unmatched message types.
 */
package onyx.comm.portserver;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import onyx.comm.IPort;
import onyx.comm.LPTPort;
import onyx.comm.Message;
import onyx.comm.RS232.FlowControlType;
import onyx.comm.RS232.ParityType;
import onyx.comm.RS232.RS232Port;
import onyx.comm.USBHandler;
import onyx.comm.USBPort;
import onyx.comm.USBXMLParser;
import onyx.comm.UsbDevice;
import onyx.framework.utils.ErrorLog;

public class MessageHandler {

	private DataOutputStream out = null;
	/**
	 * Static, so IDs keep rising across every instance. The counter advances only after a
	 * successful open: the first success gets 1 and leaves the counter at 2.
	 */
	private static int nextPortID = 1;

	public static final byte ERROR_CODE = 0;
	public static final byte SUCCESS_CODE = 1;

	/**
	 * Entries are added by the open handlers and removed by handleCloseMessage.
	 */
	private static HashMap<Integer, IPort> ports = new HashMap<Integer, IPort>();

	public MessageHandler(DataOutputStream output) {
		out = output;
	}

	/**
	 * A type matching none of these branches is dropped without a reply.
	 */
	public void handleMessage(Message msg) {
		ErrorLog.getInstance().logInfo("New Message: " + msg.toString());

		int type = msg.getMessageType();

		// Open
		if (type == Message.OPEN) {
			handleOpenMessage(msg);
		}
		// Write
		else if (type == Message.WRITE) {
			handleWriteMessage(msg);
		}
		// Read
		else if (type == Message.READ) {
			handleReadMessage(msg);
		}
		// Close
		else if (type == Message.CLOSE) {
			handleCloseMessage(msg);
		}
		// Query
		else if (type == Message.QUERY) {
			handleQueryMessage(msg);
		}
	}

	private void handleQueryMessage(Message msg) {
		String type = msg.getParameter(0);

		if (type.equals("RS232")) {
			// RS232 queries are not answered
		} else if (type.equals("USB")) {
			queryUsb(msg);
		}
	}

	private void handleCloseMessage(Message msg) {
		int ID = Integer.valueOf(msg.getParameter(0));
		// The entry is removed before closing, so the ID is gone even if close throws. No reply is
		// sent either way.
		IPort port = ports.remove(ID);

		if (port == null)
			return;

		try {
			port.close();
		} catch (IOException e) {
			return;
		}
	}

	private void handleReadMessage(Message msg) {
		int ID = Integer.valueOf(msg.getParameter(0));
		IPort port = ports.get(ID);
		Message ret = null;

		// An unknown ID gets the same reply as an I/O failure: one parameter holding the single
		// byte 0.
		if (port == null) {
			ret = new Message(Message.READ_REPLY);
			byte[] b = { ERROR_CODE };
			ret.addParameter(new String(b));
		} else {
			try {
				byte[] data = port.read();
				// ISO-8859-1 maps each byte to one char in 0-255, so the data survives the
				// encoding back to bytes with the same charset.
				String str = new String(data, StandardCharsets.ISO_8859_1);

				// Assemble and send return message
				ret = new Message(Message.READ_REPLY);
				ret.addParameter(str);
			} catch (IOException e) {
				ret = new Message(Message.READ_REPLY);
				byte[] b = { ERROR_CODE };
				ret.addParameter(new String(b));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (ret != null && ret.toString() != null) {
			byte[] b = ret.toString().getBytes(StandardCharsets.ISO_8859_1);
			try {
				out.write(b, 0, b.length);
			} catch (IOException e) {
			}
		}
	}

	private void handleWriteMessage(Message msg) {
		int ID = Integer.valueOf(msg.getParameter(0));
		IPort port = ports.get(ID);

		// An unknown ID returns silently, with no reply.
		if (port == null)
			return;

		try {
			// Parameter 1 carries the payload; ISO-8859-1 turns each char back into one byte, the
			// reverse of the read path.
			port.write(msg.getParameter(1).getBytes(StandardCharsets.ISO_8859_1));
			// The reply is encoded with the platform default charset, not ISO-8859-1.
			byte[] b = new Message(Message.WRITE_REPLY).toString()
					.getBytes();
			out.write(b, 0, b.length);
		} catch (IOException e) {
			return;
		}
	}

	private void handleOpenMessage(Message msg) {
		String type = msg.getParameter(0);

		if (type.equals("RS232")) {
			openRS232(msg);
		} else if (type.equals("LPT")) {
			openLPT(msg);
		} else if (type.equals("USB")) {
			openUSB(msg);
		}
	}

	private void openRS232(Message msg) {
		String portName = msg.getParameter(1);

		// Parameters 2 to 6 must be decimal integers; a NumberFormatException is not caught here.
		int baud = Integer.valueOf(msg.getParameter(2)).intValue();
		int wordLength = Integer.valueOf(msg.getParameter(3)).intValue();
		int stopBits = Integer.valueOf(msg.getParameter(4)).intValue();

		// parity and flow control come as the gnu.io codes the client sends
		int parity = Integer.valueOf(msg.getParameter(5)).intValue();
		int flow = Integer.valueOf(msg.getParameter(6)).intValue();

		// Parity 0 to 4 picks NONE, ODD, EVEN, MARK or SPACE, so 2 gives EVEN. Flow 3 means
		// hardware, 12 means software, and any other value means none.
		IPort port = new RS232Port(portName, baud, wordLength, stopBits,
				new ParityType[] { ParityType.NONE, ParityType.ODD, ParityType.EVEN, ParityType.MARK, ParityType.SPACE }[parity],
				flow == 3 ? FlowControlType.HARDWARE : flow == 12 ? FlowControlType.SOFTWARE : FlowControlType.NONE);

		Message ret = new Message(Message.OPEN_REPLY);
		try {
			port.open();

			ports.put(nextPortID, port);

			ret.addParameter(Integer.toString(nextPortID));
			// Success is sent as the decimal text "1", while an error is sent as the raw byte 0.
			ret.addParameter("" + SUCCESS_CODE);
			nextPortID++;
		} catch (IOException e) {
			byte[] b = { ERROR_CODE };
			ret.addParameter(new String(b));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		byte[] b = ret.toString().getBytes();
		try {
			out.write(b, 0, b.length);
		} catch (IOException e) {
		}
	}

	private void openLPT(Message msg) {

		String portName = msg.getParameter(1);
		int mode = Integer.valueOf(msg.getParameter(2)).intValue();

		IPort port = new LPTPort(portName, mode);
		Message ret = new Message(Message.OPEN_REPLY);
		try {
			port.open();

			ports.put(nextPortID, port);

			ret.addParameter(Integer.toString(nextPortID));
			// LPT success sends "0" as its second parameter, not SUCCESS_CODE.
			ret.addParameter("0");
			nextPortID++;
		} catch (IOException e) {
			byte[] b = { ERROR_CODE };
			ret.addParameter(new String(b));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		byte[] b = ret.toString().getBytes();
		try {
			out.write(b, 0, b.length);
		} catch (IOException e) {
		}
	}

	private void openUSB(Message msg) {
		ErrorLog.getInstance().logInfo(
				"MessageHandler openUSB " + msg.toString());

		String name = msg.getParameter(1);
		String id = msg.getParameter(2);

		// Parameters 1 and 2 give the device name and id used to build the UsbDevice.
		IPort port = new USBPort(new UsbDevice(name, id));
		Message ret = new Message(Message.OPEN_REPLY);
		try {
			port.open();

			ports.put(nextPortID, port);

			ret.addParameter(Integer.toString(nextPortID));
			ret.addParameter("" + SUCCESS_CODE);
			nextPortID++;
		} catch (IOException e) {
			byte[] b = { ERROR_CODE };
			ret.addParameter(new String(b));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		byte[] b = ret.toString().getBytes();
		try {
			out.write(b, 0, b.length);
		} catch (IOException e) {

		}
	}

	/**
	 * Queries the connected usb devices. Loads all device names and ids
	 * 
	 * @param msg
	 */
	private void queryUsb(Message msg) {
		ErrorLog.getInstance().logInfo(
				"MessageHandler queryUSB " + msg.toString());

		Message response = new Message(Message.QUERY_REPLY);

		// Load all the connected device names
		ArrayList<UsbDevice> usbDevices = refreshUSBDevices();
		// Each device adds two parameters in order, toString then toId, so a client reads them in
		// pairs. With no devices, the reply has no parameters.
		for (UsbDevice usb : usbDevices) {
			response.addParameter(usb.toString());
			response.addParameter(usb.toId());
		}

		byte[] b = response.toString().getBytes(StandardCharsets.ISO_8859_1);
		try {
			out.write(b, 0, b.length);
		} catch (IOException e) {

		}
	}

	/**
	 * Parses the list of connected usb devices
	 * 
	 * @return the connected usb devices
	 */
	private static ArrayList<UsbDevice> refreshUSBDevices() {
		ArrayList<UsbDevice> ret;

		// A new handler and parser are made on each call, so the list comes from a fresh
		// getDevices call every time.
		USBHandler usb = new USBHandler();
		USBXMLParser parser = new USBXMLParser();
		ret = parser.parse(usb.getDevices());

		return ret;
	}
}
