package onyx.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.JComponent;

import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

/**
 * Wraps another port and collects the bytes written to it, so a driver's many small commands reach
 * the device in larger blocks. The block is sent when it would grow past the buffer size, before
 * every read (so a reply is never asked for before its command went out) and on close. Everything
 * else, the type included, is the wrapped port's.
 */
public class BufferedPort implements IPort
{
	private static final int DEFAULT_BUFFER_SIZE = 4096;

	private final IPort port;
	private final int bufferSize;
	private final ByteArrayOutputStream buffer;

	public BufferedPort(IPort port)
	{
		this(port, DEFAULT_BUFFER_SIZE);
	}

	public BufferedPort(IPort port, int bufferSize)
	{
		this.port = port;
		this.bufferSize = bufferSize;
		this.buffer = new ByteArrayOutputStream(bufferSize);
	}

	/**
	 * @return the wrapped port
	 */
	public IPort getPort()
	{
		return port;
	}

	public void init()
	{
		buffer.reset();
		port.init();
	}

	public void initTransients()
	{
		port.initTransients();
	}

	public PortType type()
	{
		return port.type();
	}

	public boolean isBiDirectional()
	{
		return port.isBiDirectional();
	}

	public int open() throws IOException, InterruptedException
	{
		buffer.reset();
		return port.open();
	}

	public byte[] read() throws IOException, InterruptedException
	{
		flush();
		return port.read();
	}

	public int write(byte[] command) throws IOException
	{
		if (buffer.size() + command.length > bufferSize)
		{
			flush();
		}
		// A block larger than the whole buffer goes straight through.
		if (command.length >= bufferSize)
		{
			return port.write(command);
		}
		buffer.write(command, 0, command.length);
		return 0;
	}

	public int write(ByteString command) throws IOException
	{
		return write(command.getBytes());
	}

	/**
	 * Sends what has been collected so far to the wrapped port.
	 */
	public int flush() throws IOException
	{
		if (buffer.size() == 0)
		{
			return 0;
		}
		byte[] bytes = buffer.toByteArray();
		buffer.reset();
		return port.write(bytes);
	}

	public int close() throws IOException
	{
		try
		{
			flush();
		}
		finally
		{
			port.close();
		}
		return 0;
	}

	@Override
	public String toString()
	{
		return port.toString();
	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		return port.createProxy(property, type);
	}
}
