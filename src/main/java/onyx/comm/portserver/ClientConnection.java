package onyx.comm.portserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import onyx.comm.Message;

/**
 * Each connection runs on its own thread. A client is served until it sends a CLOSE message, its
 * stream ends, or a read fails with anything other than a timeout.
 */
public class ClientConnection extends Thread {

	private DataInputStream in = null;
	private DataOutputStream out = null;
	private MessageHandler handler = null;

	private static final int sleepTime = 15; // ms

	public ClientConnection(Socket s) {
		try {
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());

			// Read will timeout after specified time
			s.setSoTimeout(5000);
		} catch (SocketException e) {
		} catch (IOException e) {
			in = null;
			out = null;
		}

		handler = new MessageHandler(out);

		return;
	}

	public void run() {
		byte[] buf = new byte[PortServer.PACKET_SIZE];
		int read = 0;

		// Fetch data
		while (true) {
			try {
				// Each read is taken as one whole message. Only the first read bytes of buf, up to
				// PACKET_SIZE, are passed on, and buf is reused by the next read.
				read = in.read(buf);

				if (read >= 0) {
					// Assemble message
					Message msg = new Message(buf, read);
					// Handle message
					handler.handleMessage(msg);

					// Done with connection (close message)
					if (msg.getMessageType() == Message.CLOSE)
						return;
				} else {
					// End of stream: the client has gone
					return;
				}
			} catch (SocketTimeoutException e) {
				// Read timed out; keep listening
			} catch (IOException e) {
				// Read failed; the connection is broken
				return;
			}
		}
	}
}
