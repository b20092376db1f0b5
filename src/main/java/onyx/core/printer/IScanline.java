package onyx.core.printer;

/**
 * One scanline of print data, filled by a printable.
 */
public interface IScanline
{
	/**
	 * Writes bytes into the scanline after those already written.
	 * @param data the bytes
	 * @param offset the first byte of data to write
	 * @param length the number of bytes to write
	 */
	public void write(byte[] data, int offset, int length);

	/**
	 * Pads the rest of the scanline after the written bytes.
	 */
	public void fillToEnd();
}
