package onyx.comm;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import onyx.comm.portserver.ClientConnection;
import onyx.comm.portserver.PortServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The port server's jobs over real TCP on this machine, driven by the project's remote port
 * clients, which the address setting of their panel points at the server.
 */
class PortServerTest
{
	private static final char DELIMITER = 31;

	private static String serverAddress;

	@TempDir
	static Path tmp;

	private static Process socat;
	private static File ttyA, ttyB;

	@BeforeAll
	static void startServer() throws Exception
	{
		// The shipped settings keep the server and its beacon on this machine
		Properties settings = PortServer.readSettings(new File("install/Settings/PortServerAppData/app.properties"));
		serverAddress = settings.getProperty("server_address");
		assertEquals("127.0.0.1", serverAddress);
		assertEquals("127.0.0.1", settings.getProperty("broadcast_address"));

		// A pseudo-terminal pair stands for the serial line where socat is there; gnu.io finds
		// the one end by the setting it reads when it first looks for ports
		ttyA = tmp.resolve("ttyA").toFile();
		ttyB = tmp.resolve("ttyB").toFile();
		System.setProperty("gnu.io.rxtx.SerialPorts", ttyA.getPath());
		if (canRun("socat", "-V"))
		{
			socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ttyA, "pty,raw,echo=0,link=" + ttyB).start();
			for (int i = 0; i < 50 && !(ttyA.exists() && ttyB.exists()); i++)
				Thread.sleep(100);
		}

		PortServer server = new PortServer(serverAddress);
		server.setDaemon(true);
		server.start();
	}

	@AfterAll
	static void stopSocat()
	{
		if (socat != null)
			socat.destroy();
	}

	private static boolean canRun(String... command)
	{
		try
		{
			return new ProcessBuilder(command).redirectErrorStream(true).start().waitFor() == 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static boolean serialLibraryLoads()
	{
		try
		{
			System.loadLibrary("rxtxSerial");
			return true;
		}
		catch (UnsatisfiedLinkError e)
		{
			return false;
		}
	}

	/** Points a client at the server the way its address field does. */
	private static <T extends RemotePort> T pointed(T port)
	{
		port.new IPMessage(port, serverAddress).performAction();
		return port;
	}

	private static void waitForConnectionsToEnd() throws InterruptedException
	{
		for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ClientConnection); i++)
			Thread.sleep(50);
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ClientConnection),
				"the server keeps no connection to a client that has gone");
	}

	@Test
	void opensWritesAndClosesASerialPortOnThisMachine() throws Exception
	{
		assumeTrue(socat != null && ttyA.exists() && serialLibraryLoads(), "needs socat and the gnu.io serial library");

		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			try (InputStream line = new FileInputStream(ttyB))
			{
				RemoteRS232Port port = pointed(new RemoteRS232Port(ttyA.getPath(), 9600, 8, 1, 0, 0));
				port.open();
				assertTrue(Integer.parseInt(port.portid) > 0, "the server names the port it opened");

				port.write(("IN;PU0,0;PD100,0" + DELIMITER + "\r\n").getBytes());
				port.close();

				String expected = "IN;PU0,0;PD100,0" + DELIMITER + "\r\n";
				StringBuilder received = new StringBuilder();
				byte[] buf = new byte[256];
				while (received.length() < expected.length())
				{
					int n = line.read(buf);
					received.append(new String(buf, 0, n));
				}
				assertEquals(expected, received.toString());
			}
		});
		waitForConnectionsToEnd();
	}

	@Test
	void binaryDataIsWrittenToTheSerialLineUnchanged() throws Exception
	{
		assumeTrue(socat != null && ttyA.exists() && serialLibraryLoads(), "needs socat and the gnu.io serial library");

		byte[] sent = { 0x1B, (byte) 0x80, (byte) 0xFF, (byte) 0xC3, 0x28 };
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			try (InputStream line = new FileInputStream(ttyB))
			{
				RemoteRS232Port port = pointed(new RemoteRS232Port(ttyA.getPath(), 9600, 8, 1, 0, 0));
				port.open();
				port.write(sent);
				port.close();
				byte[] received = new byte[sent.length];
				for (int n = 0; n < received.length;)
					n += line.read(received, n, received.length - n);
				assertArrayEquals(sent, received);
			}
		});
		waitForConnectionsToEnd();
	}

	@Test
	void binaryDataTheServerSendsIsReadUnchanged() throws Exception
	{
		// a stand-in server on another loopback address answers the read request with raw bytes
		try (ServerSocket server = new ServerSocket(PortServer.PORT_SERVER_PORT, 1, InetAddress.getByName("127.0.0.2")))
		{
			RemoteRS232Port port = new RemoteRS232Port();
			port.new IPMessage(port, "127.0.0.2").performAction();
			assertTrue(port.connectToServer());
			try (Socket client = server.accept())
			{
				client.getOutputStream().write(new byte[] { '5', DELIMITER, 0x06, (byte) 0x90, (byte) 0xFE, (byte) 0xE9 });
				byte[] answer = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> port.read());
				assertArrayEquals(new byte[] { 0x06, (byte) 0x90, (byte) 0xFE, (byte) 0xE9 }, answer);
			}
			port.disconnectFromServer();
		}
	}

	@Test
	void openingAUsbPortWithoutTheUsbLibraryAnswersTheErrorCode() throws Exception
	{
		RemoteUSBPort port = pointed(new RemoteUSBPort(new UsbDevice("Cutter", "USB#VID_0001&PID_0002")));
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> port.open());
		assertEquals(new String(new byte[] { 0 }), port.portid);
		port.disconnectFromServer();
		waitForConnectionsToEnd();
	}

	@Test
	void anLptClientPointedThroughItsPanelHasTheServerAnswerTheErrorCode() throws Exception
	{
		RemoteLPTPort port = new RemoteLPTPort("LPT1", 0);
		JComponent panel = port.createProxy(null, null);
		RemotePort.RemoteUI remote = (RemotePort.RemoteUI) panel.getComponent(0);
		JTextField address = (JTextField) ((JComponent) remote.getComponent(2)).getComponent(1);
		// auto-find off shows the port's address in the field to edit; leaving the field commits it
		((JCheckBox) remote.getComponent(0)).doClick();
		for (int i = 0; i < 100 && address.getText().isEmpty(); i++)
			Thread.sleep(50);
		address.setText(serverAddress);
		remote.focusLost(new FocusEvent(address, FocusEvent.FOCUS_LOST));
		for (int i = 0; i < 100 && !serverAddress.equals(port.serverAddress); i++)
			Thread.sleep(50);
		assertEquals(serverAddress, port.serverAddress);

		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> port.open());
		assertEquals(new String(new byte[] { 0 }), port.portid);
		port.disconnectFromServer();
		waitForConnectionsToEnd();
	}

	@Test
	void readingAPortIdTheServerNeverGaveAnswersTheErrorByte() throws Exception
	{
		RemoteRS232Port port = pointed(new RemoteRS232Port());
		assertTrue(port.connectToServer());
		port.portid = "42";
		byte[] answer = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> port.read());
		assertArrayEquals(new byte[] { 0 }, answer);
		port.close();
		waitForConnectionsToEnd();
	}

	@Test
	void theUsbQueryFindsNoDeviceSoTheChosenOneShowsAsAbsent() throws Exception
	{
		UsbDevice cutter = new UsbDevice("Cutter", "USB#VID_0001&PID_0002");
		RemoteUSBPort port = pointed(new RemoteUSBPort(cutter));
		port.connect();
		port.scanPort();
		port.disconnect();
		for (int i = 0; i < 100 && (port.deviceList.isEmpty() || port.connected); i++)
			Thread.sleep(50);
		assertEquals(1, port.deviceList.size());
		assertFalse(cutter.isActive());
		waitForConnectionsToEnd();
	}

	@Test
	void aSecondServerOnATakenAddressStopsAndAClientThatResetsIsLetGo() throws Exception
	{
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new PortServer(serverAddress).run());

		try (Socket client = new Socket(serverAddress, PortServer.PORT_SERVER_PORT))
		{
			client.getOutputStream().write(("8" + DELIMITER + "USB").getBytes());
			assertEquals('9', client.getInputStream().read());
			client.setSoLinger(true, 0);
		}
		waitForConnectionsToEnd();
	}

	@Test
	void aClientKeepsItsAddressWhileAutoFindIsOnAndFailsToOpenWithNoServerThere() throws Exception
	{
		RemoteLPTPort port = pointed(new RemoteLPTPort("LPT1", 0));
		RemotePort.RemoteUI remote = (RemotePort.RemoteUI) ((JComponent) port.createProxy(null, null)).getComponent(0);
		JTextField address = (JTextField) ((JComponent) remote.getComponent(2)).getComponent(1);
		remote.focusLost(new FocusEvent(address, FocusEvent.FOCUS_LOST));
		CountDownLatch done = new CountDownLatch(1);
		port.parent.performAction(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(serverAddress, port.serverAddress);

		RemoteRS232Port nowhere = new RemoteRS232Port();
		nowhere.new IPMessage(nowhere, "127.0.0.2").performAction();
		assertThrows(IOException.class, () -> nowhere.open());
	}

	@Test
	void aWriteMessageKeepsDelimitersInsideItsData()
	{
		byte[] raw = ("6" + DELIMITER + "12" + DELIMITER + "a" + DELIMITER + "b").getBytes();
		Message msg = new Message(raw, raw.length);
		assertEquals(Message.WRITE, msg.getMessageType());
		assertEquals("12", msg.getParameter(0));
		assertEquals("a" + DELIMITER + "b", msg.getParameter(1));
	}
}
