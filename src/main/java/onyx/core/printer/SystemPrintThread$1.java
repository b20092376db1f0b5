package onyx.core.printer;

import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import onyx.core.requests.PrintServiceRequest;

/**
 * Runs one system print job for a request: dialog, print, status report, then the completion
 * callback.
 */
class SystemPrintThread$1 implements Runnable {
    final PrintServiceRequest request;
    final SystemPrintThread thread;

    SystemPrintThread$1(SystemPrintThread thread, PrintServiceRequest request) {
        this.thread = thread;
        this.request = request;
    }

    @Override
    public void run() {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        // If the user cancels the dialog, the method returns before the try block. No state
        // listener, response or completion percent is updated in that case.
        if (printJob.printDialog() == false) {
            return;
        }
        // The returned PageFormat is discarded. print() is called with the job's own page format.
        printJob.defaultPage();

        Printable printable = new SystemPrintThread$ImagePrintable(request.printable);
        printJob.setPrintable(printable);

        try {
            printJob.print();

            // The state listener is optional, and success is reported only if print() returned
            // without throwing.
            if (request.stateListener != null) {
                request.stateListener.finishState(true, "Printing was Successful.");
            }
        } catch (PrinterException printException) {
            if (request.stateListener != null) {
                request.stateListener.finishState(false, "Printing was not successful.");
            }
        } finally {
            // Always notify the caller and mark the job complete.
            if (request.getResponse() != null) {
                request.getResponse().respond();
                // Runs only when a response exists, so without one the completion percent is never
                // set to 100.
                request.printSettings.setCompletedPercent(100.0);
            }
        }
    }
}
