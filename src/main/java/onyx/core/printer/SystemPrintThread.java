package onyx.core.printer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.BarrierResponse;
import onyx.framework.activeobject.IResponse;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Print service that prints the printable's image through the system's printer driver (the Java2D
 * print dialog), each job on its own thread.
 */
public class SystemPrintThread implements IPrintService
{
    private Thread printThread;

    public synchronized void doService(PrintServiceRequest request)
    {
        printThread = new Thread(new PrintJobRunner(this, request), "SystemPrintThread");
        printThread.start();
    }

    /**
     * Interrupts the running job, which ends the page being printed.
     */
    public synchronized void cancelService()
    {
        if (printThread != null)
        {
            printThread.interrupt();
            printThread = null;
        }
    }

    /**
     * Runs one system print job for a request: dialog, print, status report, then the completion
     * callback.
     */
    static class PrintJobRunner implements Runnable {
        final PrintServiceRequest request;
        final SystemPrintThread thread;

        PrintJobRunner(SystemPrintThread thread, PrintServiceRequest request) {
            this.thread = thread;
            this.request = request;
        }

        @Override
        public void run() {
            PrinterJob printJob = PrinterJob.getPrinterJob();
            // If the user cancels the dialog, the method returns before the try block. No state
            // listener, response or completion percent is updated in that case.
            if (printJob.printDialog() == false) {
                return;
            }
            // The returned PageFormat is discarded. print() is called with the job's own page format.
            printJob.defaultPage();

            Printable printable = new ImagePrintable(request.printable);
            printJob.setPrintable(printable);

            try {
                printJob.print();

                // The state listener is optional, and success is reported only if print() returned
                // without throwing.
                if (request.stateListener != null) {
                    request.stateListener.finishState(true, "Printing was Successful.");
                }
            } catch (PrinterException printException) {
                if (request.stateListener != null) {
                    request.stateListener.finishState(false, "Printing was not successful.");
                }
            } finally {
                // Always notify the caller and mark the job complete.
                if (request.getResponse() != null) {
                    request.getResponse().respond();
                    // Runs only when a response exists, so without one the completion percent is never
                    // set to 100.
                    request.printSettings.setCompletedPercent(100.0);
                }
            }
        }
    }

    /**
     * Java2D Printable that renders the whole print image on a single page. It scales the image to 72
     * dpi and crops it to the imageable area.
     */
    static class ImagePrintable implements Printable
    {
        /**
         * Set to true through the barrier callback once the printable has been prepared. print()
         * busy-waits on this flag.
         */
        boolean prepared = false;
        private final IPrintable printable;

        public ImagePrintable(IPrintable printableIn)
        {
            printable = printableIn;
        }

        @Override
        public int print (Graphics gfxCon, PageFormat pf, int pageIndex)
        {
            // Only page 0 exists. A Java2D print job calls print repeatedly until NO_SUCH_PAGE is
            // returned.
            if (printable == null || pageIndex > 0)
            {
                return NO_SUCH_PAGE;
            }

            // The barrier waits for a single response (count 1) before its callback runs.
            BarrierResponse response = new BarrierResponse ("SystemPrintThread BarrierResponse", new PreparedResponse (this), 1);
            printable.prepareToSendScanlines (null, response);

            // Spins until prepared becomes true. If preparation never completes, this loop does not
            // end unless the thread is interrupted.
            while (! prepared)
            {
                try
                {
                    // Yield while waiting for the printable to be prepared
                    Thread.sleep (0);
                }
                catch (InterruptedException ie) // treat an interruption as the end of printing
                {
                    return NO_SUCH_PAGE;
                }
            }

            // Java2D printing coordinates use 72 units per inch, so the image is resampled to 72 x 72
            // dpi to map one pixel to one unit.
            Resolution imageRes = new Resolution (72.0, 72.0);
            Resolution desirableImageRes = printable.getPrintResolution();

            PlanarImage result = null;
            // Named cache of 1024 * 1024 * 128 = 134,217,728 bytes (128 MiB) for the scale operation's
            // tiles.
            CacheManager.createCache ("PrintCache", 1024 * 1024 * 128);
            // Nearest-neighbour scaling from the printable's resolution to 72 dpi. For example, a 720
            // dpi image shrinks by a factor of 10 per axis.
            result = JAICreator.createScaleOp (
                                              printable.getPrintImage(),
                                              desirableImageRes,
                                              imageRes,
                                              new InterpolationNearest(),
                                              CacheManager.getCacheHint ("PrintCache"));

            // Cropping happens after scaling, because the image and the page bounds are both in
            // 72-per-inch units only at this point.
            result = checkAndCropImageIfNeeded (result, pf);

            RenderedOp colorConverted = JAICreator.convertToRGB (result, null);

            // Imageable origin in points, then inches, then mm, then pixels at 72 dpi. For example, 36
            // points gives 0.5 in, 12.7 mm and 36 px, so the value comes out equal to the points.
            int x = imageRes.mm2PixelsX (UnitConvert.inches2mm (pf.getImageableX() / 72.0));
            int y = imageRes.mm2PixelsY (UnitConvert.inches2mm (pf.getImageableY() / 72.0));

            ((Graphics2D)gfxCon).drawRenderedImage (colorConverted, 
                AffineTransform.getTranslateInstance (x, y));

            return PAGE_EXISTS;
        }

        /**
         * Crops the image if the dimensions of the image are not within the dimensions defined by the pf parameter.
         * 
         * @param presult_srcop - Incoming result image
         * @param pf - Page format whose imageable area bounds the image
         * @return Cropped Image if dimensions exceed PF
         */
        private PlanarImage checkAndCropImageIfNeeded (PlanarImage presult_srcop, PageFormat pf)
        {
            // Crops only when the image is wider or taller than the imageable area. An image that
            // already fits is returned unchanged.
            if (presult_srcop.getWidth() > pf.getImageableWidth() || presult_srcop.getHeight() > pf.getImageableHeight())
            {
                // Keeps the image's own origin and cuts each dimension to the smaller of the image size
                // and the floored imageable size. For example, 540.5 x 720.9 points gives a 540 x 720
                // crop for a larger image.
                presult_srcop = JAICreator.createCropOp (presult_srcop, presult_srcop.getMinX(),
                    presult_srcop.getMinY(),
                    Math.min (presult_srcop.getWidth(), (int)Math.floor (pf.getImageableWidth())),
                    Math.min (presult_srcop.getHeight(), (int)Math.floor (pf.getImageableHeight())), null);
            }
            return presult_srcop;
        }

        /**
         * Marks the image printable as prepared once the printable has answered.
         */
        static class PreparedResponse implements IResponse
        {
            final ImagePrintable imagePrintable;

            PreparedResponse(ImagePrintable imagePrintable)
            {
                this.imagePrintable = imagePrintable;
            }

            public void respond()
            {
                imagePrintable.prepared = true;
            }
        }
    }
}
