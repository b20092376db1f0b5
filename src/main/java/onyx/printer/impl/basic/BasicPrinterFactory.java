package onyx.printer.impl.basic;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.repository.IPrinterFactory;

/**
 * @Description: factory creating basic printers, media groups, media and modes.
 */
public class BasicPrinterFactory implements IPrinterFactory
{
	
	/** 
	 * Creates a new instance of media 
	 */
	public IMedia createMedia(String name, IMediaGroup group)
	{
		// Each factory method returns the basic implementation, tied to the group, printer or
		// media given.
		return new BasicMedia(name, group);
	}

	/** 
	 * Creates a new instance of media Group 
	 */
	public IMediaGroup createMediaGroup(String name, IPrinter printer)
	{
		return new BasicMediaGroup(name, printer);
	}
	
	/** 
	 * Creates a new instance of mode 
	 */
	public IMode createMode(String name, IMedia media)
	{
		return new BasicMode(name, media);
	}
	
	/** 
	 * Creates a new instance of Printer 
	 */
	public IPrinter createPrinter(String name)
	{
		// The new printer starts active, with the default dot pattern list and empty screen, color
		// and port lists.
		return new BasicPrinter(name);
	}
	
}
