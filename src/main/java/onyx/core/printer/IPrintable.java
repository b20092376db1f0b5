package onyx.core.printer;

import javax.media.jai.PlanarImage;

import onyx.framework.activeobject.IResponse;
import onyx.framework.utils.Resolution;

/**
 * Something that can be printed, as a whole image or scanline by scanline.
 */
public interface IPrintable
{
	/** @return the image to print */
	public PlanarImage getPrintImage();

	/** @return the resolution of the print image */
	public Resolution getPrintResolution();

	/** @return the number of scanlines */
	public int getTotal();

	/** @return the number of bytes of one scanline */
	public int getScanlineSize();

	/**
	 * Prepares the printable to send its scanlines to the sender.
	 * @param printSender the sender the scanlines go to
	 * @param response told when the printable is ready
	 */
	public void prepareToSendScanlines(IPrintDataSender printSender, IResponse response);

	/**
	 * Fills the next scanline and hands it to the sender.
	 */
	public void requestScanline(IScanline scanline);
}
