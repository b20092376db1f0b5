package onyx.core.printer;

import onyx.framework.activeobject.IResponse;

/**
 * Tells the provider that the print of a printer slot has finished, so the slot takes the next job.
 */
class PrintResponseTask implements IResponse
{
	private final PrintProvider provider;
	private final int printerID;

	PrintResponseTask(PrintProvider provider, int printerID)
	{
		this.provider = provider;
		this.printerID = printerID;
	}

	public void respond()
	{
		provider.printDone(printerID);
	}
}
