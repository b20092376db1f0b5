package onyx.framework.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps a byte array so that it can be used the same
 * way as a file, a streamed resource, etc. Can be written too or
 * read from.
 */
public class ByteArrayDO implements IDataObject {
	
	// Attributes
	private ByteArrayOutputStream outputStream;
	private ByteArrayInputStream inputStream;
	
	/**
	 * The no-argument form is write-only: getInputStream throws, and getByteArray returns what has
	 * been written so far.
	 */
	public ByteArrayDO() {
		outputStream = new ByteArrayOutputStream();
		inputStream = null;		
	}
	
	/**
	 * The array form is read-only: getOutputStream throws, and getByteArray must not be called
	 * because outputStream is null.
	 */
	public ByteArrayDO( byte[] data ) {
		outputStream = null;
		inputStream = new ByteArrayInputStream( data );
	}
	
	@Override
	public String getName() {
		// There is no file behind the array, so the name is always empty.
		return "";
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if ( inputStream == null ) {
			throw new IOException("Object not created for input");
		}
		return inputStream;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if ( outputStream == null ) {
			throw new IOException("Object not created for output");
		}
		
		return outputStream;
	}
		
	/**
	 * Get the data that was written into this data object.
	 * @return
	 */
	public byte[] getByteArray() {
		return outputStream.toByteArray(); 
	}

}
