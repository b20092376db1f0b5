package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;

/**
 * Print service that prints the printable's image through the system's printer driver (the Java2D
 * print dialog), each job on its own thread.
 */
public class SystemPrintThread implements IPrintService
{
    private Thread printThread;

    public synchronized void doService(PrintServiceRequest request)
    {
        printThread = new Thread(new SystemPrintThread$1(this, request), "SystemPrintThread");
        printThread.start();
    }

    /**
     * Interrupts the running job, which ends the page being printed.
     */
    public synchronized void cancelService()
    {
        if (printThread != null)
        {
            printThread.interrupt();
            printThread = null;
        }
    }
}
