package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.IResponse;

/**
 * Holds a queued PrintServiceRequest
 *
 */
class PrintProvider$ArgumentHolder {
    public PrintServiceRequest request;

    /**
     * The response argument is not kept; it is read back from the request when the job starts.
     */
    public PrintProvider$ArgumentHolder(PrintServiceRequest request, IResponse response) {
        this.request = request;
    }
}
