/*
 * Sends this machine's local host address as a UDP datagram to a configured group address and
 * port, about every 100 ms, for as long as the thread runs. The constructor resolves the local
 * address; if that fails, canBroadcast() reports false and run() returns at once.
 */
package onyx.comm.portserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import onyx.framework.utils.ErrorLog;

public class ServerBroadcaster extends Thread {

	private String myIP = null;
	private String broadcastIP = null;
	private int port = -1;

	private DatagramSocket socket;
	private boolean canBroadcast = true;

	private static final int sleepTime = 100; // ms

	public ServerBroadcaster(String bip, int p) {
		super("ServerBroadcaster");

		port = p;
		broadcastIP = bip;

		// Get this ip
		try {
			myIP = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			canBroadcast = false;
		}
	}

	public boolean canBroadcast() {
		return canBroadcast;
	}

	public void run() {
		if (!canBroadcast)
			return;

		socket = null;
		try {
			// Binds to the same port it sends to; a bind failure only clears canBroadcast here,
			// after start, so an earlier canBroadcast() check cannot see it.
			socket = new DatagramSocket(port);
		} catch (SocketException e) {
			canBroadcast = false;
			if (socket != null)
				socket.close();
			return;
		}

		// Only need to do this once
		byte[] buf = myIP.getBytes();

		while (true) {
			try {
				// Put together the packet
				InetAddress group = InetAddress.getByName(broadcastIP);
				DatagramPacket packet = new DatagramPacket(buf, buf.length,
						group, port);

				// Send it out
				socket.send(packet);
			} catch (UnknownHostException e) {
				System.out.println(e);
			} catch (IOException e) {
				System.out.println(e);
			}

			try {
				sleep(sleepTime);
			} catch (InterruptedException e) {
				// An interrupt is only logged; the loop keeps broadcasting.
				ErrorLog.getInstance().logError(e.getLocalizedMessage());
			}
		}
	}
}
