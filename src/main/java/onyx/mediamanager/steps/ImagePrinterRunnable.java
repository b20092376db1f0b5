package onyx.mediamanager.steps;

import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.printservice.IPrintStatusListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.process.PrintOptions;
import onyx.printer.IMode;
import onyx.printer.exception.PrintException;

/**
 * This runs on the step's single-thread executor after ImageProcessorRunnable, and prints each
 * PrintableMode that the processing stage labelled.
 */
class ImagePrinterRunnable implements Runnable
{
    /**
     * f is the request currently in flight; the status panel listeners cancel it.
     */
    Future<Boolean> f;

    private final Collection<PrintableMode> printImages;
	private PrintOptions printOptions;
    private IMode mode;
	private int currentJob;
	final CloneExistingStep step;

    /** Used to remove time needed to render the preview images */
    long startTime;

    /** The amount of time remaining to complete all job */
    float timeRemaining;


	/**
	 * The collection passed in is the step's live sortedMedias list, not a copy of it.
	 */
	public ImagePrinterRunnable( CloneExistingStep parent, Collection printImages )
	{
		this.step = parent;
        currentJob = 0;
        this.printImages = printImages;
	}

    public void setMode(IMode nMode)
    {
        mode = nMode;
    }

	public void run()
	{
        //We can only attempt to print if processing went successfully
		if (step.processingSuccess) {
            // Cancel the current job when the status panel is cancelled or closed.
            step.statusPanel
                    .addListener(new StatusDisplayPanel.StatusDisplayPanelListener() {
                        public void cancel() {
                            if (f != null) {
                                f.cancel(true);
                            }
                        }

                        public void close() {
                            if (f != null) {
                                f.cancel(true);
                            }
                        }
                    });

            // The image to print
            if (printImages != null) {
                // Create listener used to track the progress of a print job
                IPrintStatusListener psl = new IPrintStatusListener() {
                    public void handlePrintException(PrintException pe) {
                        step.setPrintStatus(-1, 0,
                                StatusDisplayPanel.DisplayStatus.ERROR, pe
                                        .getLocalizedMessage(), -1);
                    }

                    public void printStatusUpdated(float status) {
                        // We have some progress, estimate the time left
                        if (status > 0.5 / 100) {
                            // Calculation is average_time_per_percent_completed - time_completed
                            timeRemaining = ((System.currentTimeMillis() - startTime) / status)
                                    - (System.currentTimeMillis() - startTime);

                            step.setPrintStatus(-1, status,
                                    StatusDisplayPanel.DisplayStatus.PRINTING,
                                    "Processing", (int) (timeRemaining / 1000.0));
                        }
                    }
                };

                // Update the UI to show it's working on a printed job
                step.printedMedias.clear();
                step.statusPanel.setNumberOfJobs(printImages.size());
                step.statusPanel.setVisible(true);

                // For each image, print it
                for (PrintableMode pm : printImages) {
                    // Show the job that is now being printed.
                    step.setPrintStatus(++currentJob, 0,
                            StatusDisplayPanel.DisplayStatus.PRINTING,
                            "Printing", -1);

                    // setMode is called before the request is built, which reads mode.
                    this.setMode(pm.getMode());
                    printOptions = new PrintOptions(pm.getMode());
                    
                    // Build the print request
                    PrintRequest req = new PrintRequest("Clone Tool Job",
                            pm.printImage, pm.previewImage, MediaManagerApp.getActivePrinter(),
                            this.printOptions.getMediaGroup(), this.printOptions.getMedia(),
                            mode, step.pageSize);
                    
                    // Try to print it
                    try {
                        startTime = System.currentTimeMillis();
                        // Each print request is timed on its own, starting when it is submitted.
                        f = PrintService.getInstance().submitRequest(req, psl);

                        if (f != null) {
                            // Progress is reported by the print status listener
                            step.statusPanel.setIndeterminate(false);
                            
                            // Only modes whose print reports true are added to printedMedias, and
                            // that list decides whether postPrint opens the next workflow.
                            if (f.get().booleanValue()) {
                                step.printedMedias.add(pm);
                            }
                        }
                    } catch (InterruptedException ie) {
                        if(f != null)
                        {
                        	f.cancel(true);
                        }
                        // The loop stops after an interrupt, so no later jobs are submitted.
                        Thread.currentThread().interrupt();
                        ErrorLog.getInstance().logInfo("CloneExistingStep: InterruptedException while printing.");
                        break;
                    } catch(CancellationException ce)
                    {
                        if(f != null)
                        {
                        	f.cancel(true);
                        }
                    	Thread.currentThread().interrupt();
                    	ErrorLog.getInstance().logInfo("CloneExistingStep: CancellationException while printing.");
                    	break;
                    }
                    catch(ExecutionException ee)
                    {
                    	ErrorLog.getInstance().logInfo("CloneExistingStep: ExecutionException while printing.");
                    }
                    finally {
                        // f is reset so that a cancel arriving between jobs does nothing.
                        f = null;
                    }
                }

            } else {
            	ErrorLog.getInstance().logDebug("CloneExistingStep: printImages is null, unable to print");
            }
            f = null;
        }

        // This cleanup runs even when processing failed and nothing was printed.
        step.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
        step.previewPanel.enablePrintButton(true);

	}
}
