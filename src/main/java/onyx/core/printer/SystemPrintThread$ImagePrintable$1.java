package onyx.core.printer;

import onyx.framework.activeobject.IResponse;

/**
 * Marks the image printable as prepared once the printable has answered.
 */
class SystemPrintThread$ImagePrintable$1 implements IResponse
{
    final SystemPrintThread$ImagePrintable imagePrintable;

    SystemPrintThread$ImagePrintable$1(SystemPrintThread$ImagePrintable imagePrintable)
    {
        this.imagePrintable = imagePrintable;
    }

    public void respond()
    {
        imagePrintable.prepared = true;
    }
}
