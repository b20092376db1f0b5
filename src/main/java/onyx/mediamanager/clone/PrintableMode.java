/*
 * Pairs a printer mode with a preview image, a print image and a print number, which stay null,
 * null and -1 until set by a caller. createPrintableModes wraps a collection of modes in iteration
 * order and skips null entries.
 */
package onyx.mediamanager.clone;

import java.util.Collection;
import java.util.LinkedList;

import onyx.core.sourceimage.ISourceImage;
import onyx.printer.IMode;

public class PrintableMode
{
    private IMode mode;
    public ISourceImage previewImage;
    public ISourceImage printImage;
    public int printNum;

    public PrintableMode(IMode mode)
    {
        this.mode = mode;
        previewImage = null;
        printImage = null;
        printNum = -1;
    }

    public IMode getMode()
    {
        return mode;
    }

    @Override
    public String toString()
    {
        // For example, printNum 2, media "Paper A" and mode "Fast" give "2. Paper A (Fast)";
        // before a number is assigned it shows -1.
        return printNum + ". " + mode.getMedia().getName() + " (" + mode.getName() + ")";
    }

    public static Collection<PrintableMode> createPrintableModes(Collection<IMode> modes)
    {
        Collection<PrintableMode> ret = new LinkedList<PrintableMode>();

        for(IMode mode: modes)
        {
            if(mode != null)
            {
                ret.add(new PrintableMode(mode));
            }
        }

        return ret;
    }
}
