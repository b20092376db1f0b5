/*
 * Runs one swatch print job on the parent step's single-thread executor, away from the calling
 * thread. It applies the user's trial restrictions, then renders and processes the swatch image.
 * Next it waits for a preview from the step's shared ImageProducer. Finally it submits one print
 * request per copy and blocks on each result while feeding progress to the status panel. Failures,
 * interrupts and cancellations mark both substeps FAILED. The failure returns and the print loop's
 * finally call finishPrint, which restores the original restrictions and re-enables the substeps.
 */
package onyx.mediamanager.steps;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.printservice.IPrintStatusListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StatusDisplayPanel.StatusDisplayPanelListener;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.exception.PrintException;

class InkRestrictionsRunnable implements Runnable {
    /**
     * These futures are kept in fields so that cancel and the status panel listener can cancel
     * whichever stage is running.
     */
    private Future<ISourceImage> previewImage;
    Future<ISourceImage> printImage;
    Future<Boolean> printJob;

    private ISourceImage sourceImage;
    private PrintSettings printSettings;

    // For tracking progress
    int currentJob, copies;
    /**
     * Reset before each copy is submitted; the time estimate measures from it.
     */
    long startTime;
    float timeRemaining;

    final InkRestrictionsStep restrictionsStep;

    public InkRestrictionsRunnable(InkRestrictionsStep restrictionsStep, PrintSettings printSettings) {
        this.restrictionsStep = restrictionsStep;
        this.printSettings = printSettings;
    }

    /**
     * Cancels only the print job. The status panel's cancel and close also cancel the image
     * processing future.
     */
    public void cancel() {
        if(printJob != null) {
            printJob.cancel(true);
        }
    }

    @Override
    public void run() {
        // Must run first, so that the trial restrictions are in place before anything is printed.
        restrictionsStep.chooseRestrictionsStep.prePrint();

        // Cancel and close behave the same, cancelling whichever futures exist. A blocking get on
        // a cancelled future then ends with CancellationException.
        StatusDisplayPanelListener statusListener = new StatusDisplayPanelListener() {
            public void cancel() {
                if(printImage != null) {
                    printImage.cancel(true);
                }

                if(printJob != null) {
                    printJob.cancel(true);
                }
            }

            public void close() {
                if(printImage != null) {
                    printImage.cancel(true);
                }

                if(printJob != null) {
                    printJob.cancel(true);
                }
            }
        };
        restrictionsStep.statusPanel.addListener(statusListener);

        ColorSpaceSwatch swatch = restrictionsStep.createSwatch();
        // Replaces the step's shared print options with a fresh set for the current mode, with
        // linearization turned off.
        restrictionsStep.printOptions = new PrintOptions(restrictionsStep.mode);
        restrictionsStep.printOptions.disableAllLinearization();

        // The swatch is rendered at the RIP resolution of these options.
        sourceImage = InkRestrictionsStep.getImage(swatch, restrictionsStep.printOptions.getRipResolution());
        // Process the image so that it is ready for printing.
        ImageProducer imageProducer = new ImageProducer(sourceImage);
        imageProducer.setPrintOptions(restrictionsStep.printOptions, printSettings);
        try {
            printImage = imageProducer.getPrintImage();
            // Blocks until processing ends. Each exception path leaves sourceImage null, which is
            // handled below.
            sourceImage = printImage.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the executor thread still sees the interrupt.
            Thread.currentThread().interrupt();
            if(printImage != null) {
                printImage.cancel(true);
            }
            sourceImage = null;
        } catch (CancellationException e) {
            // This indicates that the future task was canceled.
            sourceImage = null;
        } catch (ExecutionException e) {
            ErrorLog.getInstance().logError(e.getMessage());
            sourceImage = null;
        }

        // Marks both substeps failed and restores the original restrictions before returning,
        // without printing.
        if (sourceImage == null) {
            restrictionsStep.printSwatchStep.setState(StepState.FAILED);
            restrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
            ErrorLog.getInstance().logError("InkRestrictionsStep: sourceImage is null, unable to print");
            restrictionsStep.chooseRestrictionsStep.finishPrint();
            restrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
            printJob = null;
            return;
        }

        // Create a PrintStatusListener to handle print status updates.
        IPrintStatusListener printStatusListener = new IPrintStatusListener() {
            public void handlePrintException(PrintException e) {
                restrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.ERROR);
                restrictionsStep.statusPanel.setMessage(e.getLocalizedMessage());
            }

            public void printStatusUpdated(float percent) {
                restrictionsStep.statusPanel.setJobPercentageCompleted(percent);
                if(percent > 0.005) {
                    // Remaining ms = elapsed / fraction done − elapsed. For example, 10000 ms at
                    // 0.25 gives 40000 − 10000 = 30000 ms, which is passed on as 30 seconds. The
                    // 0.005 threshold avoids dividing by a fraction near zero.
                    timeRemaining = (((float) (System.currentTimeMillis() - startTime)) / percent) - (System.currentTimeMillis() - startTime);
                    restrictionsStep.chooseRestrictionsStep.setPrintStatus(currentJob, copies, percent, StatusDisplayPanel.DisplayStatus.PRINTING,
                            "Printing", (int) (timeRemaining / 1000.0));
                }
            }
        };

        // The preview comes from the step's shared producer. If it fails, sourcePreviewImage keeps
        // its previous value; an interrupt ends the run without printing.
        try {
            // Wait indefinitely for the preview image.
            previewImage = restrictionsStep.imageProducer.getPreviewImage();
            // Blocks with no timeout, and relies on the producer that prepareImages created on the
            // step.
            restrictionsStep.sourcePreviewImage = previewImage.get();
        } catch (ExecutionException e) {
            ErrorLog.getInstance().logInfo("InkRestrictionsStep: ExecutionException while preparing preview.");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if(previewImage != null) {
                previewImage.cancel(true);
            }
            ErrorLog.getInstance().logInfo("InkRestrictionsStep: InterruptedException while preparing preview.");
            restrictionsStep.printSwatchStep.setState(StepState.FAILED);
            restrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
            restrictionsStep.chooseRestrictionsStep.finishPrint();
            restrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
            return;
        } finally {
            previewImage = null;
        }

        // Prints the processed image, paired with the step's preview image, which can still be
        // null if no preview has ever succeeded.
        PrintRequest request = new PrintRequest(
                "Ink Restrictions Image",
                sourceImage,
                restrictionsStep.sourcePreviewImage,
                MediaManagerApp.getActivePrinter(),
                restrictionsStep.printOptions.getMediaGroup(),
                restrictionsStep.printOptions.getMedia(),
                restrictionsStep.mode,
                restrictionsStep.pageSize);

        try  {
            // The copy count comes from the print button. The first status shows copy 0 and 0
            // seconds left, because this runnable has set neither value yet.
            copies = restrictionsStep.printSwatchStep.printButton.getCopies();
            restrictionsStep.chooseRestrictionsStep.setPrintStatus(currentJob, copies, 0.0F, StatusDisplayPanel.DisplayStatus.PRINTING,
                    "Printing", (int) (timeRemaining / 1000.0));
            for (currentJob = 1; currentJob <= copies; currentJob++) {
                startTime = System.currentTimeMillis();
                // Each copy is a separate request. A null future skips that copy without changing
                // any state.
                printJob = PrintService.getInstance().submitRequest(request, printStatusListener);
                if (printJob != null) {
                    restrictionsStep.statusPanel.setIndeterminate(false);

                    // The call to get() will block until the job completes.
                    if (printJob.get()) {
                        restrictionsStep.swatchPrinted = true;
                        restrictionsStep.printSwatchStep.setState(StepState.COMPLETED);
                        restrictionsStep.chooseRestrictionsStep.setState(StepState.COMPLETED);
                        restrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
                    } else {
                        restrictionsStep.printSwatchStep.setState(StepState.FAILED);
                        restrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
                    }
                }
            }
        } catch (InterruptedException e) {
            // This indicates that the future task was canceled.
            Thread.currentThread().interrupt();
            if(printJob != null) {
                printJob.cancel(true);
            }
            restrictionsStep.printSwatchStep.setState(StepState.FAILED);
            restrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
            restrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
            // Removes the status panel from the step's UI on this failure path.
            restrictionsStep.statusArea.removeAll();
            ErrorLog.getInstance().logInfo("InkRestrictionsStep: InterruptedException while printing.");
            return;
        } catch (CancellationException e) {
            // This indicates that the future task was canceled.
            Thread.currentThread().interrupt();
            if(printJob != null) {
                printJob.cancel(true);
            }
            restrictionsStep.printSwatchStep.setState(StepState.FAILED);
            restrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
            restrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
            restrictionsStep.statusArea.removeAll();
            ErrorLog.getInstance().logInfo("InkRestrictionsStep: CancellationException while printing.");
            return;
        } catch (ExecutionException e) {
            restrictionsStep.printSwatchStep.setState(StepState.FAILED);
            restrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
            restrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
            restrictionsStep.statusArea.removeAll();
            ErrorLog.getInstance().logInfo("InkRestrictionsStep: ExecutionException while printing.");
            return;
        } finally {
            // Runs after the returns in the catches as well, so once this block is entered the
            // original restrictions are restored and the substeps re-enabled.
            restrictionsStep.chooseRestrictionsStep.finishPrint();
            printJob = null;
        }
    }
}
