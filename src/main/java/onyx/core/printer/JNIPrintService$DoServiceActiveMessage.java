package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs doService of the print service on its active object thread.
 */
class JNIPrintService$DoServiceActiveMessage implements IActiveMessage
{
	private final JNIPrintService service;
	private final PrintServiceRequest request;

	JNIPrintService$DoServiceActiveMessage(JNIPrintService service, PrintServiceRequest request)
	{
		this.service = service;
		this.request = request;
	}

	public void performAction()
	{
		service.doService(request);
	}
}
