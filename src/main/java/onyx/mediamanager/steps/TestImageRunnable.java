/*
 * Runs one test print on the step's executor thread. It waits for the step's ImageProducer to
 * render the print image and then the preview, scales either to equal X and Y resolution when
 * needed, and submits a PrintRequest to the PrintService once per copy, blocking on each result.
 * Producer and print service progress go to the step through setPrintStatus, and a listener on the
 * status panel lets the user cancel. The cancelled flag is shared between the worker and that UI
 * handler; each stage checks it before starting.
 */
package onyx.mediamanager.steps;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.process.RipStatus;
import onyx.core.process.RipStatus.Listener;
import onyx.core.process.RipStatus.State;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.process.PrintImageState;
import onyx.mediamanager.wizard.StepState;

class TestImageRunnable implements Runnable {
    /**
     * Futures for the stage in flight, kept in fields so the cancel handler on another thread can
     * cancel them; each is set to null in a finally once its stage ends.
     */
    Future<ISourceImage> previewImage;
    Future<ISourceImage> printImage;
    Future<Boolean> printFuture;
    private ISourceImage sourceImage;
    /**
     * 1-based copy being printed; with copies it labels progress sent to the status panel.
     */
    int currentJob;
    int copies;
    long startTime;
    /**
     * Estimated milliseconds left, set by the producer listener; the print loop reuses the last
     * value, divided by 1000 into seconds.
     */
    float timeRemaining;
    /**
     * Raised by the UI cancel path or after a preview failure; a stage already blocked in get
     * keeps waiting unless its future is cancelled.
     */
    protected final AtomicBoolean cancelled;
    final GeneralPrintTestImageStep step;
    public TestImageRunnable(GeneralPrintTestImageStep step) {
        this.step = step;
        this.cancelled = new AtomicBoolean(false);
    }

    /**
     * Only raises the flag; cancelling futures is left to the panel handler and the catch blocks.
     */
    public void cancel() {
        cancelled.set(true);
    }

    public void run() {
        try {
            Listener listener = new Listener() {
                public void ripComplete() {
                }

                public void ripStatusUpdated(RipStatus status) {
                    // listener for the imageProducer
                    if (!cancelled.get()) {
                        // Elapsed time divided by progress gives the projected total, minus
                        // elapsed; 10000 ms at progress 0.25 gives 40000 - 10000 = 30000 ms, shown
                        // as 30 seconds.
                        timeRemaining = ((float)(System.currentTimeMillis() - startTime) / status.progress) -
                                (System.currentTimeMillis() - startTime);
                        if (status.state == State.INTERPRETING) {
                            step.setPrintStatus(1, 1, status.progress,
                                    DisplayStatus.INTERPRETING, "Processing", (int)(timeRemaining / 1000.0));
                        } else if (status.state == State.RENDERING) {
                            step.setPrintStatus(1, 1, status.progress,
                                    DisplayStatus.RENDERING, "Processing", (int)(timeRemaining / 1000.0));
                        }
                    }
                }
            };
            // Closing the panel is treated as a cancel.
            step.statusPanel.addListener(new StatusDisplayPanel.StatusDisplayPanelListener() {
                public void close() {
                    cancel();
                }

                // Flags cancellation, shows 'Pausing' as an error and cancels the print job. After
                // the pause it cancels the image futures and reports CANCEL to the step, which
                // marks the step failed.
                public void cancel() {
                    //cancel the entire process
                    if (!cancelled.get()) {
                        TestImageRunnable.this.cancel();
                        step.statusPanel.setMessage("Pausing");
                        step.statusPanel.setStatus(DisplayStatus.ERROR);
                        step.statusPanel.setIndeterminate(true);
                        if (printFuture != null) {
                            printFuture.cancel(true);
                        }
                        //keep the cancel message visible for 5 seconds
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }
                        if (previewImage != null) {
                            previewImage.cancel(true);
                        }
                        if (printImage != null) {
                            printImage.cancel(true);
                        }
                        step.printResult(PrintImageState.CANCEL, null);
                    }
                }
            });
            // Installed before getPrintImage so progress from the start of rendering reaches the
            // dialog.
            step.imageProducer.setStatusListener(listener);
            startTime = System.currentTimeMillis();
            if (!cancelled.get()) {
                printImage = step.imageProducer.getPrintImage();
            }
            ISourceImage i;
            // get blocks until rendering ends; the result is rewrapped as a JAISourceImage of its
            // planar image and size.
            if (!cancelled.get() && (i = printImage.get()) != null) {
                this.sourceImage = new JAISourceImage(i.getPlanarImage(), i.getSize());
            }
        } catch (CancellationException e) {
            sourceImage = null;
            Thread.currentThread().interrupt();
            if (printImage != null) {
                printImage.cancel(true);
            }
            step.setState(StepState.FAILED);
            ErrorLog.getInstance().logInfo("TestImageStep: CancellationException while getting sourceImage.");
        } catch (ExecutionException e) {
            sourceImage = null;
            ErrorLog.getInstance().logInfo("TestImageStep: ExecutionException while getting sourceImage.");
        } catch (InterruptedException e) {
            sourceImage = null;
            Thread.currentThread().interrupt();
            if (printImage != null) {
                printImage.cancel(true);
            }
            ErrorLog.getInstance().logInfo("TestImageStep: InterruptedException while getting sourceImage.");
        } finally {
            printImage = null;
        }
        // Printing goes ahead only when the job was not cancelled and an image was produced.
        if (!cancelled.get() && sourceImage != null) {
            // Reports print progress labelled with the current copy out of copies, and only while
            // a print future exists.
            Listener listener = new Listener() {
                public void ripComplete() {
                    //listener for the print service
                }

                public void ripStatusUpdated(RipStatus status) {
                    if (!cancelled.get() && (printFuture != null)) {
                        if (status.state == State.INTERPRETING){
                            step.setPrintStatus(currentJob, copies, status.progress,
                                    DisplayStatus.INTERPRETING, "Processing", (int)(timeRemaining / 1000.0));
                        } else if (status.state == State.RENDERING) {
                            step.setPrintStatus(currentJob, copies, status.progress,
                                    DisplayStatus.RENDERING, "Processing", (int)(timeRemaining / 1000.0));
                        }
                    }
                }
            };
            try {
                if (!cancelled.get()) {
                    previewImage = step.imageProducer.getPreviewImage();
                } if(!cancelled.get()) {
                    step.sourcePreviewImage = previewImage.get();
                }
            } catch (ExecutionException e) {
                cancel();
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: ExecutionException while preparing preview.");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                if (previewImage != null) {
                    previewImage.cancel(true);
                }
                cancel();
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: InterruptedException while preparing preview.");
            } finally {
                previewImage = null;
            }
            if (cancelled.get()) {
                step.finishPrint();
                return;
            }
            // Non-square resolutions are scaled to the smaller axis on both; 720 by 360 becomes
            // 360 by 360.
            if (step.sourcePreviewImage.getResolution().getResX() != step.sourcePreviewImage.getResolution().getResY()) {
                double result = Math.min(step.sourcePreviewImage.getResolution().getResX(), step.sourcePreviewImage.getResolution().getResY());
                step.sourcePreviewImage =
                        JAISourceImage.createScaled(step.sourcePreviewImage, new Resolution(result, result));
            }
            if (sourceImage.getResolution().getResX() != sourceImage.getResolution().getResY()) {
                double result = Math.min(sourceImage.getResolution().getResX(), sourceImage.getResolution().getResY());
                sourceImage =
                        JAISourceImage.createScaled(sourceImage, new Resolution(result, result));
            }
            // Built once and submitted again for every copy.
            PrintRequest request = new PrintRequest("Test Image",
                                                    sourceImage,
                                                    step.sourcePreviewImage, 
                                                    MediaManagerApp.getActivePrinter(),
                                                    step.printOptions.getMediaGroup(),
                                                    step.printOptions.getMedia(),
                                                    step.getMode(),
                                                    step.pageSize);
            try {
                // Read at print time; with zero copies the loop body never runs and the step state
                // stays unchanged.
                copies = step.printButton.getCopies();
                for (currentJob = 1; currentJob <= copies; currentJob++) {
                    if (!cancelled.get()) {
                        step.setPrintStatus(currentJob, copies, 0.0f, DisplayStatus.PRINTING, "Printing", (int)(timeRemaining / 1000.0));
                    }
                    // Reset per copy, so timing starts fresh for each submission.
                    startTime = System.currentTimeMillis();
                    printFuture = PrintService.getInstance().submitRequest(request, new GeneralPrintTestImageStep$TestImageRunnable$3(this));
                    if (printFuture != null) {
                        step.statusPanel.setIndeterminate(false);
                        // Blocks until this copy finishes; a later copy's result overwrites an
                        // earlier one, so copy 1 failing and copy 2 succeeding leaves COMPLETED.
                        Boolean result = printFuture.get();
                        if (result) {
                            step.setState(StepState.COMPLETED);
                            step.statusPanel.setStatus(DisplayStatus.EMPTY);
                        } else {
                            step.setState(StepState.FAILED);
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                if (printFuture != null) {
                    printFuture.cancel(true);
                }
                step.statusPanel.setStatus(DisplayStatus.EMPTY);
                cancel();
                ErrorLog.getInstance().logInfo("TestImageStep: InterruptedException while printing.");
                return;
            } catch (CancellationException e) {
                Thread.currentThread().interrupt();
                if (printFuture != null) {
                    printFuture.cancel(true);
                }
                step.setState(StepState.FAILED);
                cancel();
                ErrorLog.getInstance().logInfo("TestImageStep: CancellationException while printing.");
                return;
            } catch (ExecutionException e) {
                cancel();
                ErrorLog.getInstance().logInfo("TestImageStep: ExecutionException while printing.");
                return;
            } finally {
                step.finishPrint();
                printFuture = null;
            }
        } else {
            // Reached after a cancellation or a failed render; the dialog is hidden and the panel
            // reset.
            ErrorLog.getInstance().logError("TestImageStep: sourceImage is null, unable to print");
            step.finishPrint();
            step.statusPanel.setStatus(DisplayStatus.EMPTY);
            printFuture = null;
        }
    }
}
