package onyx.cutserver;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;

/**
 * Transferable holding a single string.
 */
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
        if(flavor.equals(DataFlavor.getTextPlainUnicodeFlavor()))
            return value;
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
     * The supported check tests plainTextFlavor, while getTransferData answers only the unicode
     * plain-text flavor.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavor.equals(DataFlavor.plainTextFlavor);
    }

    final CutterFileList$ListProxy proxy;
}
