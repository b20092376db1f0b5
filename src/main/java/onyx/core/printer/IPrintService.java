package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;

/**
 * A way of printing a print request.
 */
public interface IPrintService
{
	/** Prints the request; its response is told when done. */
	public void doService(PrintServiceRequest request);

	/** Cancels the running print. */
	public void cancelService();
}
