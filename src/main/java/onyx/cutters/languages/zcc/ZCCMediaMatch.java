/*
 * Root of the match tree: printer list head and tail cursor.
 */
package onyx.cutters.languages.zcc;

public class ZCCMediaMatch
{
    public ZCCPrinterInfo printer;
    public ZCCPrinterInfo currentPrinter;
}
