package onyx.core.requests;

import onyx.core.page.messages.PageStateChangedListener;
import onyx.core.printer.IPrintable;
import onyx.framework.activeobject.IResponse;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.printer.PrintSettings;

/**
 * A request to print one printable. Its tree holds the print instructions.
 */
public class PrintServiceRequest extends ServiceRequest
{
	/** What is printed. */
	public final IPrintable printable;

	/** Told about progress and the end of the print; may be null. */
	public final PageStateChangedListener stateListener;

	/** Takes the completed percentage and remaining time; may be null. */
	public final PrintSettings printSettings;

	public PrintServiceRequest(String requestName, IResponse response, IPrintable printable,
			PageStateChangedListener stateListener, PrintSettings printSettings)
	{
		super(requestName, response);
		this.printable = printable;
		this.stateListener = stateListener;
		this.printSettings = printSettings;
	}
}
