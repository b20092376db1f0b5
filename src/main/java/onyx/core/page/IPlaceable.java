package onyx.core.page;

import java.awt.Dimension;

import onyx.cutfile.ICutFile;
import onyx.framework.activeobject.IResponse;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.utils.Resolution;

/**
 * Implemented by items that have data to be printed on a page.
 * @see PlacedChild
 */
public interface IPlaceable extends IVisualProxyProvider
{
	/**
	 * Returns the cut data associated with this placeable, if one exists.
	 * @return cut data object or null
	 */
	public ICutFile getCutData();
	
	/**
	 * Returns the size of the placeable, taking its current zoom
	 * level into account.
	 * @return size of the placeable
	 */
	public Dimension getSize();
	
	/**
	 * Returns the data of one scanline of the placeable, taking
	 * its current zoom level into account.
	 * @param dy scanline to start getting data from
	 * @param resolution image resolution
	 * @param data scanline info container
	 * @return pointer to the data
	 */
	abstract public byte[] getScanLine(int dy, Resolution resolution, byte[] data);
	
	/**
	 * Prepares scanline access starting at the given scanline.
	 */
	abstract public void initScanlines(int dy, Resolution resolution);
	
	/**
	 * Sets the zoom level of the placeable.
	 * @param newZoom new zoom level to set 
	 */
	abstract public void setZoom(double newZoom);
	
	/**
	 * Returns the current zoom level.
	 * @return current placeable zoom
	 */
	abstract public double getZoom();
	
	/**
	 * Causes the Placeable to perform any necessary initialization
	 * and store any necessary print status data in the Response object.
	 */
	abstract public void prepareToPrint(IResponse response);
	
	/**
	 * Causes the Placeable to perform any necessary cleanup
	 * operations after printing.
	 */
	abstract public void finishPrint();
}
