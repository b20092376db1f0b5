package onyx.core.printservice;

import onyx.printer.exception.PrintException;

/**
 * Told about the progress and the problems of a print.
 */
public interface IPrintStatusListener
{
    /**
     * @param printComplete the part printed so far, 0..1
     */
    public void printStatusUpdated(float printComplete);

    /**
     * @param e the problem met while printing
     */
    public void handlePrintException(PrintException e);
}
