package onyx.core.printer;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs PrintProvider.printDone on the provider's active object thread.
 */
class PrintDoneTask implements IActiveMessage
{
	private final PrintProvider provider;
	private final int printerID;

	PrintDoneTask(PrintProvider provider, int printerID)
	{
		this.provider = provider;
		this.printerID = printerID;
	}

	public void performAction()
	{
		provider.printDone(printerID);
	}
}
