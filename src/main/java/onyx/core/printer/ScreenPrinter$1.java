package onyx.core.printer;

import java.awt.Dimension;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.IResponse;
import onyx.framework.utils.ImageUtil;

/**
 * Response that shows the print image in an on-screen preview, then forwards to the request's own
 * response.
 */
class ScreenPrinter$1 implements IResponse {
    final PrintServiceRequest request;
    final ScreenPrinter printer;

    ScreenPrinter$1(ScreenPrinter printer, PrintServiceRequest request) {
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
