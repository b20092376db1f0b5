package onyx.mediamanager.updates;

import onyx.printer.PageSize;

/**
 * Told by PageSizeUpdateManager when the current page size changes.
 */
public interface PageSizeUpdateListener
{
	/**
	 * @param source the object that made the change
	 */
	public void processPageSizeChange(Object source, PageSize pageSize);
}
