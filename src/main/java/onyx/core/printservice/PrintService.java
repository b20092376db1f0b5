package onyx.core.printservice;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import onyx.core.printer.NativePrintServicePlugin;
import onyx.core.printer.PrintMethod;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;

/**
 * This is the printing queue. Submit a {@link PrintRequest} in order to push the request through the
 * appropriate RIP and send it to the printer.
 * 
 * 
 */
public class PrintService
{
    private static PrintService instance;

    private final ThreadPoolExecutor printExecutor;

    private final AtomicBoolean printingEnabled;

    /**
     * Provides access to PrintService
     * 
     * @return {@link PrintService}
     */
    public static synchronized PrintService getInstance ()
    {
        // Lazy creation under the class lock; the thread count is read from properties only once,
        // so later property changes have no effect.
        if (instance == null)
        {
            // Makes this the default value
            String defaultSimulPrints = "1";
            String numSimulPrintsStr = OnyxApp.getProperty ("num_simultaneous_prints", defaultSimulPrints);
            // A non-numeric property falls back to 1 print at a time.
            int maxSimulPrints = DefaultParser.parseIntDefault (numSimulPrintsStr, 1);
            instance = new PrintService (maxSimulPrints);
        }
        return instance;
    }

    private PrintService (int maxSimulPrints)
    {
        // The queue is unbounded, so the pool never grows past its core size of 1; maxSimulPrints
        // has no effect on concurrency and requests run one after another.
        printExecutor = new ThreadPoolExecutor (1,
                maxSimulPrints,
                5L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable> (),
                new PriorityThreadFactory (Thread.NORM_PRIORITY,
                        "PrintServiceThread"));
        printingEnabled = new AtomicBoolean (true);
    }

    /**
     * Set a flag to enable printing or not.
     * 
     * @param enabled
     */
    public void enablePrinting (boolean enabled)
    {
        printingEnabled.set (enabled);
    }

    /**
     * @return boolean flag indiciation if printing is enabled or not.
     */
    public boolean isPrintingEnabled ()
    {
        return printingEnabled.get ();
    }

    /**
     * Submits a {@link PrintRequest} to the PrintService for processing (Rip and print to the specified printer)
     * 
     * @param printRequest
     *            - instance of {@link PrintRequest}
     * @param listener
     *            - callback for print progress
     * @return {@link Future} the print job result or null if printing is not enabled
     */
    @SuppressWarnings ("incomplete-switch")
    public Future<Boolean> submitRequest (PrintRequest printRequest, IPrintStatusListener listener)
    {
        // Disabled printing returns null rather than a Future, so callers must null-check.
        if (!printingEnabled.get ()) return null;

        IPrintServicePlugin plugin = null;

        switch (PrintMethod.getAppPrintMethod ())
        {
            // RIP_QUEUE and PRINT_DIRECT share the native plugin; IMAGE_WRITER and SCREEN_PRINTER
            // share the screen plugin.
            case RIP_QUEUE:
                plugin = new NativePrintServicePlugin ();
                break;
            case IMAGE_WRITER:
                plugin = new ScreenPrintServicePlugin ();
                break;
            case PRINT_DIRECT:
                plugin = new NativePrintServicePlugin ();
                break;
            case SCREEN_PRINTER:
                plugin = new ScreenPrintServicePlugin ();
                break;
            default:
                ErrorLog.getInstance ().logError (
                        "The PrintRequest could not be handled because the printing method: "
                                + PrintMethod.getAppPrintMethod () + " is not currently supported!");
                break;
        }

        // An unsupported method was already logged; returning null matches the disabled case.
        if (plugin == null) return null;

        // The listener is registered before the task is queued, so no status update can be missed.
        plugin.registerListener (listener);

        // The task itself is returned as the Future, so the caller can wait on or cancel the
        // queued print.
        PrintServiceFutureTask task = new PrintServiceFutureTask (this, plugin, printRequest);
        printExecutor.execute (task);
        return task;
    }
}
