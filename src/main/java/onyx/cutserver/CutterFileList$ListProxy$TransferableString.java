/*
 * Drag-and-drop payload that carries one string and offers it only in the Unicode plain-text
 * flavor.
 */
package onyx.cutserver;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

class CutterFileList$ListProxy$TransferableString
    implements Transferable, Serializable
{

    private static final long serialVersionUID = -2083595840365647053L;
    private String value;

    public CutterFileList$ListProxy$TransferableString(CutterFileList$ListProxy proxy, String value)
    {
        super();
        this.proxy = proxy;
        this.value = value;
    }

    public Object getTransferData(DataFlavor flavor)
    {
        // The string is encoded with the charset named by the requested flavor's charset parameter
        // and returned as a byte stream; any other flavor gets null.
        if(flavor.equals(DataFlavor.getTextPlainUnicodeFlavor()))
            return new ByteArrayInputStream(value.getBytes(Charset.forName(flavor.getParameter("charset"))));
        else
            return null;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return (new DataFlavor[] {
            DataFlavor.getTextPlainUnicodeFlavor()
        });
    }

    /**
     * The supported check tests the unicode plain-text flavor, which getTransferData answers.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavor.equals(DataFlavor.getTextPlainUnicodeFlavor());
    }

    final CutterFileList$ListProxy proxy;
}
