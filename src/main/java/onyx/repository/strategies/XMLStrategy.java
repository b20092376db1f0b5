package onyx.repository.strategies;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;

/**
 * Keeps a settings tree in XML: every node is a "node" element whose "name" attribute is the node
 * name; its other attributes are the node's attributes and its child elements its children.
 * Subclasses bring the parser.
 */
public abstract class XMLStrategy implements IStrategy
{
	protected static final String TAG_NODE = "node";
	protected static final String ATTR_NAME = "name";
	protected static final String ENCODING = "UTF-8";

	/**
	 * @return the root node read from the stream, null when it cannot be read
	 */
	public abstract NamedNode load(InputStream stream);

	/**
	 * Writes the tree to the stream.
	 */
	protected abstract void write(OutputStream stream, NamedNode root) throws Exception;

	public NamedNode load(FileObject file)
	{
		InputStream stream = null;
		try
		{
			if (file == null || file.getType() != FileType.FILE)
				return null;
			stream = file.getContent().getInputStream();
			return load(stream);
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError("Unable to read " + file + ": " + e);
			return null;
		}
		finally
		{
			close(stream);
			try
			{
				if (file != null)
					file.close();
			}
			catch (Exception e)
			{
				// Ignore
			}
		}
	}

	public NamedNode load(File file)
	{
		InputStream stream = null;
		try
		{
			if (file == null || !file.isFile())
				return null;
			stream = new FileInputStream(file);
			return load(stream);
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError("Unable to read " + file + ": " + e);
			return null;
		}
		finally
		{
			close(stream);
		}
	}

	public boolean save(FileObject file, NamedNode root)
	{
		if (file == null || root == null)
			return false;
		OutputStream stream = null;
		try
		{
			stream = file.getContent().getOutputStream();
			write(stream, root);
			return true;
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError("Unable to write " + file + ": " + e);
			return false;
		}
		finally
		{
			close(stream);
			try
			{
				file.close();
			}
			catch (Exception e)
			{
				// Ignore
			}
		}
	}

	private static void close(java.io.Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (Exception e)
			{
				// Ignore
			}
		}
	}
}
