package onyx.framework.localization;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import onyx.framework.utils.ErrorLog;

/**
 * Base class for the XML writers, which are used to write dictionary
 * and resource files.
 */
public abstract class XMLWriter {

	/**
	 * Enum for the different byte order markings.
	 */
	protected enum BOM{
		/**
		 * Each constant holds the bytes written at the very start of a file to mark its Unicode
		 * encoding and byte order.
		 */
		UTF32_BigEndian(new byte[] { (byte)0x00, (byte)0x00, (byte)0xFE, (byte)0xFF }),
		UTF32_LittleEndian(new byte[] { (byte)0xFF, (byte)0xFE, (byte)0x00, (byte)0x00 }),
		UTF16_BigEndian(new byte[] { (byte)0xFE, (byte)0xFF }),
		UTF16_LittleEndian(new byte[] { (byte)0xFF, (byte)0xFE }),
		UTF8(new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF }); 
		
		byte[] header;
		
		private BOM(byte[] header){
			this.header = header;
		}
	}
	
	/**
	 * Writes the contents into the supplied output stream.
	 * @param out the stream to which the data should be written.
	 * @return true on success, false on error
	 */
	public abstract boolean write(OutputStream out);

	/**
	 * Writes the contents into the supplied file object.
	 * @param file the file to which the data should be written.
	 * @return true on success, false on error
	 */
	public boolean write(File file) {
		// file doesn't exist so lets create before we use
		if(!file.exists()) {
			try {
				// A failure to create the file is only logged; opening the stream below is still
				// tried and decides the result.
				file.createNewFile();
			} catch (IOException e) {
				ErrorLog.getInstance().logError("Unable to create file: " + file.getAbsolutePath());
			}
		}
		FileOutputStream fos;
		try {
			// FileOutputStream truncates an existing file, so earlier contents are replaced rather
			// than appended to.
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			return false;
		}
		// The subclass write is responsible for closing fos.
		return write(fos);
	}

	/**
	 * Returns the string to be used for indentation in a particular xml tag.
	 * @param indentLevel the number of indents desired.
	 * @return a string with the set amount of space.
	 */
	protected static String getIndentString(int indentLevel) {
		StringBuffer buf = new StringBuffer("");
		for (int i = 0; i < indentLevel; i++) {
			// Each level adds two spaces, so level 3 gives six spaces.
			buf.append("  ");
		}
		return buf.toString();
	}

	/**
	 * Gets the header string with the desired encoding.
	 * @param encoding the encoding named in the header.
	 * @return the header string to be added to the first line of a xml file.
	 */
	protected static String getHeaderString(String encoding) {
		// The encoding named here must match the one used by the writer that emits the rest of the
		// document.
		return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n";
	}
	
	/**
	 * Writes the byte order marking to the output stream.
	 * This must be done before the header file is set!
	 * @param out the stream to write to
	 * @param bom the byte order marking to write
	 * @throws IOException in event of IO error
	 */
	protected static void writeBOM(OutputStream out, BOM bom) throws IOException{
		// The BOM must be written to the raw stream before any text, because anything earlier in
		// the file would stop readers from recognizing it.
		out.write(bom.header);
	}
}
