package onyx.core.printer;

import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.serviceprovider.ServiceRequest;

/**
 * Runs PrintProvider.cancelPrint on the provider's active object thread.
 */
class CancelPrintTask implements IActiveMessage
{
	private final PrintProvider provider;
	private final ServiceRequest request;

	CancelPrintTask(PrintProvider provider, ServiceRequest request)
	{
		this.provider = provider;
		this.request = request;
	}

	public void performAction()
	{
		provider.cancelPrint(request);
	}
}
