package onyx.mediamanager.updates;

import onyx.printer.IPrinter;

/**
 * Told by PrinterUpdateManager when the current printer changes.
 */
public interface IPrinterUpdateListener
{
	/**
	 * @param source the object that made the change
	 */
	public void processPrinterChange(Object source, IPrinter printer);
}
