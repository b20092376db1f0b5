package onyx.core.printservice;

/**
 * A way for the {@link PrintService} to print a {@link PrintRequest}.
 */
public interface IPrintServicePlugin
{
    /**
     * Prints the request; blocks until done.
     * 
     * @return true when the request was printed
     */
    public boolean doPrint(PrintRequest request);

    /**
     * Cancels the running print.
     */
    public void cancelPrint();

    /**
     * @param listener told about progress and problems of the print
     */
    public void registerListener(IPrintStatusListener listener);
}
