package onyx.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;

import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/**
 * Port that writes each job to its own file in a folder, for devices that pick their jobs up from
 * a shared or hot folder. Drivers name the file with setFile before open; without a name the file
 * is named after the time it was opened. Closing ends the file and forgets the name, so the next
 * job never overwrites this one.
 */
public class FolderPort implements IPort
{
	private boolean readAccess;
	private boolean writeAccess;
	private String folder;

	private transient VisualProxyManager proxyManager;
	private transient String fileName;
	private transient OutputStream outputStream;

	public FolderPort(boolean readAccess, boolean writeAccess, String folder)
	{
		initTransients();
		this.readAccess = readAccess;
		this.writeAccess = writeAccess;
		this.folder = folder;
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
		return PortType.Folder;
	}

	public boolean isBiDirectional()
	{
		return readAccess;
	}

	public String getFolder()
	{
		return folder;
	}

	public void setFolder(String folder)
	{
		this.folder = folder;
		proxyManager.updateProxies();
	}

	/**
	 * Names the file the next open creates in the folder.
	 */
	public void setFile(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * @return the file the current (or next) job goes to, null while no name is set
	 */
	public File getFile()
	{
		if (fileName == null || folder == null)
		{
			return null;
		}
		return new File(folder, fileName);
	}

	public int open() throws IOException, InterruptedException
	{
		if (!writeAccess)
		{
			return 0;
		}
		if (folder == null || folder.length() == 0)
		{
			throw new IOException("No folder chosen for the folder port");
		}
		File dir = new File(folder);
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("Cannot create folder " + dir);
		}
		if (fileName == null)
		{
			fileName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".prn";
		}
		closeStream();
		outputStream = new FileOutputStream(new File(dir, fileName));
		return 0;
	}

	public byte[] read() throws IOException
	{
		File file = getFile();
		if (!readAccess || file == null)
		{
			throw new IOException("Folder port is not readable");
		}
		return Files.readAllBytes(file.toPath());
	}

	public int write(byte[] command) throws IOException
	{
		if (outputStream == null)
		{
			throw new IOException("Folder port is not open");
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
		try
		{
			closeStream();
		}
		finally
		{
			fileName = null;
		}
		return 0;
	}

	private void closeStream() throws IOException
	{
		if (outputStream != null)
		{
			OutputStream out = outputStream;
			outputStream = null;
			out.close();
		}
	}

	@Override
	public String toString()
	{
		return PortType.Folder.toFancyString();
	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		return proxyManager.addProxy(new PathProxyUI(true)
		{
			private static final long serialVersionUID = 1L;

			String getPath()
			{
				return folder;
			}

			void setPath(String path)
			{
				folder = path;
			}
		});
	}
}
