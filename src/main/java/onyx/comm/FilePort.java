package onyx.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.swing.JComponent;

import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/**
 * Port that writes everything sent between open and close into one chosen file (print to file).
 * Each open starts the file anew.
 */
public class FilePort implements IPort
{
	private boolean readAccess;
	private boolean writeAccess;
	private String path;

	private transient VisualProxyManager proxyManager;
	private transient OutputStream outputStream;

	public FilePort(boolean readAccess, boolean writeAccess)
	{
		initTransients();
		this.readAccess = readAccess;
		this.writeAccess = writeAccess;
	}

	public void initTransients()
	{
		proxyManager = new VisualProxyManager();
	}

	public void init()
	{
	}

	public PortType type()
	{
		return PortType.FILE;
	}

	public boolean isBiDirectional()
	{
		return readAccess;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
		proxyManager.updateProxies();
	}

	public int open() throws IOException
	{
		if (!writeAccess)
		{
			return 0;
		}
		if (path == null || path.length() == 0)
		{
			throw new IOException("No file chosen for the file port");
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())
		{
			throw new IOException("Cannot create folder " + file.getParentFile());
		}
		close();
		outputStream = new FileOutputStream(file);
		return 0;
	}

	public byte[] read() throws IOException
	{
		if (!readAccess || path == null)
		{
			throw new IOException("File port is not readable");
		}
		return Files.readAllBytes(new File(path).toPath());
	}

	public int write(byte[] command) throws IOException
	{
		if (outputStream == null)
		{
			throw new IOException("File port is not open");
		}
		outputStream.write(command);
		return 0;
	}

	public int write(ByteString command) throws IOException
	{
		return write(command.getBytes());
	}

	public int close() throws IOException
	{
		if (outputStream != null)
		{
			OutputStream out = outputStream;
			outputStream = null;
			out.close();
		}
		return 0;
	}

	@Override
	public String toString()
	{
		return PortType.FILE.toFancyString();
	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		return proxyManager.addProxy(new PathProxyUI(false)
		{
			private static final long serialVersionUID = 1L;

			String getPath()
			{
				return path;
			}

			void setPath(String newPath)
			{
				path = newPath;
			}
		});
	}
}
