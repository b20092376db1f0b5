package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs PrintProvider.requestPrint on the provider's active object thread.
 */
class PrintRequestTask implements IActiveMessage
{
	private final PrintProvider provider;
	private final PrintServiceRequest request;

	PrintRequestTask(PrintProvider provider, PrintServiceRequest request)
	{
		this.provider = provider;
		this.request = request;
	}

	public void performAction()
	{
		provider.requestPrint(request);
	}
}
