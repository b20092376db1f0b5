package onyx.repository;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Makes the printer objects the repositories load from disk.
 */
public interface IPrinterFactory
{
	public IPrinter createPrinter(String name);

	public IMediaGroup createMediaGroup(String name, IPrinter printer);

	public IMedia createMedia(String name, IMediaGroup group);

	public IMode createMode(String name, IMedia media);
}
