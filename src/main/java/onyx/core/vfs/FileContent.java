package onyx.core.vfs;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content of a {@link FileObject}.
 */
public interface FileContent {

	/** @return the file this is the content of */
	public FileObject getFile();

	public InputStream getInputStream();

	public OutputStream getOutputStream();

	/** Closes the streams of the content. */
	public void close();

	/** @return the size in bytes */
	public long getSize();

	/** @return the path of a local copy of the content */
	public String getLocalPath();

	/** Writes the changes back to the file. */
	public void commit();

	public boolean isOpen();
}
