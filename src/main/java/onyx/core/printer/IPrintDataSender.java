package onyx.core.printer;

/**
 * Sends the scanlines of a printable to the printer.
 */
public interface IPrintDataSender
{
	/**
	 * Sends a filled scanline.
	 * @param scanline the scanline, or null when the printable has no more lines
	 */
	public void printScanline(IScanline scanline);
}
