package onyx.core.printer;

import java.awt.Dimension;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.IResponse;
import onyx.framework.utils.ImageUtil;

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
        request.printable.prepareToSendScanlines(null, new PreviewResponse(this, request));
    }

    public synchronized void cancelService()
    {
        if (request != null && request.stateListener != null)
        {
            request.stateListener.cancelState();
        }
        request = null;
    }

    /**
     * Response that shows the print image in an on-screen preview, then forwards to the request's own
     * response.
     */
    static class PreviewResponse implements IResponse {
        final PrintServiceRequest request;
        final ScreenPrinter printer;

        PreviewResponse(ScreenPrinter printer, PrintServiceRequest request) {
            this.printer = printer;
            this.request = request;
        }

        @Override
        public void respond() {
            // Fixed 500 x 500 preview window size, whatever the image resolution.
            Dimension previewSize = new Dimension(500, 500);
            ImageUtil.displayImage(request.printable.getPrintImage(), "ScreenPrinter", previewSize);
            IResponse response = request.getResponse();
            // The chained response is optional. With none attached, only the preview is shown.
            if (response != null) {
                response.respond();
            }
        }
    }
}
