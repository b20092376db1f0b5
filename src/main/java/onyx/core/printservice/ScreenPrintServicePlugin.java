package onyx.core.printservice;

import java.awt.Dimension;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;

import onyx.core.printer.PrintMethod;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.printer.exception.PrintException;

/**
 * Prints without a printer: the image writer method writes the ripped page to a TIFF file in the
 * print folder, the screen printer method shows it on the screen. The page is taken at the mode's
 * resolution and the print image's physical size, the size the native driver is handed.
 */
public class ScreenPrintServicePlugin implements IPrintServicePlugin
{
    private IPrintStatusListener listener;

    private volatile boolean cancelled = false;

    public boolean doPrint (PrintRequest request)
    {
        if (request == null)
            throw new IllegalArgumentException ("The print could not complete because a PrintRequest was not provided.");

        PlanarImage image = JAISourceImage.createScaled (request.printImage, request.mode.getResolution ()).getPlanarImage ();
        progress (0f);
        if (cancelled) return false;

        if (PrintMethod.getAppPrintMethod () == PrintMethod.SCREEN_PRINTER)
        {
            ImageUtil.displayImage (image, request.jobName, new Dimension (500, 500));
        }
        else
        {
            File file = getOutputFile (request.jobName);
            try
            {
                // an image the TIFF writer cannot store as it is (e.g. its colour space) is
                // written as RGB
                boolean written;
                try
                {
                    written = ImageIO.write (image, "tiff", file);
                }
                catch (IOException e)
                {
                    written = false;
                }
                if (!written)
                {
                    RenderedImage rgb = JAICreator.convertToRGB (image, null);
                    if (!ImageIO.write (rgb, "tiff", file))
                        throw new IOException ("no TIFF writer for " + file);
                }
            }
            catch (IOException e)
            {
                file.delete ();
                error (new PrintException (e.getLocalizedMessage ()));
                return false;
            }
            ErrorLog.getInstance ().logInfo ("Printed " + request.jobName + " to " + file.getAbsolutePath ());
        }
        if (cancelled) return false;
        progress (1f);
        return true;
    }

    /**
     * The file is named after the job in the print folder: the "print_method_path" setting (its
     * folder when it names a file), else "browse_dir", else the working folder. An existing file
     * is not overwritten: a number is added to the name.
     */
    private File getOutputFile (String jobName)
    {
        File dir = new File (OnyxApp.getProperty ("print_method_path", OnyxApp.getProperty ("browse_dir", new File (".").getAbsolutePath ())));
        if (!dir.isDirectory () && dir.getParentFile () != null)
            dir = dir.getParentFile ();
        dir.mkdirs ();

        String name = (jobName == null || jobName.length () == 0) ? "output" : jobName.replaceAll ("[\\\\/:*?\"<>|]", "_");
        File file = new File (dir, name + ".tif");
        for (int i = 1; file.exists (); i++)
            file = new File (dir, name + "_" + i + ".tif");
        return file;
    }

    public void cancelPrint ()
    {
        cancelled = true;
    }

    public void registerListener (IPrintStatusListener l)
    {
        listener = l;
    }

    private void progress (float complete)
    {
        if (listener != null)
            listener.printStatusUpdated (complete);
    }

    private void error (PrintException pe)
    {
        ErrorLog.getInstance ().logError ("Print Failed: " + pe.getLocalizedMessage ());
        if (listener != null)
            listener.handlePrintException (pe);
    }
}
