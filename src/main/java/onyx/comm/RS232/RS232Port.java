package onyx.comm.RS232;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Formatter;

import javax.swing.JComponent;

import lombok.SneakyThrows;
import onyx.comm.IPort;
import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

/**
 * The RS232 port implementation for a serial port on the computer. The port
 * name, baud rate, data bits, stop bits, parity and flow control can be set
 * and read (for GUI purposes); every change updates the visual proxies.
 * 
 * The IActiveObjectDelegate is used so that the setters are processed on the
 * active object's thread.
 */

public class RS232Port implements IPort {
	private transient IActiveObjectDelegate	activeDelegate;
	private transient VisualProxyManager	proxyManager;

	String	portName;	// The com port to use
	int baudRate;                                // The baudrate to use...
	int dataBits;                          // The number of data bits to use
	int stopBits;                              // num stop bits to use
	ParityType	parity;		// the parity class
	FlowControlType	flowControl;	// the flow control class
	private int timeoutValue;

	private transient OutputStream	os;
	private transient InputStream	is;
	private transient SerialPort	sPort;

	// Default Ctor
	public RS232Port() {
		// A value of -1 means no receive timeout; open() applies a timeout only when the value is
		// greater than 0.
		this.timeoutValue = -1;
		initTransients();
	
		this.portName = "COM1";
	
		this.baudRate = 9600;
		this.dataBits = 8;
		this.stopBits = 1;
		this.parity = ParityType.NONE;
		this.flowControl = FlowControlType.HARDWARE;
	}

	/**
	 * Ctor to setup all the variables for this rs232 port.
	 * 
	 * @param portName
	 * @param baudRate
	 * @param dataBits
	 * @param stopBits
	 * @param parity
	 * @param flowControl
	 */
	public RS232Port(String portName, int baudRate, int dataBits, int stopBits, ParityType parity, FlowControlType flowControl)
	{
		this();
		
		this.portName = portName;
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
		this.flowControl = flowControl;
	}

	public void initTransients()
	{
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();

		this.proxyManager = new VisualProxyManager();
	}

	public void setPortName(final String portName)
	{
		// When the delegate takes the call, it will run this same setter later on the active
		// object's thread and we return at once. Only the pass that is not queued stores the value
		// and notifies the proxies. Every setter below follows this pattern.
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				RS232Port.this.setPortName(portName);
			}
		}))
			return;

		this.portName = portName;

		this.proxyManager.updateProxies();
	}

	public void setBaudRate(final int baudRate)
	{
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				RS232Port.this.setBaudRate(baudRate);
			}
		}))
			return;

		this.baudRate = baudRate;
		
		this.proxyManager.updateProxies();
	}

	public void setDataBits(final int dataBits)
	{
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				RS232Port.this.setDataBits(dataBits);
			}
		}))
			return;

		this.dataBits = dataBits;
		
		this.proxyManager.updateProxies();
	}

	public void setStopBits(final int stopBits)
	{
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				RS232Port.this.setStopBits(stopBits);
			}
		}))
			return;

		this.stopBits = stopBits;
		
		this.proxyManager.updateProxies();
	}

	public void setParity(final ParityType parity)
	{
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				RS232Port.this.setParity(parity);
			}
		}))
			return;

		this.parity = parity;
		
		this.proxyManager.updateProxies();
	}

	public void setFlowControl(final FlowControlType flowControl)
	{
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				RS232Port.this.setFlowControl(flowControl);
			}
		}))
			return;

		this.flowControl = flowControl;
		
		this.proxyManager.updateProxies();
	}
	
	/**
	 * Set the read timeout for this port.
	 * @param timeoutValue The timeout in milliseconds.
	 */
	public void setReadTimeout(final int timeoutValue)
	{
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				RS232Port.this.setReadTimeout(timeoutValue);
			}
		}))
			return;

		// Unlike the other setters, this one does not update the proxies, because no proxy field
		// shows the timeout.
		this.timeoutValue = timeoutValue;
	}

	/**
	 * This is a hook to allow the developer to perform any additional
	 * initialization they wish to perform when creating the port.
	 */
	public void init()
	{
	}

	/**
	 * Opens the COM port on the computer. Look for exceptions.
	 * 
	 */
	@SneakyThrows
	public int open() throws IOException
	{
		CommPortIdentifier portId;

		// Find the COM port
		try
		{
			portId = CommPortIdentifier.getPortIdentifier(this.portName);
		}
		catch (NoSuchPortException nspe)
		{
			ErrorLog.getInstance().logError("RS232Port: Could not get port ID for " + this.portName + ".");
			
			StringBuffer buf = new StringBuffer();
			Formatter f = new Formatter(buf);
			f.format(getString("cant_get_port_id_fmt"), this.portName);
			f.close();

			throw new IOException(buf.toString());
		}

		// Attempt to open the port, wait 30 seconds if it's in use
		try
		{
			// Blocks for up to 30000 ms (30 s) waiting for another owner to release the port.
			this.sPort = (SerialPort) portId.open("OnyxRS232Port", 30000);
		}
		catch (PortInUseException pe)
		{
			ErrorLog.getInstance().logError("RS232Port: " + portId.getName() + " is already in use by " + portId.getCurrentOwner());
			throw new IOException(pe.getMessage());
		}

		// Set the timeout if it exists.
		if (this.timeoutValue > 0)
		{
			try
			{
				this.sPort.enableReceiveTimeout(this.timeoutValue);
			}
			catch (UnsupportedCommOperationException uce)
			{
				ErrorLog.getInstance().logError("RS232Port: Unable to set the read timeout value.");
				this.sPort.close();
				throw new IOException(uce.getMessage());
			}
		}

		// Set the port characteristics like baudrate, number of bits, etc.
		try
		{
			// Settings changed after open() do not reach an already opened port; they take effect
			// on the next open().
			this.sPort.setSerialPortParams(this.baudRate, this.dataBits, this.stopBits, this.parity.getValue());
		}
		catch (UnsupportedCommOperationException uce)
		{
			ErrorLog.getInstance().logError("RS232Port: Unable to set the port settings.");
			this.sPort.close();
			throw new IOException(uce.getMessage());
		}

		// Set the flow control mode...
		try
		{
			this.sPort.setFlowControlMode(this.flowControl.getValue());
		}
		catch (UnsupportedCommOperationException uce)
		{
			ErrorLog.getInstance().logError("RS232Port: Unable to set the flow control mode.");
			this.sPort.close();
			throw new IOException(uce.getMessage());
		}

		// Open the I/O streams
		try
		{
			this.os = this.sPort.getOutputStream();
			if (isBiDirectional() == true)
			{
				this.is = this.sPort.getInputStream();
			}
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError("RS232Port: Unable to open streams.");
			// The port is released here on stream failure, as it is on the earlier setting
			// failures after it has been acquired.
			this.sPort.close();
			throw new IOException(e.getMessage());
		}

		return 0;
	}

	/**
	 * This reads data from the underlying stream, or waits until it can. It is
	 * in effect a block read. The data is read as it becomes available, and
	 * really depends on the amount of data stored in the rx buffer.
	 * 
	 */

	@SneakyThrows
	public byte[] read() throws IOException, InterruptedException
	{
		// If the port is bi-directional then read from it.
		if (isBiDirectional() == true)
		{
			byte[] buf = new byte[1024];
			int length = -1;

			try
			{
				// Note: This method WILL BLOCK. If there's no data, then it
				// waits (max 'timeoutvalue').
				length = (this.is == null ? -1 : this.is.read(buf, 0, buf.length));
				// End of stream, or a missing input stream, is reported as InterruptedException
				// and is thrown unchecked through @SneakyThrows.
				if (length < 0)
					throw new InterruptedException();
				byte[] work;
				work = new byte[length];
				// Copies out only the bytes actually read. For example, 17 bytes read gives a
				// 17-byte array.
				System.arraycopy(buf, 0, work, 0, length);
				return work;
			}
			catch (IOException e)
			{
				ErrorLog.getInstance().logError("Could not read from RS232 port.");
				throw new IOException(e.getMessage());
			}
		}
		else
			// It's not bi-directional, therefore throw an exception.
			throw new IOException("RS232Port: The Port is not bi-directional.  Could not read from the port!");
	}

	/**
	 * Writes to the RS232 stream. Any error is logged and rethrown.
	 * 
	 */
	@SneakyThrows
	public int write(byte[] bytes) throws IOException
	{
		try
		{
			// Before open(), or if opening failed, os is null and the write is silently dropped.
			if (this.os != null)
				this.os.write(bytes);
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError("Unable to write to RS232 port.");
			throw new IOException(e.getMessage());
		}

		return 0;
	}

	/**
	 * Writing a byte string to our rs port. The underlying routine will use a
	 * byte array.
	 * 
	 */
	public int write(ByteString str) throws IOException
	{
		return write(str.getBytes());
	}

	/**
	 * Closes the port, shuts down the streams and closes the port.
	 * 
	 */

	@SneakyThrows
	public int close() throws IOException
	{
		try
		{
			if (this.os != null)
				this.os.close();
			if (this.is != null)
				this.is.close();
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError("Could not close I/O streams.");
			throw new IOException(e.getMessage());
		}

		// The streams are closed before the port. Since the fields are not cleared, a second
		// close() calls close on them again.
		if (this.sPort != null)
			this.sPort.close();

		return 0;
	}

	/**
	 * @return The port type for this object.
	 */
	public PortType type()
	{
		return PortType.RS232;
	}

	/**
	 * @return Since there are two communications streams, this object will
	 *         return that it is bi-directional.
	 */

	public boolean isBiDirectional()
	{
		return true;
	}

	@Override
	public String toString()
	{
		return PortType.RS232.toFancyString();
	}

	/*
	 * Helper method...
	 */
	static String getString(String key)
	{
		return PortManager.getString(key);
	}

	@Override
	public JComponent createProxy(UIProperty prop, UIType type)
	{
		// Every proxy is registered with proxyManager, so setter changes refresh all open views of
		// this port.
		return this.proxyManager.addProxy(new RS232PortProxyUI(this));
	}
}
