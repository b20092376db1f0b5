package onyx.core.printer;

import com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam;
import com.sun.media.imageioimpl.common.BogusColorSpace;
import com.sun.media.imageioimpl.common.SimpleCMYKColorSpace;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi;
import com.sun.media.imageioimpl.plugins.tiff.TIFFStreamMetadata;

import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.PixelInterleavedSampleModel;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import lombok.SneakyThrows;
import onyx.core.printservice.IPrintServicePlugin;
import onyx.core.printservice.IPrintStatusListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.util.UsageReport;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.media.jai.TIFFIIOMetadataAdapter;
import onyx.framework.persistence.DataTree;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.printer.IMediaGroup;
import onyx.printer.exception.PrintException;

/**
 * <b>NativePrintServicePlugin</b> is responsible for printing by handing
 * the raster data to the native print process through a {PrintBridge}.
 * The raster data is produced on a thread pool, which allows it to take
 * advantage of inter-CPU parallelism.
 * 
 */
public class NativePrintServicePlugin implements IPrintServicePlugin
{

    // Maximum number of data chunks awaiting consumption (printing).
    private static final int MAX_CONSUMABLES = DefaultParser.parseIntDefault(
        OnyxApp.getProperty("nativeprintserviceplugin_max_consumables",
                            "2"), 2);

    // Used to run Callables when jobs are submitted.
    private static ExecutorService executor =
        Executors.newCachedThreadPool(new PriorityThreadFactory(
            Thread.NORM_PRIORITY, "RasterProducerThread"));

    // Listener for the print job
    private IPrintStatusListener listener;

    // The thread we run on if we have not been cancelled
    private volatile Thread runningThread = null;

    // Contains {RasterDataProducer} objects for
    // calculating rectangles of the image and generating the data in
    // those rectangles. When the producer generates the data for a
    // given rectangle, that data is converted to a {RasterData}
    // object (if necessary), and placed on the <consumptionQueue> to be
    // printed.
    private LinkedList<RasterDataProducer> workQueue =
        new LinkedList<RasterDataProducer>();

    // Contains Futures that will result in RasterData objects which will be
    // sent to the printer.
    private LinkedList<Future<RasterData>> consumptionQueue =
        new LinkedList<Future<RasterData>>();

    /** State variable that tracks cancellation of the print process (as
     * opposed to a transient interruption). */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    
    /** Constructor */
    public NativePrintServicePlugin()
    {
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public boolean doPrint(PrintRequest request)
    {
        if (request == null)
            throw new IllegalArgumentException(
                "The print could not complete because a PrintRequest "
                + "was not provided.");

        runningThread = Thread.currentThread();

        // Get the planar image to be printed.
        PlanarImage image = request.printImage.getPlanarImage();
        
        // Create a work item for every possible rectangle within the image.
        // The work queue is basically a queue of data producers; the
        // producers are responsible for producing the data that will be
        // printed.
        createWork(image);

        // Progress is reported as counter/total, a fraction from 0 to 1; with 8 strips each
        // consumed strip adds 0.125. Held as float so the division is not integer division.
        float total = workQueue.size();
        float counter = 0;

        boolean printResult = false;

        // The bridge is created only after the work queue is filled, so a null bridge returns
        // false with producers queued but none submitted to the executor.
        PrintBridge bridge;
        // Print each rectangle in a very simple, sequential order.

        // If for some reason we can't create the job, just return.
        if ((bridge = PrintBridge.createPrintObject(request.printer.getName()))
                == null)
        {
            return false;
        }

        // The bridge object wraps a native object that needs to be
        // destroyed or the memory leaks; this cannot be taken care of
        // by the JVM
        boolean interrupted = false;
        // Once start() is called, every path reaches the finally block, so the native bridge is
        // always finished or cancelled and then destroyed.
        try
        {
            bridge.start(createNativeDataTree(request, image));
            
            doProgressNotification(counter/total);

            // The loop runs until every strip has been both submitted and consumed; submitWork
            // refills the consumption queue up to MAX_CONSUMABLES before each blocking consume.
            while (!workQueue.isEmpty() || !consumptionQueue.isEmpty())
            {
                // Submits until the consumption queue holds MAX_CONSUMABLES futures or the work
                // queue is empty, so at most that many strips are held in memory at once.
                while (submitWork())
                {
                    // do nothing
                }

                // consume data
                if (!consumeWork(bridge))
                {
                    interrupted = true;
                    break;
                }

                // successfully consumed at least 1 RasterItem, so notify
                counter++;
                doProgressNotification(counter/total);
            }

            // Usage is reported only for a finished job using the direct print method.
            if (!interrupted && // printing wasn't interrupted
                PrintMethod.getAppPrintMethod() == PrintMethod.PRINT_DIRECT)
            {
                String printerName = request.printer.getDeviceName();
                HashMap<String, String> usage = new HashMap<String, String>();
                usage.put("printerUsed", printerName);
                UsageReport report = new UsageReport(usage);
                report.submit();
            }
            // A cancellation or producer failure sets interrupted, which makes the result false
            // and sends the bridge to cancel instead of finish.
            printResult = !interrupted;
        }
        catch (SecurityException e)
        {
            // A SecurityException counts as an interruption and is not passed to the listener.
            interrupted = true;
            printResult = false;
        }
        catch (PrintException pexception)
        {
            doErrorNotification(pexception);
            interrupted = true;
            printResult = false;
        }
        finally
        {
            // finish() is only for a completed job; an interrupted or failed job must be cancelled
            // so the native process drops the partial output.
            if (!interrupted)
            {
                bridge.finish();
                if (request.calcInkUsageEnabled)
                {
                    String dotCountString = bridge.getDotCount();
                    ErrorLog.getInstance().logInfo(
                        "Unused dotcount information: "
                            + dotCountString);
                }

            }
            else
            {
                bridge.cancel();
            }
            bridge.destroy();
        }

        return printResult;
    } // end doPrint(PrintRequest)

    /**
     * Creates and queues work items
     * @param planarImage the image to divide
     */
    private void createWork(PlanarImage planarImage)
    {
        // Each work item is one full-width strip, one tile row high, spanning every tile column.
        int tileHeight = planarImage.getTileHeight();

        // Create a Rectangle in image coords with its upper-left
        // corner at the leftmost, topmost tile in the image.
        int minTileX = planarImage.getMinTileX();
        int minTileY = planarImage.getMinTileY();
        int numXTiles = planarImage.getNumXTiles();
        Rectangle rect =
            new Rectangle(planarImage.tileXToX(minTileX), 
                          planarImage.tileYToY(minTileY),
                          numXTiles * planarImage.getTileWidth(), 
                          tileHeight);

        Rectangle imageBounds = planarImage.getBounds();
        // Strips move down one tile height at a time until they leave the image. Intersecting with
        // the image bounds trims the last strip, e.g. a 1000-line image with 256-line tiles gives
        // strips of 256, 256, 256 and 232 lines.
        while ((rect.intersects(imageBounds)) &&
                !Thread.currentThread().isInterrupted())
        {
            Rectangle intersection = rect.intersection(imageBounds);
            workQueue.addLast(new RasterDataProducer(planarImage,
                intersection));
            // Translates by the full tile height, not the clipped height, so strips stay aligned
            // to the tile grid.
            rect.translate(0, rect.height);
        }
    } // end createWork(PlanarImage)

    /**
     * Takes the next produced raster chunk from the consumption queue and
     * sends it to the bridge.
     *
     * @param bridge bridge to send the raster data to
     * @return true if a raster chunk was successfully processed
     */
    @SneakyThrows
    private boolean consumeWork(PrintBridge bridge)
    {
        // Handle interruptions or cancellations.
        // This will also be set if there's an error
        // in the supply side.
        if ((Thread.currentThread() != null) &&
            (Thread.currentThread().isInterrupted() || cancelled.get()))
        {
            return false;
        }
        // The caller's loop condition plus submitWork ensure a future is queued here, unless
        // cancellation stopped submission; the cancel check above returns first in that case.
        assert !consumptionQueue.isEmpty();

        // Take a job from the front of the queue.
        RasterData data = null;
        try
        {
            // Blocks until this strip's producer is done. Taking futures in FIFO order keeps
            // scanlines in image order even though producers run in parallel.
            data = consumptionQueue.removeFirst().get();
        }
        catch (ExecutionException e)
        {
            // A failed producer stops printing; the caller treats this the same as a cancellation.
            return false;
        }
        catch (InterruptedException e)
        {
            // Interrupted while waiting for a strip; the caller cancels the job.
            return false;
        }
        bridge.processArray(data.getData(), data.getNumScanlines());
        
        return true;
   } // end consumeWork()

   /**
    * Submits the next job from the work queue to the thread pool and adds
    * its result to the consumption queue
    * @return true if a raster item was submitted
    */
   private boolean submitWork()
   {
       // Only go back to the consumption queue if we haven't been
       // cancelled or interrupted.
       if (Thread.currentThread().isInterrupted()
           || cancelled.get())
       {
           return false;
       }

       try
       {
           // Back-pressure: no new producer starts while MAX_CONSUMABLES results are waiting to be
           // printed.
           if (consumptionQueue.size() >= MAX_CONSUMABLES)
           {
               return false;
           }
           
           if (workQueue.isEmpty())
               return false;
           
           // The producer is removed only after submit succeeds, so a rejected submission leaves
           // it at the head of the work queue.
           consumptionQueue.addLast(executor.submit(workQueue.getFirst()));
           workQueue.removeFirst();
           return true;
       }
       catch (RejectedExecutionException re)
       {
           // A rejected task is treated as "nothing submitted"; the main loop then goes on
           // consuming what is already queued.
           return false;
       }
   }

   /**
     * {@inheritDoc}
     */
    @Override
    public void cancelPrint()
    {
        // Interrupting the printing thread wakes it if it is blocked in Future.get; the flag also
        // records the cancellation so it is not cleared like a thread interrupt.
        if (runningThread != null)
            runningThread.interrupt();
        cancelled.set(true);
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void registerListener(IPrintStatusListener l)
    {
        listener = l;
    }

    /**
     * Creates a DataTree for the print process to use while printing.
     *
     * @param request the print request for this print job
     * @param image the image to be printed
     * @return native DataTree
     */
    private static DataTree createNativeDataTree(PrintRequest request,
                                                 PlanarImage image)
    {
        DataTree native_data;
        native_data = new DataTree("ServiceRequest");

        native_data.addNode("printer", request.printer.getName());

        // The media group node is left out when the default group is used.
        if (!request.mediaGroup.getName().equalsIgnoreCase(
            IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
        {
            native_data.addNode("mediagroup", request.mediaGroup.getName());
        }

        native_data.addNode("media", request.media.getName());

        native_data.addNode("mode", request.mode.getName());

        if (request.pageSize != null)
            native_data.addNode("page_size", request.pageSize.getName());

        //spool form the data to a temp file then print
        String spoolProperty =
            OnyxApp.getProperty("spoolprint");
        // Spooling is on only when the property is exactly "true"; any other value, or no value,
        // writes spool_print=false.
        if (spoolProperty != null && spoolProperty.equals("true"))
        {
            native_data.addNode("spool_print", "true");
            
            try
            {
                File tempDir = new File(OnyxApp.getProperty("temp_dir"));
                File tempTiff = new File(tempDir, "spool_temp.tiff");
                native_data.addNode("spool_temp_file", tempTiff.getCanonicalPath());
            }
            catch (IOException e)
            {
                // If the canonical path fails, spool_print stays true but spool_temp_file is not
                // added.
                ErrorLog.getInstance().logError(Arrays.toString(e.getStackTrace()));
            }
        }
        else
        {
            native_data.addNode("spool_print", "false");
        }
                
        boolean printToRIPQueue =
            PrintMethod.getAppPrintMethod().equals(PrintMethod.RIP_QUEUE);
        native_data.addNode("print_to_ripqueue",
            Boolean.valueOf(printToRIPQueue).toString());

        // A preview is written only for direct printing. RIP queue jobs get a job file name
        // instead.
        if (printToRIPQueue)
        {
            native_data.addNode("ripqueue_job_file",
                request.jobName + ".Job");
        }
        else if (request.previewImage != null) // preview only when the job is to the printer
        {
            // Write out preview as interleaved RGB
            RenderedOp previewRGBimg = 
                JAICreator.convertToRGB(request.previewImage.getPlanarImage(),
                                        null);
            
            File previewFile = new File(OnyxApp.getProperty("temp_dir") + File.separator + FileNameCreator.getUniqueID(request.jobName) + ".tif");
            writePreview(previewRGBimg, request.previewImage.getSize(), previewFile);
            native_data.addNode("preview_file", previewFile.getAbsolutePath());
        }
        if (request.jobName == null)
            native_data.addNode("job_name", Customizer.getInstance().getString("application_name") + " Job");
        else
            native_data.addNode("job_name", request.jobName);

        // The print process also requires the size, in millimeters,
        // and total number of scanlines to be printed.
        native_data.addNode("width",
            String.valueOf(request.printImage.getSize().getWidthmm()));
        native_data.addNode("height",
            String.valueOf(request.printImage.getSize().getHeightmm()));

        // scanline_size below assumes one data element per sample, i.e. interleaved pixels.
        assert image.getSampleModel()
            instanceof PixelInterleavedSampleModel;

        // Now, we have to obtain the scanlines layout and size
        native_data.addNode("total_scanlines",
            Integer.toString(image.getHeight()));
        // Bytes per scanline = width × elements per pixel, e.g. 2000 px of 4-channel CMYK gives
        // 8000.
        native_data.addNode("scanline_size",
            Integer.toString(image.getWidth()
                * image.getSampleModel().getNumDataElements()));

        // Flags for disabling image processing steps in the native
        // print process.
        native_data.addNode("linearization_disable",
            Boolean.toString(!request.linearizationEnabled));
        native_data.addNode("ink_limit_disable",
            Boolean.toString(!request.inkLimitingEnabled));
        native_data.addNode("grey_balance_disable",
            Boolean.toString(!request.greyBalanceEnabled));

        native_data.addNode("calc_ink_use",
            Boolean.toString(request.calcInkUsageEnabled));

        return native_data;
    }

    /**
     * Writes out the preview image as a temp file.
     * @param previewImg the preview image
     * @param dim the dimensions of the image
     * @param previewFile the file to write the preview image
     */
    private static void writePreview(PlanarImage previewImg, ImageDimension dim, File previewFile)
    {
        TIFFImageWriterSpi tiffSpi = new TIFFImageWriterSpi();
        TIFFImageWriter tiffWriter = new TIFFImageWriter(tiffSpi);

        // Removes an old file so the stream does not write over stale content.
        if (previewFile.exists())
            previewFile.delete();
        
        ImageOutputStream ios = null;      
        try
        {
            ios = ImageIO.createImageOutputStream(previewFile);
        }
        catch (IOException e)
        {
            // Continue without a preview
            return;
        }
        tiffWriter.setOutput(ios);
        
        TIFFImageWriteParam tiffParam = new TIFFImageWriteParam(Locale.US);
        
        tiffParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        tiffParam.setCompressionType("LZW");
        tiffParam.setTilingMode(ImageWriteParam.MODE_DISABLED);
        
        ImageTypeSpecifier imgType = new ImageTypeSpecifier(previewImg.getColorModel(), previewImg.getSampleModel());
        IIOMetadata defaultMetaData = tiffWriter.getDefaultImageMetadata(imgType, tiffParam);
        TIFFIIOMetadataAdapter tiffAdapter = new TIFFIIOMetadataAdapter(defaultMetaData);
        
        // set metadata
        tiffAdapter.setBitsPerSample(previewImg.getColorModel().getComponentSize());
        
        ColorSpace colorSpace = previewImg.getColorModel().getColorSpace();
        
        // Photometric and ink metadata are set only for these color spaces; other color models
        // keep the writer's defaults.
        if ((colorSpace instanceof OnxColorSpace) || (colorSpace instanceof SimpleCMYKColorSpace) || (colorSpace instanceof BogusColorSpace))
        {
            // photometric interpretation 2 = RGB
            tiffAdapter.setPhotometricInterpretation(2,"RGB Color");
 
            if (colorSpace instanceof SimpleCMYKColorSpace || colorSpace instanceof CMYKColorSpace)
            {
                // ink set 1 = CMYK
                tiffAdapter.setInkSet(1,"CMYK");
            }
            else
            {
                // ink set 2 = not CMYK
                tiffAdapter.setInkSet(2,"Not CMYK");
                //This attempts to create a string of ink names for the ICC color spaces 
                String[] inkList = new String[colorSpace.getNumComponents()];
                for (int i = 0; i < colorSpace.getNumComponents(); i++)
                {
                    String name = colorSpace.getName(i);
                    inkList[i] = name;
                }
                tiffAdapter.setInkNames(inkList);
            }
        }
        // planar configuration 1 = chunky
        tiffAdapter.setPlanarConfiguration(1,"Chunky");
        tiffAdapter.setSoftware("Onyx Graphics");
        
        tiffAdapter.setNumberOfInks(previewImg.getSampleModel().getNumBands());
        
        tiffAdapter.setResolution(dim.getResolution().getResX(), dim.getResolution().getResY());
        // resolution unit 2 = inch
        tiffAdapter.setResolutionUnit(2);
        
        // Writes the adapter's changes back into defaultMetaData, which the IIOImage below
        // carries.
        tiffAdapter.save();
        IIOImage iioImage = new IIOImage(previewImg, null, defaultMetaData);
           
        TIFFStreamMetadata sm = new TIFFStreamMetadata();
        // The preview TIFF is always written little-endian.
        sm.byteOrder = java.nio.ByteOrder.LITTLE_ENDIAN;
        IIOMetadata streamMetaData = tiffWriter.convertStreamMetadata(sm, tiffParam);

        try
        {
            tiffWriter.write(streamMetaData, iioImage, tiffParam);
            ios.flush();
            ios.close();
        }
        catch (IOException ioex)
        {
            // leave working but without a preview
        }
        finally
        {
            // Runs on success or failure so the writer's resources are released; the stream is
            // closed only on the success path.
            tiffWriter.abort();
            tiffWriter.dispose();
            tiffWriter.reset();
        }
    }
    
    // Notifies the listener of the print progress
    private void doProgressNotification(float percentComplete)
    {
        if (listener != null)
        {
            listener.printStatusUpdated(percentComplete);
        }
    }

    // Logs a print failure and passes it to the listener
    private void doErrorNotification(PrintException pe)
    {
        assert pe != null;
        ErrorLog.getInstance().logError("Print Failed: " +
                pe.getLocalizedMessage());
        if (listener != null)
        {
            listener.handlePrintException(pe);
        }
    }
} // end class NativePrintServicePlugin
