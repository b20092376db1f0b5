package onyx.core.page;

import java.awt.Dimension;

import onyx.cutfile.ICutFile;
import onyx.framework.activeobject.IResponse;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.utils.Resolution;

/**
 * A mark printed on a page (e.g. a registration mark for a cutter): it is ripped from its own
 * image, printed scanline by scanline and carries its own cut data.
 */
public interface IMark
{
	/** Adds the mark's rip settings to a request. */
	public void modifyServiceRequest(ServiceRequest request);

	/** @return the cut data of the mark */
	public ICutFile getCutData();

	/** @return the size of the mark (mm) */
	public Dimension getSize();

	/**
	 * @return the bytes of a scanline of the print image, an empty array past the last line
	 */
	public byte[] getScanLine(int lineNum, Resolution resolution, byte[] buffer);

	/** Prepares the scanlines from the line on. */
	public void initScanlines(int lineNum, Resolution resolution);

	public void setZoom(double zoom);

	public double getZoom();

	/** Rips the print image; the response is told when it is ready. */
	public void prepareToPrint(IResponse response);

	/** Releases the print image after printing. */
	public void finishPrint();
}
