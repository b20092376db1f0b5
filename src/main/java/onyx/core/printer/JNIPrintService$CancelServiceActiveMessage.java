package onyx.core.printer;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs cancelService of the print service on its active object thread.
 */
class JNIPrintService$CancelServiceActiveMessage implements IActiveMessage
{
	private final JNIPrintService service;

	JNIPrintService$CancelServiceActiveMessage(JNIPrintService service)
	{
		this.service = service;
	}

	public void performAction()
	{
		service.cancelService();
	}
}
