package onyx.comm.portserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import onyx.framework.utils.ErrorLog;

public class PortServer extends Thread {

	public static final int PORT_SERVER_PORT = 6721;
	public static final int PORT_SERVER_BROADCAST_PORT = 4232;
	public static final String PORT_SERVER_BROADCAST_IP = "239.0.0.0";

	private ServerSocket server;

	public static final int PACKET_SIZE = 2048;

	public PortServer() {
		super("PortServer");

		try {
			server = new ServerSocket(PORT_SERVER_PORT);
		} catch (IOException e) {
			ErrorLog.getInstance().logError(e.getLocalizedMessage());
		}
	}

	public void run() {
		Socket s = null;

		while (true) {
			try {
				while (true) {
					s = server.accept();

					System.out.println("New Connection");
					ErrorLog.getInstance().logInfo("New Connection");

					// Make a new connection thread
					new ClientConnection(s).start();
				}
			} catch (Exception e) {
				ErrorLog.getInstance().logInfo(e.getLocalizedMessage());
			} finally {
				if (s != null) {
					try {
						s.close();
					} catch (IOException e) {
						ErrorLog.getInstance().logError(e.getLocalizedMessage());
					}
				}
			}
		}
	}

	public static void main(String[] args) {
		// Start the multicast broadcaster for friends of the port server
		ServerBroadcaster b = new ServerBroadcaster(PORT_SERVER_BROADCAST_IP,
				PORT_SERVER_BROADCAST_PORT);

		if (!b.canBroadcast())
			generateBroadcastError();

		b.start();

		// Run the server
		new PortServer().start();
	}

	private static void generateBroadcastError() {
		System.err.println("BROADCAST ERROR!  Cannot broadcast to "
				+ PORT_SERVER_BROADCAST_IP);
	}
}
