/*
 * Linked-list node for a printer: name, group list, tail cursor.
 */
package onyx.cutters.languages.zcc;

public class ZCCPrinterInfo
{
    public String printerName;
    public ZCCMediaGroupInfo MediaGroup;
    ZCCMediaGroupInfo currentMediaGroup;
    public ZCCPrinterInfo next;
}
