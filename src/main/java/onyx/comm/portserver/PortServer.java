package onyx.comm.portserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import onyx.framework.utils.ErrorLog;

public class PortServer extends Thread {

	public static final int PORT_SERVER_PORT = 6721;
	public static final int PORT_SERVER_BROADCAST_PORT = 4232;
	public static final String PORT_SERVER_BROADCAST_IP = "239.0.0.0";

	private ServerSocket server;

	public static final int PACKET_SIZE = 2048;

	/**
	 * @param address the address to listen on, null for every address of this machine
	 */
	public PortServer(String address) {
		super("PortServer");

		try {
			// The backlog is 50. A null InetAddress listens on every local address. If this fails,
			// server stays null and run() returns at once.
			server = new ServerSocket(PORT_SERVER_PORT, 50, address == null ? null : InetAddress.getByName(address));
		} catch (IOException e) {
			ErrorLog.getInstance().logError(e.getLocalizedMessage());
		}
	}

	public void run() {
		Socket s = null;

		if (server == null)
			return;

		// The outer loop resumes accepting after any exception thrown from the inner one.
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
				// This closes s, the socket most recently accepted before the exception, even if a
				// ClientConnection has already started with it.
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

	/**
	 * Reads the settings file (XML properties): server_address is the address to listen on,
	 * broadcast_address where the beacon goes. A missing file leaves both at their defaults.
	 */
	public static Properties readSettings(File file) {
		Properties settings = new Properties();
		// The stream is closed automatically. On failure, settings keeps whatever was loaded, and
		// it is empty if the file could not be opened.
		try (FileInputStream in = new FileInputStream(file)) {
			settings.loadFromXML(in);
		} catch (IOException e) {
			ErrorLog.getInstance().logInfo("No port server settings read from " + file + ": " + e.getLocalizedMessage());
		}
		return settings;
	}

	public static void main(String[] args) {
		// This relative path resolves against the process working directory.
		Properties settings = readSettings(new File("../Settings/PortServerAppData/app.properties"));

		// Start the multicast broadcaster for friends of the port server
		ServerBroadcaster b = new ServerBroadcaster(settings.getProperty("broadcast_address", PORT_SERVER_BROADCAST_IP),
				PORT_SERVER_BROADCAST_PORT);

		// start() is still called after the error. run() then returns at once because canBroadcast
		// is false.
		if (!b.canBroadcast())
			generateBroadcastError();

		b.start();

		// Run the server
		new PortServer(settings.getProperty("server_address")).start();
	}

	private static void generateBroadcastError() {
		System.err.println("BROADCAST ERROR!  Cannot broadcast to "
				+ PORT_SERVER_BROADCAST_IP);
	}
}
