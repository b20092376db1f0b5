package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;

/**
 * Print service that shows the printable's image on the screen instead of printing it.
 */
public class ScreenPrinter implements IPrintService
{
    private PrintServiceRequest request;

    /**
     * Prepares the printable; once it is ready its image is shown and the request's response is
     * told.
     */
    public synchronized void doService(PrintServiceRequest request)
    {
        if (request == null || request.printable == null)
        {
            return;
        }
        this.request = request;
        request.printable.prepareToSendScanlines(null, new ScreenPrinter$1(this, request));
    }

    public synchronized void cancelService()
    {
        if (request != null && request.stateListener != null)
        {
            request.stateListener.cancelState();
        }
        request = null;
    }
}
