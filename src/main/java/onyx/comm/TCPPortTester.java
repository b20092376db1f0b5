/*
 * Runs a test server that accepts connections on a port and gives each one its own thread. Each
 * thread copies every chunk it receives into a dump file, prints it to the console and answers
 * with one zero byte per chunk.
 */
package onyx.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test class for communicating over TCP/IP (LPD port 515).
 */
public class TCPPortTester
{
	private ServerSocket server;
	private int port;

	/**
	 * Constructor for TCPPortTester.
	 */
	public TCPPortTester(int port)
	{
		this.port = port;
		try
		{
			// If binding fails, only a message is printed and server stays null.
			server = new ServerSocket(port);
		}
		catch (IOException e)
		{
			System.out.println("Cannot Open Port " + this.port);
		}
	}

	/**
	 * Listen for incoming connections
	 */
	public void listen()
	{
		// Accepts forever; an accept failure is printed and the loop goes on.
		while (true)
		{
			try
			{
				Socket socket = server.accept();
				new myListener(socket).start();
				System.out.println("Connection Made");
			}
			catch (IOException e)
			{
				System.out.println("Caught IOException");
			}
		}
	}
	
	public static void main(String args[])
	{
		TCPPortTester s = new TCPPortTester(515);
		s.listen();
	}

	/**
	 * Test class.  Used with TCPPortTester.  Takes all incoming TCP/IP packets
	 * and passes them to the output stream.
	 */
	static class myListener extends Thread
	{
		private Socket socket;
		public DataInputStream in;
		public java.io.FileOutputStream out;
		public java.io.DataOutputStream dout;

		/**
		 * @param s the socket to listen on
		 */
		myListener(Socket s)
		{
			this.socket = s;

			try
			{
				in = new DataInputStream(socket.getInputStream());
				File file;
				// Writes to the first dump file unless it already exists, in which case the second
				// file is opened and its earlier content replaced.
				if (!(file = new File("e:\\temp\\jReadDump1")).exists())
				{
					out = new java.io.FileOutputStream(file);
				}
				else
				{
					file = new File("e:\\temp\\jReadDump2");
					out = new java.io.FileOutputStream(file);
				}
				
				dout = new java.io.DataOutputStream(socket.getOutputStream());
			}
			catch (IOException e)
			{
				System.out.println("Cannot get IO streams");
				return;
			}
		}

		public void run()
		{
			int num;
			byte[] s = new byte[1000];
			try
			{
				// read returns -1 only when the client closes its side, which ends the loop.
				while ((num = in.read(s)) != -1)
				{
					out.write(s, 0, num);
					System.out.print(new String(s, 0, num));
					// One zero byte is sent per chunk read, not per byte; for example a 2500-byte
					// upload read as 1000, 1000 and 500 gets three zeros back.
					dout.writeByte(0);
				}
				System.out.println("Connection Closed");
				out.close();
			}
			catch (IOException e)
			{
				System.out.println("Cannot Read From Stream");
				try
				{
					out.close();
				}
				catch (IOException f)
				{
				}
			}
		}
	}
}
