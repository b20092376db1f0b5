package onyx.core.printservice;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The future of one print of the {@link PrintService}: runs the plugin on the request, and
 * cancelling it cancels the print.
 */
public class PrintServiceFutureTask extends FutureTask<Boolean>
{
    private final IPrintServicePlugin plugin;

    public PrintServiceFutureTask (final PrintService service, final IPrintServicePlugin plugin, final PrintRequest request)
    {
        super (new Callable<Boolean> ()
        {
            public Boolean call ()
            {
                return Boolean.valueOf (plugin.doPrint (request));
            }
        });
        this.plugin = plugin;
    }

    @Override
    public boolean cancel (boolean mayInterruptIfRunning)
    {
        plugin.cancelPrint ();
        return super.cancel (mayInterruptIfRunning);
    }
}
