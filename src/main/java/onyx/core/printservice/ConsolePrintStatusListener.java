package onyx.core.printservice;

import onyx.printer.exception.PrintException;

/**
 * Class demonstrates how to listen to print status and handle {@link PrintException}'s
 */
public class ConsolePrintStatusListener implements IPrintStatusListener
{
    /**
     * Prints the current print progress to the console
     * 
     * @param printComplete
     *            - [0,1] progress value of the currently running print
     */
    public void printStatusUpdated(float printComplete)
    {
        // Truncation toward zero, so 0.999 reports 99 and only a full 1.0 reports 100;
        // out-of-range input is clamped below.
        int percentage = (int) (printComplete * 100.0);
        percentage = Math.max(0, percentage);
        percentage = Math.min(100, percentage);
        System.out.println("Print Progress Update: " + percentage + " %");
    }

    /**
     * This method is used to respond to any print flow problems that are encountered.
     * 
     * @param e
     *            - {@link PrintException} specifying the problem
     */
    public void handlePrintException(PrintException e)
    {
        // A null exception is ignored rather than printed, so callers may pass null without a
        // NullPointerException here.
        if (e != null)
            System.out.println("PrintException encountered: " + e.getLocalizedMessage());
    }
}
