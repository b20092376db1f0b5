/*
 * Runs one swatch print job on the owner's executor thread. It hands the edited restrictions to
 * prePrint, wires cancel handling into the status panel, obtains a print image (the generated
 * swatch or the chosen file), fetches a preview, and then submits the same print request once per
 * requested copy. Progress goes back through setPrintStatus on the owning restrictions step, and
 * results land in owner fields such as swatchPrinted and sourcePreviewImage. The futures kept in
 * fields let the status panel's cancel stop whichever stage is waiting. Each handled outcome ends
 * with finishPrint and both sub-steps re-enabled.
 */
package onyx.mediamanager.steps;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.printservice.IPrintStatusListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.process.RipStatus;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.StepState;

class AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable implements Runnable {
    private PrintSettings printSettings;
    /**
     * 1-based index of the copy being printed. The status call made before the copy loop still
     * sees the value from before the loop, which is 0 for a new runnable.
     */
    int currentJob;
    int copies;
    /**
     * Start of the stage being timed. It is set before waiting on the file's print image and again
     * before each copy, and the rip status listener reads it.
     */
    long startTime;
    /**
     * Estimated milliseconds left, recomputed on each rip status update and shown in whole
     * seconds.
     */
    float timeRemaining;
    private ISourceImage sourceImage;
    /**
     * Preview result being waited on. It is cancelled only when this thread is interrupted during
     * the wait.
     */
    private Future<ISourceImage> previewImage;
    /**
     * printImage and printFuture are the futures the cancel listener stops. Both are set back to
     * null once their wait ends, so a late cancel leaves finished work alone.
     */
    Future<ISourceImage> printImage;
    Future<Boolean> printFuture;
    final AdvancedInkRestrictionsStep owner;

    public AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable(AdvancedInkRestrictionsStep ownerStep, PrintSettings printSettings) {
	this.owner = ownerStep;
	this.printSettings = printSettings;
    }

    @Override
    public void run() {
	// Hands the edited restrictions to saveInkRestrictions before any image is rendered;
	// finishPrint hands back the originals afterwards.
	owner.chooseRestrictionsStep.prePrint();

	StatusDisplayPanel.StatusDisplayPanelListener listener = new StatusDisplayPanel.StatusDisplayPanelListener() {
	    public void close() {
		cancel();
	    }

	    // Cancels with interruption whichever future is still pending, marks the restrictions step
	    // FAILED and empties the status area. A get waiting in run then ends with
	    // CancellationException.
	    public void cancel() {
		if (printFuture != null) {
		    printFuture.cancel(true);
		}

		if (printImage != null) {
		    printImage.cancel(true);
		}

		owner.chooseRestrictionsStep.setState(StepState.FAILED);
		owner.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
		owner.statusArea.removeAll();
	    }
	};
	owner.statusPanel.addListener(listener);

	// Only the owner's image producer reports through this listener; the default-swatch branch
	// below renders with its own local ImageProducer.
	owner.imageProducer.setStatusListener(new RipStatus.Listener() {
	    public void ripStatusUpdated(RipStatus ripStatus) {
		// Remaining time is elapsed divided by progress, minus elapsed. With 10000 ms elapsed and
		// progress 0.25, the total is 40000 ms, leaving 30000 ms, which is passed on as 30
		// seconds.
		timeRemaining = ((System.currentTimeMillis() - startTime)
			/ ripStatus.progress)
			- (System.currentTimeMillis() - startTime);

		// Both rendering states are reported as job 1 of 1; any other state only updates
		// timeRemaining.
		if (ripStatus.state == RipStatus.State.INTERPRETING) {
		    owner.chooseRestrictionsStep.setPrintStatus(1,
			    1,
			    ripStatus.progress,
			    StatusDisplayPanel.DisplayStatus.INTERPRETING,
			    "Processing",
			    (int) (timeRemaining / 1000.0));
		} else if (ripStatus.state == RipStatus.State.RENDERING) {
		    owner.chooseRestrictionsStep.setPrintStatus(1,
			    1,
			    ripStatus.progress,
			    StatusDisplayPanel.DisplayStatus.RENDERING,
			    "Processing",
			    (int) (timeRemaining / 1000.0));
		}
	    }
	    
	    public void ripComplete() {
	    }
	});

	// Job name for the default swatch; the file branch replaces it with the chosen file's name.
	String name = "Ink_Restriction_Swatch";

	// The default swatch gets fresh PrintOptions with linearization disabled, replacing any the
	// owner held, and is rendered at those options' rip resolution.
	if (owner.useDefaultSwatch) {
	    ColorSpaceSwatch swatch = owner.createSwatch();
	    owner.printOptions = new PrintOptions(owner.mode);
	    owner.printOptions.disableAllLinearization();	    

	    this.sourceImage = AdvancedInkRestrictionsStep.getImage(swatch, owner.printOptions
					    .getRipResolution());

	    ImageProducer imageProducer = new ImageProducer(
			    this.sourceImage);

	    imageProducer.setPrintOptions(owner.printOptions,
			    printSettings);

	    // An interrupt here is swallowed and leaves sourceImage as the unrendered swatch, which
	    // then goes on to be printed. An execution failure logs and nulls it, so the run ends in
	    // the no-image branch.
	    try {
		this.sourceImage = imageProducer.getPrintImage()
				.get();
	    } catch (InterruptedException ignore) {
	    } catch (ExecutionException e) {
		ErrorLog.getInstance().logError(e.getMessage());
		this.sourceImage = null;
	    }
	} else {
	    try {
		this.startTime = System.currentTimeMillis();
		this.printImage = owner.imageProducer.getPrintImage();
		// Blocks until the producer finishes. The result is rewrapped as a JAISourceImage from its
		// planar image and size before printing.
		ISourceImage tempImage = this.printImage.get();
		this.sourceImage = new JAISourceImage(
				tempImage.getPlanarImage(),
				tempImage.getSize());

		File file = owner.imageProducer.getFile();
		name = file.getName();
	    } catch (CancellationException ignore) {
		this.sourceImage = null;
		Thread.currentThread().interrupt();

		if (printImage != null) {
		    this.printImage.cancel(true);
		}

		owner.chooseRestrictionsStep.setState(StepState.FAILED);
		ErrorLog.getInstance()
				.logInfo("AdvancedInkRestrictionsStep: CancellationException while getting sourceImage.");
	    } catch (ExecutionException ignore) {
		this.sourceImage = null;
		ErrorLog.getInstance()
				.logInfo("AdvancedInkRestrictionsStep: ExecutionException while getting sourceImage.");
	    } catch (InterruptedException ignore) {
		this.sourceImage = null;
		Thread.currentThread().interrupt();

		if (printImage != null) {
		    this.printImage.cancel(true);
		}

		ErrorLog.getInstance()
				.logInfo("AdvancedInkRestrictionsStep: InterruptedException while getting sourceImage.");
	    } finally {
		// Cleared on every outcome, so a later cancel does not touch a finished future.
		this.printImage = null;
	    }
	}

	// Preview failures are only logged. The print still goes ahead, using whatever
	// sourcePreviewImage held before; an interrupt ends the run without printing.
	if (this.sourceImage != null) {
	    // A single status listener serves every copy submitted below.
	    IPrintStatusListener requestListener = new AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$3(this);

	    try {
		this.previewImage = owner.imageProducer.getPreviewImage();
		owner.sourcePreviewImage = this.previewImage.get();
	    } catch (ExecutionException ignore) {
		ErrorLog.getInstance()
				.logInfo("AdvancedInkRestrictionsStep: ExecutionException while preparing preview.");
	    } catch (InterruptedException ignore) {
		Thread.currentThread().interrupt();

		if (previewImage != null) {
		    this.previewImage.cancel(true);
		}

		ErrorLog.getInstance()
				.logInfo("AdvancedInkRestrictionsStep: InterruptedException while preparing preview.");
		owner.chooseRestrictionsStep.setState(StepState.FAILED);
		owner.chooseRestrictionsStep.finishPrint();
		owner.chooseImageStep.enableComponents(true);
		owner.chooseRestrictionsStep.enableComponents(true);
		owner.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
		return;
	    } finally {
		this.previewImage = null;
	    }

	    // The request is built once and resubmitted for each copy. Media group and media come from
	    // owner.printOptions, as set by the branch above or by an earlier step.
	    PrintRequest request = new PrintRequest(name,
			    this.sourceImage,
			    owner.sourcePreviewImage,
			    MediaManagerApp.getActivePrinter(),
			    owner.printOptions.getMediaGroup(),
			    owner.printOptions.getMedia(),
			    owner.mode,
			    owner.pageSize);
	    try {
		// The copy count is read from the print button at this point, on this worker thread.
		this.copies = owner.chooseRestrictionsStep.printButton.getCopies();
		
		owner.chooseRestrictionsStep.setPrintStatus(currentJob,
			copies,
			0,
			StatusDisplayPanel.DisplayStatus.PRINTING,
			"Printing",
			(int) (timeRemaining / 1000.0));
		
		// Each copy blocks on its own future, and a null future from submitRequest skips that copy
		// without changing state. A true result sets swatchPrinted and COMPLETED, and a false one
		// sets FAILED. The last copy therefore decides the final state, while a later failure does
		// not clear swatchPrinted.
		for (this.currentJob = 1; this.currentJob <= this.copies; this.currentJob += 1) {
		    this.startTime = System.currentTimeMillis();
		    this.printFuture = PrintService.getInstance()
			    .submitRequest(request, requestListener);

		    if (this.printFuture != null) {
			owner.statusPanel.setIndeterminate(false);

			if (this.printFuture.get()) {
			    owner.swatchPrinted = true;
			    owner.chooseRestrictionsStep.setState(StepState.COMPLETED);
			    owner.statusPanel
					    .setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
			} else {
			    owner.chooseRestrictionsStep.setState(StepState.FAILED);
			}
		    }
		}
	    } catch (InterruptedException e) {
		Thread.currentThread().interrupt();

		if (this.printFuture != null) {
		    this.printFuture.cancel(true);
		}

		owner.chooseRestrictionsStep.setState(StepState.FAILED);
		owner.statusPanel
		.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
		owner.statusArea.removeAll();
		ErrorLog.getInstance()
				.logInfo("AdvancedInkRestrictionsStep: InterruptedException while printing.");
	    } catch (CancellationException ignore) {
		Thread.currentThread().interrupt();

		if (this.printFuture != null) {
		    this.printFuture.cancel(true);
		}

		owner.chooseRestrictionsStep.setState(StepState.FAILED);
		owner.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
		owner.statusArea.removeAll();
		ErrorLog.getInstance()
				.logInfo("AdvancedInkRestrictionsStep: CancellationException while printing.");
	    } catch (ExecutionException e) {
		owner.chooseRestrictionsStep.setState(StepState.FAILED);
		owner.statusPanel
				.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
		owner.statusArea.removeAll();
		ErrorLog.getInstance()
				.logInfo("AdvancedInkRestrictionsStep: ExecutionException while printing.");
	    } finally {
		owner.chooseRestrictionsStep.finishPrint();
		owner.chooseImageStep.enableComponents(true);
		owner.chooseRestrictionsStep.enableComponents(true);
		this.printFuture = null;
	    }
	} else {
	    owner.chooseRestrictionsStep.setState(StepState.FAILED);
	    ErrorLog.getInstance()
			    .logError("AdvancedInkRestrictionsStep: sourceImage is null, unable to print");
	    owner.chooseRestrictionsStep.finishPrint();
	    owner.chooseImageStep.enableComponents(true);
	    owner.chooseRestrictionsStep.enableComponents(true);
	    owner.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
	    this.printFuture = null;
	}
    }
}
