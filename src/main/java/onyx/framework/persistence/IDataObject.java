package onyx.framework.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A place a DataTree is loaded from and stored to (a file, a byte array...).
 */
public interface IDataObject {

	/**
	 * The name of the data object.
	 */
	public String getName();

	/**
	 * A stream to read the data from.
	 */
	public InputStream getInputStream() throws IOException;

	/**
	 * A stream to write the data to.
	 */
	public OutputStream getOutputStream() throws IOException;
}
