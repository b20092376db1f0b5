/*
 * Runs one print job for a set of print frames in three stages: rip the files the frames need,
 * send each frame to the printer, then send each frame's cut data to the selected cutter. The rip
 * stage submits every request before waiting on any. Printing and cutting wait on each item's
 * future before submitting the next one. Each stage stops at its first failure or interrupt, and
 * the run stops at the first failed stage. Progress and errors are published by setting a new
 * status on the shared page manager, both from run and from the inner listener classes passed to
 * the rip, print and cut services.
 */
package onyx.preflight.job;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.cutservice.CutRequest;
import onyx.core.cutservice.CutService;
import onyx.core.cutservice.ICutStatusListener;
import onyx.core.page.IPageTile;
import onyx.core.printservice.IPrintStatusListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipManager;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;
import onyx.core.sourceimage.ISourceImage;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutProvider;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterType;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.printer.exception.PrintException;

class RipPrintCutTask implements Runnable {

    final PageManager pageManager;
    private final Collection<PrintFrame> frames;
    /**
     * When both flags are false the rip stage is skipped, yet run still passes through the
     * printing and cutting statuses and ends on the default status.
     */
    private final boolean print;
    private final boolean cut;

    public RipPrintCutTask(
            PageManager pageManager,
            Collection<PrintFrame>frames,
            boolean print,
            boolean cut) {
        this.pageManager = pageManager;
        // The collection is kept as given, not copied, and each stage walks it again.
        this.frames = frames;
        this.print = print;
        this.cut = cut;
    }

    public void run() {
        pageManager.setPrintCutStatus(
                new PrintCutStatus(PrintCutStatus.State.PROCESSING));
        // Each stage checks the interrupt flag first, so a cancelled task stops before starting
        // the next stage and reports that stage's error state.
        if (Thread.currentThread().isInterrupted()
               || ((cut || print)
               &&!prepareFramesForPrint(frames))) {
            ErrorLog.getInstance().logError(
                    "There was an error preparing the PrintFrames to be printed.");
            pageManager.setPrintCutStatus(
                new PrintCutStatus(PrintCutStatus.State.PROCESSING_ERROR));
            return;
        }
        pageManager.setPrintCutStatus(
                new PrintCutStatus(PrintCutStatus.State.PRINTING));
        if (Thread.currentThread().isInterrupted()
                ||(print &&!printFrames(frames))) {
            ErrorLog.getInstance().logError(
                    "There was an error printing the PrintFrames.");
            pageManager.setPrintCutStatus(
                new PrintCutStatus(PrintCutStatus.State.PRINTING_ERROR));
            return;
        }
        pageManager.setPrintCutStatus(
                new PrintCutStatus(PrintCutStatus.State.CUTTING));
        if (Thread.currentThread().isInterrupted()
                || (cut && !cutFrames(frames))) {
            ErrorLog.getInstance().logError(
                    "There was an error cutting the PrintFrames.");
            pageManager.setPrintCutStatus(
                new PrintCutStatus(PrintCutStatus.State.CUTTING_ERROR));
            return;
        }
        // A stage can report an error through a listener while its future still yields success; if
        // the status read here is one of these three errors it is kept rather than replaced by the
        // default status.
        switch (pageManager.printCutStatus.state) {
            case PROCESSING_ERROR :
            case PRINTING_ERROR :
            case CUTTING_ERROR :
                return;
        }
        pageManager.setPrintCutStatus(
                    new PrintCutStatus());
    }

    /**
     * Rips every file the frames need at print size and loads the results back into the files,
     * returning false as soon as a rip fails or the wait is interrupted. Results are loaded in
     * submission order, so files before a failed one already hold their images.
     */
    private boolean prepareFramesForPrint(
            Collection<PrintFrame>frames) {
        //loading the print file entries first also prevents duplication
        LinkedList<IRipable> files = new LinkedList<IRipable>();
        for (PrintFrame frame : frames) {
            for (IPageTile tile : frame.getTiles()) {
                Collection<IRipable>tileFiles = tile.getAllRipables();
                for (IRipable file : tileFiles) {
                    // Files are compared with contains, so a file shared by several tiles or
                    // frames is ripped once, and files whose print state is already
                    // PROCESSED_VALID are not ripped again.
                    if (!files.contains(file) &&
                            file.getPrintState() != ProcessState.PROCESSED_VALID) {
                        files.add(file);
                    }
                }
            }
        }
        // The minimum rip edge comes from a property, default 256, and never drops below 128; a
        // setting of 64 gives 128.
        int minRipSize = Math.max(DefaultParser.parseInt(OnyxApp.getProperty(
                "min_print_pixel_size", "256")), 128);
        // The maximum is raised to at least the minimum and then capped at 46000: a setting of 100
        // with a minimum of 256 gives 256, while a minimum of 50000 still gives 46000 because the
        // cap is applied last.
        int maxRipSize = Math.min(Math.max(
                DefaultParser.parseInt(OnyxApp.getProperty(
                "max_print_pixel_size", "46000")), minRipSize), 46000);
        IRipable[] ripables = files.toArray(new IRipable[0]);
        ConcurrentMap<IRipable, RipStatus> statuses =
                new ConcurrentHashMap<IRipable, RipStatus>();
        // Every file gets an entry before any request is submitted, so each RipResultHandler finds
        // a status for every rip when it sums progress, even for rips that have not reported yet.
        for (IRipable file : ripables) {
            statuses.put(file, new RipStatus());
        }
        LinkedList<LoadRipData> rips = new LinkedList<LoadRipData>();
        for (IRipable file : files) {
            Resolution ripRes = pageManager.requestModifier.getRipResolution();
            ImageDimension fileSize = file.getRipSize();
            // The pixel size is the file's physical size at the rip resolution, raised to the
            // minimum; raster files are then limited to their own pixel size, and the maximum
            // applies last. If the width converts to 100 pixels the minimum lifts it to 256, but a
            // raster file only 150 pixels wide brings it back to 150.
            int ripW = Math.max(minRipSize, ripRes.mm2PixelsX(
                        fileSize.getWidthmm()));
            int ripH = Math.max(minRipSize, ripRes.mm2PixelsY(
                        fileSize.getHeightmm()));
            if (!file.isVector()) {
                ripW = Math.min(ripW, fileSize.getWidthPixels());
                ripH = Math.min(ripH, fileSize.getHeightPixels());
            }
            ripW = Math.min(ripW, maxRipSize);
            ripH = Math.min(ripH, maxRipSize);
            Dimension ripSize = new Dimension(ripW, ripH);
            int[] pageNums = file.getRipPageNums();
            RipRequest request = new RipRequest(
                    RipRequest.Type.PRINT,
                    pageManager.printerSettings.getPrinter(),
                    pageManager.printerSettings.getMediaGroup(),
                    pageManager.printerSettings.getMedia(),
                    pageManager.printerSettings.getMode(),
                    file.getInputFile(),
                    ripSize,
                    null,
                    OnyxApp.getProperty("cut_path_prefix", "CutContour"),
                    pageNums,
                    file.usesColorTable(),
                    file.getCCXData()
                    );
            // Each file gets its own handler sharing the status map and the array of all files, so
            // every update republishes progress across the whole stage.
            Future<ISourceImage[]> future =
                    RipManager.getInstance().submitRequest(
                    request, new RipResultHandler(statuses, file, ripables));
            rips.add(new LoadRipData(file, pageNums, future));
        }
        for (LoadRipData data : rips) {
            ISourceImage[] imgs;
            try {
                // Results are awaited in submission order; an interrupt cancels the rip being
                // awaited and restores the thread's interrupt flag for the caller.
                imgs = data.future.get();
            } catch (InterruptedException ex) {
                data.future.cancel(true);
                Thread.currentThread().interrupt();
                return false;
            } catch (ExecutionException ex) {
                return false;
            }
            // The images are loaded with the same page numbers the request asked for, which is why
            // LoadRipData keeps them.
            data.ripable.loadRipImages(
                    imgs, data.pageNums, RipRequest.Type.PRINT);
        }
        return true;
    }

    /**
     * Returns false on the first failed or interrupted print or on any exception.
     */
    private boolean printFrames(Collection<PrintFrame>frames) {
        try {
            PrintResultHandler resultHandler = new PrintResultHandler();
            for (PrintFrame frame : frames) {
                PrintRequest request = new PrintRequest(
                        pageManager.getPrintName(),
                        frame.getPrintSourceImage(),
                        frame.getPreviewSourceImage(),
                        pageManager.printerSettings.getPrinter(),
                        pageManager.printerSettings.getMediaGroup(),
                        pageManager.printerSettings.getMedia(),
                        pageManager.printerSettings.getMode(),
                        pageManager.printerSettings.getPageSize());
                Future<Boolean> future = null;
                try {
                    future = PrintService.getInstance().submitRequest(
                            request, resultHandler);
                    // When no future is returned the frame is skipped and the loop moves on
                    // without counting it as a failure.
                    if (future == null) {
                        continue;
                    }
                    // Comparing with false unboxes the result, so a null result throws a
                    // NullPointerException that the outer catch logs and turns into false;
                    // cutFrames instead treats a null result as success.
                    if (future.get() == false) {
                        return false;
                    }
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    if (future != null) {
                        future.cancel(true);
                    }
                    return false;
                } catch (ExecutionException ex) {
                    return false;
                }
            }
        } catch (Exception e) {
            // Runtime failures while building requests or reading frame images land here and are
            // logged with their message.
            ErrorLog.getInstance().logError("An unexpected error occurred during printing: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Finds the configured cutter, then sends each frame's cut data to it. A missing cutter type,
     * an empty instance list or no matching description sets CUTTING_ERROR with a message naming
     * what was missing and returns false.
     */
    private boolean cutFrames(Collection<PrintFrame>frames) {
        CutResultHandler resultHandler = new CutResultHandler();
        ICutterType cutterType = CutProvider.getInstance().getCutterType(
                pageManager.cutterTypeModelID);
        if (cutterType == null) {
            String err = JobUtil.getString("cutter_type_not_found");
            err += " "+pageManager.cutterTypeModelID;
            pageManager.setPrintCutStatus(new PrintCutStatus(
                    PrintCutStatus.State.CUTTING_ERROR, 0f, err));
            return false;
        }
        Collection<ICutter> instances = cutterType.getCutterInstances();
        if (instances==null || instances.isEmpty()) {
            String err = JobUtil.getString("no_cutters_found");
            err += ' '+cutterType.getModelName();
            pageManager.setPrintCutStatus(new PrintCutStatus(
                    PrintCutStatus.State.CUTTING_ERROR, 0f, err));
            return false;
        }
        ICutter cutter = null;
        // The first instance whose description equals the stored cutter description is used.
        for (ICutter device : cutterType.getCutterInstances()) {
            if (device.getDescription().equals(pageManager.cutterDescription)) {
                cutter = device;
                break;
            }
        }
        if (cutter == null) {
            String err = JobUtil.getString("cutter_not_found");
            err += ' '+pageManager.cutterDescription;
            pageManager.setPrintCutStatus(new PrintCutStatus(
                    PrintCutStatus.State.CUTTING_ERROR, 0f, err));
            return false;
        }
        boolean hasCutPaths = false;
        for (PrintFrame frame : frames) {
            ICutFile cutFile = frame.getCutData();
            if (cutFile != null) {
                hasCutPaths = true;
                cutFile.setJobName(pageManager.getPrintName());
                // The barcode is taken and the counter advanced before submission, so each cut
                // file gets the next consecutive number and is named after it, even if its cut
                // later fails.
                cutFile.setBarcode(pageManager.cutterConstraints.getBarcodeID());
                pageManager.cutterConstraints.incrementBarcodeID();
                cutFile.setFileName(cutFile.getBarcode());
                cutFile.setDeviceName(cutter.getCutterType().getPShopID());
                CutRequest request = new CutRequest(
                        pageManager.getPrintName(),
                        cutFile,
                        cutter);
                Future<Boolean> future = null;
                try {
                    future = CutService.getInstance().submitRequest(
                            request, resultHandler);
                    // As with printing, a missing future skips this frame without failing the
                    // stage.
                    if (future == null) {
                        continue;
                    }
                    //wait for the cut to finish; a failed cut ends the stage
                    if (Boolean.FALSE.equals(future.get())) {
                        return false;
                    }
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    if (future != null) {
                        future.cancel(true);
                    }
                    return false;
                } catch (ExecutionException ex) {
                    return false;
                }
            }
        }
        // Frames without cut data are skipped; if none had any, a message tells the user and the
        // stage still counts as successful.
        if (!hasCutPaths) {
            MessageDialog md = new MessageDialog(
                    JobUtil.getString("no_cut_paths_message"),
                    JobUtil.getString("no_cut_paths_title"),
                    2);
            md.showDialog(true);
        }
        return true;
    }

    /**
     * Pairs a submitted rip with its file and page numbers so the result can be loaded into the
     * right file once the future completes.
     */
    class LoadRipData
    {
        final IRipable ripable;
        final int [] pageNums;
        final Future<ISourceImage[]> future;

        public LoadRipData(IRipable ripable, int[] pageNums, Future<ISourceImage[]> future)
        {
            super();
            this.ripable = ripable;
            this.pageNums = pageNums;
            this.future = future;
        }
    }

    /**
     * Follows one rip and publishes the overall progress of all rips of the task.
     */
    class RipResultHandler implements RipStatus.Listener {
        final ConcurrentMap<IRipable, RipStatus> statusMap;
        final IRipable ripable;
        final IRipable[] rips;

        RipResultHandler(final ConcurrentMap<IRipable, RipStatus> map, final IRipable currentRipable, final IRipable[] allRips) {
            this.statusMap = map;
            this.ripable = currentRipable;
            this.rips = allRips;
        }

        @Override
        public void ripStatusUpdated(final RipStatus status) {
            // Stores this rip's latest status and then averages progress over all rips of the
            // stage.
            statusMap.put(ripable, status);
            float progressSum = 0.0f;
            for (IRipable rip : this.rips) {
                RipStatus ripStatus = this.statusMap.get(rip);
                // vector rips count interpreting as the first half of their progress
                if (rip.isVector()) {
                    if (ripStatus.state.equals(RipStatus.State.INTERPRETING)) {
                        progressSum += ripStatus.progress / 2.0f;
                    }
                    else {
                        // After interpreting, a vector rip counts from halfway: at 0.4 it counts
                        // 0.2 while interpreting and 0.7 afterwards, so its share keeps rising
                        // across both phases.
                        progressSum += 0.5f + ripStatus.progress / 2.0f;
                    }
                }
                else {
                    progressSum += ripStatus.progress;
                }
            }
            // The average is clamped to 0..1; with a vector rip interpreting at 0.4, which counts
            // 0.2, and a raster rip at 0.6, the published value is (0.2 + 0.6) / 2 = 0.4.
            final float min = Math.min(1.0f, Math.max(0.0f, progressSum / this.rips.length));
            // A rip error is published as ERROR_WITH_MSG with the rip's message; any other update
            // shows as PROCESSING.
            if (status.state.equals(RipStatus.State.ERROR)) {
                pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.ERROR_WITH_MSG, min, status.message));
            }
            else {
                pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.PROCESSING, min, status.message));
            }
        }

        @Override
        public void ripComplete() {
        }
    }

    /**
     * Publishes the progress and failures of printing.
     */
    class PrintResultHandler implements IPrintStatusListener {
        public void handlePrintException(final PrintException ex) {
            // A print failure is published as PRINTING_ERROR with zero progress; run keeps this
            // status at the end instead of clearing it.
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.PRINTING_ERROR, 0.0f, ex.getLocalizedMessage()));
        }

        public void printStatusUpdated(final float progress) {
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.PRINTING, progress));
        }
    }

    /**
     * Publishes the progress and failures of cutting.
     */
    class CutResultHandler implements ICutStatusListener {
        public void handleCutException(final Exception ex) {
            // Likewise a cut failure becomes CUTTING_ERROR, which run also keeps at the end.
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.CUTTING_ERROR, 0.0f, ex.getLocalizedMessage()));
        }

        public void cutStatusUpdated(final float progress) {
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.CUTTING, progress));
        }
    }
}
