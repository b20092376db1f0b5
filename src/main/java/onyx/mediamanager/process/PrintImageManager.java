/*
 * Runs a batch of print images through up to three stages, one image at a time: preview
 * preparation, print preparation, then printing. Each stage drains its own queue through
 * callbacks. An image's result listener detaches the per-image listeners and recurses into the
 * next entry. When a queue runs empty, the manager announces that stage's result to its own
 * listeners, and print(true) links the stages with a temporary listener that reacts to those
 * announcements. A one-second Swing timer polls the current image to update the shared status
 * panel, which is also the component handed out as the visual proxy.
 */
package onyx.mediamanager.process;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.Timer;

import onyx.core.process.RipStatus;
import onyx.core.process.RipStatus.State;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.controls.StatusDisplayPanel.StatusDisplayPanelListener;
import onyx.mediamanager.process.PrintImage.PrepareState;
import onyx.printer.PrintSettings;

/**
 * Sets the resource path that getString resolves keys such as pi_manager_print_sucess against.
 */
@LanguageResourceKey("mediamanager/process")
public class PrintImageManager implements ActionListener, IVisualProxyProvider {

    /**
     * Property key a caller can pass to createProxy, though createProxy returns the status panel
     * whatever property it receives.
     */
    public static final UIProperty UI_STATUS = new UIProperty("UI_STATUS");
    /**
     * A list of the manager's own, filled from the constructor's collection; duplicate entries are
     * kept.
     */
    private ArrayList<PrintImage> images;
    /**
     * Image whose stage is running. The timer reads it for progress, and a cancel during preview
     * or processing sets it to null.
     */
    PrintImage currentImage;
    /**
     * One-based position in the active queue after each dequeue. It counts images skipped as
     * already usable, and printing compares it with numJobs to spot the last job.
     */
    int currentIndex = 0;
    int numJobs = 0;
    /**
     * One progress display for all three stages; each stage rewrites its job count and status.
     */
    StatusDisplayPanel statusPanel;
    private LinkedList<PrintImage> previewQueue;
    /**
     * Each queue is drained from the front by its next-method. The preview and process queues hold
     * only images not yet USEABLE, while the print queue holds every image.
     */
    private LinkedList<PrintImage> processQueue;
    private LinkedList<PrintImage> printQueue;
    /**
     * Fires actionPerformed every 1000 ms while an image's step runs. Each next-method starts it,
     * and the image's result or a cancel stops it.
     */
    Timer timer;
    private ListenerManager listeners;
    /**
     * Chain listener installed by print(true), kept here so a cancel during preview or processing
     * can detach it.
     */
    private PrintImageManagerListener printListener;
    /**
     * Latest CANCEL or FAIL seen in the current print run. It stays until printImages resets it,
     * so later successes don't hide it.
     */
    PrintImageState currentState;

    /**
     * A null listener is accepted and ignored by ListenerManager.
     */
    public PrintImageManager(Collection<PrintImage> images, PrintImageManagerListener listener) {
        this.images = new ArrayList<PrintImage>();
        this.images.addAll(images);

        statusPanel = new StatusDisplayPanel(null);

        previewQueue = new LinkedList<PrintImage>();
        processQueue = new LinkedList<PrintImage>();
        printQueue = new LinkedList<PrintImage>();

        listeners = new ListenerManager();
        listeners.addListener(listener);

        timer = new Timer(1000, this);

        // printNext reports this state once the print queue is empty. printImages resets it to
        // SUCCESS at the start of each print run.
        currentState = PrintImageState.SUCCESS;
    }

    public void addListener(PrintImageManagerListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(PrintImageManagerListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Queues each image whose print preparation isn't USEABLE, skipping repeated entries, and
     * works through them with processNext. With nothing to prepare it reports SUCCESS at once, so
     * a caller waiting on processResult still gets an answer.
     */
    public void preparePrint() {
        processQueue.clear();

        for (PrintImage candidate : images) {
            if (!candidate.getPreparePrintState().equals(PrepareState.USEABLE)) {
                if (!processQueue.contains(candidate)) {
                    processQueue.add(candidate);
                }
            }
        }

        if (processQueue.size() == 0) {
            listeners.processResult(PrintImageState.SUCCESS, getString("pi_manager_processing_sucess"));
            return;
        }

        this.numJobs = this.processQueue.size();
        this.currentIndex = 0;
        this.statusPanel.setNumberOfJobs(numJobs);
        this.statusPanel.setIndeterminate(false);
        this.statusPanel.setStatus(DisplayStatus.PROCESSING);
        processNext();
    }

    /**
     * Same flow as preparePrint, but for preview preparation, ending in previewResult.
     */
    public void preparePreview() {
        previewQueue.clear();

        for (PrintImage candidate : images) {
            if (!candidate.getPreparePreviewState().equals(PrepareState.USEABLE)) {
                if (!previewQueue.contains(candidate)) {
                    previewQueue.add(candidate);
                }
            }
        }

        if (previewQueue.size() == 0) {
            listeners.previewResult(PrintImageState.SUCCESS, getString("pi_manager_processing_sucess"));
            return;
        }

        this.numJobs = this.previewQueue.size();
        this.currentIndex = 0;
        this.statusPanel.setNumberOfJobs(numJobs);
        // Indeterminate only until the first timer tick, since actionPerformed switches it off on
        // every tick.
        this.statusPanel.setIndeterminate(true);
        this.statusPanel.setStatus(DisplayStatus.PROCESSING);
        previewNext();
    }

    public void print() {
        print(true);
    }

    /**
     * Queues every image for printing, duplicates included. With preview true, the chain listener
     * turns the preview result into preparePrint and the process result into printImages. With
     * false it prints at once without any preparation.
     */
    public void print(boolean preview) {
        printQueue.clear();
        for (PrintImage candidate : images) {
            printQueue.add(candidate);
        }

        if (preview) {
            // This listener removes itself once processing is done, and a cancel of the preview
            // or processing removes it too, so it starts printImages only once for this call.
            addListener(printListener = new PrintImageManagerListener() {

                @Override
                public void printResult(PrintImageState state, String message) {
                }

                @Override
                public void previewResult(PrintImageState state, String message) {
                    // Any preview state, failure included, moves on to print preparation.
                    preparePrint();
                }

                @Override
                public void processResult(PrintImageState state, String message) {
                    // ListenerManager dispatches over a copy, so removing itself here doesn't
                    // disturb the loop in progress.
                    PrintImageManager.this.removeListener(this);
                    printImages();
                }
            });

            preparePreview();
        } else {
            printImages();
        }
    }

    /**
     * Prepares the next queued preview. The image's previewResult calls back into previewNext, so
     * the queue is drained by callbacks rather than a loop.
     */
    final void previewNext() {
        if (previewQueue.size() == 0) {
            listeners.previewResult(PrintImageState.SUCCESS, getString("pi_manager_processing_sucess"));
            return;
        }

        final PrintImage image = previewQueue.remove(0);
        currentImage = image;
        currentIndex++;
        // An image that became USEABLE after it was queued is skipped, but it still raises
        // currentIndex.
        if (image.getPreparePreviewState().equals(PrepareState.USEABLE)) {
            previewNext();
            return;
        }

        timer.start();

        // One-element array so the cancel handler, built first, can reach the image listener
        // created afterwards from inside its anonymous class.
        final PrintImageListener[] imageListener = new PrintImageListener[1];
        final StatusDisplayPanelListener panelListener = new StatusDisplayPanelListener() {

            @Override
            public void cancel() {
                timer.stop();
                image.cancel();
                statusPanel.removeListener(this);
                image.removeListener(imageListener[0]);
                // Drops the print(true) chain listener, so a cancelled preview can't lead on to
                // processing or printing.
                removeListener(printListener);
                currentImage = null;
            }

            @Override
            public void close() {
            }
        };
        statusPanel.addListener(panelListener);

        // The panel's counter advances only from the second image on: with three jobs it advances
        // twice.
        if (currentIndex > 1) {
            statusPanel.incrementCurrentJobNumber();
        }

        image.addListener(imageListener[0] = new PrintImageListener() {

            @Override
            public void printResult(PrintImage image, PrintImageState state, String message) {
            }

            @Override
            public void previewResult(PrintImage source, PrintImageState state, String message) {
                // Any result state ends this image's step. Both listeners come off before
                // recursing so they don't react to this image's later stages.
                timer.stop();
                statusPanel.removeListener(panelListener);
                image.removeListener(this);
                previewNext();
            }

            @Override
            public void processResult(PrintImage image, PrintImageState state, String message) {
            }

            @Override
            public void prePrintEvent(PrintImage image) {
            }

            @Override
            public void postPrintEvent(PrintImage image) {
            }
        });

        // Started only after both listeners are attached, so an immediate result isn't missed.
        image.preparePreview();
    }

    /**
     * Same flow as previewNext for print preparation: it skips images whose print state is already
     * USEABLE and reports processResult once the queue is empty.
     */
    final void processNext() {
        if (processQueue.size() == 0) {
            listeners.processResult(PrintImageState.SUCCESS, getString("pi_manager_processing_sucess"));
            return;
        }

        final PrintImage image = processQueue.remove(0);
        currentImage = image;
        currentIndex++;
        if (image.getPreparePrintState().equals(PrepareState.USEABLE)) {
            processNext();
            return;
        }

        timer.start();

        final PrintImageListener[] imageListener = new PrintImageListener[1];
        final StatusDisplayPanelListener panelListener = new StatusDisplayPanelListener() {

            @Override
            public void cancel() {
                timer.stop();
                image.cancel();
                statusPanel.removeListener(this);
                image.removeListener(imageListener[0]);
                removeListener(printListener);
                currentImage = null;
            }

            @Override
            public void close() {
            }
        };
        statusPanel.addListener(panelListener);

        if (currentIndex > 1) {
            statusPanel.incrementCurrentJobNumber();
        }

        image.addListener(imageListener[0] = new PrintImageListener() {

            @Override
            public void printResult(PrintImage image, PrintImageState state, String message) {
            }

            @Override
            public void previewResult(PrintImage image, PrintImageState state, String message) {
            }

            @Override
            public void processResult(PrintImage source, PrintImageState state, String message) {
                timer.stop();
                statusPanel.removeListener(panelListener);
                image.removeListener(this);
                processNext();
            }

            @Override
            public void prePrintEvent(PrintImage image) {
            }

            @Override
            public void postPrintEvent(PrintImage image) {
            }
        });

        image.preparePrint();
    }

    /**
     * Resets counters, outcome and panel for a new run, then drains whatever printQueue holds, as
     * filled by print(boolean).
     */
    final void printImages() {
        numJobs = printQueue.size();
        currentIndex = 0;
        currentState = PrintImageState.SUCCESS;
        statusPanel.setNumberOfJobs(numJobs);
        statusPanel.setStatus(DisplayStatus.PRINTING);
        statusPanel.setIndeterminate(false);
        statusPanel.setJobPercentageCompleted(0.0);
        printNext();
    }

    /**
     * Unlike the preparation stages, no image is skipped, and a cancel or failure doesn't stop the
     * run. The remaining images still print, and only the final report carries the recorded
     * outcome.
     */
    final void printNext() {
        if (printQueue.size() == 0) {
            // For example, the sequence success, failure, success reports FAIL with the failure
            // message.
            switch (currentState) {
                case SUCCESS:
                    listeners.printResult(currentState, getString("pi_manager_print_sucess"));
                    break;
                case CANCEL:
                    listeners.printResult(currentState, getString("pi_manager_print_cancelled"));
                    break;
                case FAIL:
                    listeners.printResult(currentState, getString("pi_manager_print_failed"));
                    break;
            }

            return;
        }

        final PrintImage image = printQueue.remove(0);
        currentImage = image;
        currentIndex++;

        timer.start();

        // Unlike the preparation stages, this handler leaves the image listener attached and
        // doesn't touch printListener.
        final StatusDisplayPanelListener panelListener = new StatusDisplayPanelListener() {

            @Override
            public void cancel() {
                timer.stop();
                image.cancel();
                statusPanel.removeListener(this);
            }

            @Override
            public void close() {
            }
        };
        statusPanel.addListener(panelListener);

        if (currentIndex > 1) {
            statusPanel.incrementCurrentJobNumber();
        }

        image.addListener(new PrintImageListener() {

            @Override
            public void printResult(PrintImage source, PrintImageState state, String message) {
                switch (state) {
                    case SUCCESS:
                        // Only the last job marks the panel FINISHED: with numJobs 3, that is when
                        // currentIndex reaches 3.
                        if (currentIndex == numJobs) {
                            statusPanel.setStatus(DisplayStatus.FINISHED);
                            statusPanel.setMessage(message);
                        }
                        break;
                    case CANCEL:
                        statusPanel.setStatus(DisplayStatus.CANCELED);
                        statusPanel.setMessage(getString("print_swatch_canceled"));

                        currentState = PrintImageState.CANCEL;
                        break;
                    case FAIL:
                        statusPanel.setStatus(DisplayStatus.ERROR);
                        statusPanel.setMessage(message);

                        currentState = PrintImageState.FAIL;
                        break;
                }

                timer.stop();

                statusPanel.removeListener(panelListener);
                // Fills the job bar whatever the outcome.
                statusPanel.setJobPercentageCompleted(1);

                image.removeListener(this);
                printNext();
            }

            @Override
            public void previewResult(PrintImage image, PrintImageState state, String message) {
            }

            @Override
            public void processResult(PrintImage image, PrintImageState state, String message) {
            }

            @Override
            public void prePrintEvent(PrintImage image) {
            }

            @Override
            public void postPrintEvent(PrintImage image) {
            }
        });

        // Started only after both listeners are attached.
        image.print();
    }

    /**
     * Looks the key up against this class, so the resource path from the class annotation applies.
     */
    final String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * Runs on each timer tick. Before the image has print settings it shows the rip status:
     * INTERPRETING drives the total bar and RENDERING the job bar, with progress scaled from
     * 0–100, so 45 becomes 0.45. Other rip states leave the panel as it is.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            statusPanel.setIndeterminate(false);

            if (currentImage == null) {
                // No image is running, for instance after a cancel cleared it, so the total bar
                // shows zero.
                statusPanel.setTotalPercentageCompleted(0.0);
                return;
            }

            PrintSettings settings = currentImage.getPrintSettings();
            if (settings == null) {
                RipStatus status = currentImage.getRipStatus();
                if (status != null) {
                    if (status.state.equals(State.INTERPRETING)) {
                        statusPanel.setStatus(DisplayStatus.INTERPRETING);
                        statusPanel.setTotalPercentageCompleted(status.progress / 100.0);
                    } else if (status.state.equals(State.RENDERING)) {
                        statusPanel.setStatus(DisplayStatus.RENDERING);
                        statusPanel.setJobPercentageCompleted(status.progress / 100.0);
                    }
                }
                return;
            }

            statusPanel.setJobPercentageCompleted(settings.getCompletedPercent());
            // The cast binds before the division, so the milliseconds become an int first and
            // integer division truncates: 12500 ms shows as 12 s.
            statusPanel.setTotalTimeRemaining((int)settings.getRemainingMilliseconds() / 1000);
        }
    }

    /**
     * Fans each event out to the registered listeners over a snapshot, so a listener may remove
     * itself mid-dispatch. Null is ignored on add, and a listener added twice receives each event
     * twice.
     */
    static class ListenerManager implements PrintImageManagerListener {

        private ArrayList<PrintImageManagerListener> listeners = new ArrayList<PrintImageManagerListener>();

        public ListenerManager() {
        }

        public void addListener(PrintImageManagerListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        /**
         * ArrayList.remove(Object) drops only the first matching entry, so a listener added twice
         * stays registered once.
         */
        public void removeListener(PrintImageManagerListener listener) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }

        @Override
        public void printResult(PrintImageState state, String message) {
            for (PrintImageManagerListener l : new ArrayList<PrintImageManagerListener>(listeners)) {
                l.printResult(state, message);
            }
        }

        @Override
        public void previewResult(PrintImageState state, String message) {
            for (PrintImageManagerListener l : new ArrayList<PrintImageManagerListener>(listeners)) {
                l.previewResult(state, message);
            }
        }

        @Override
        public void processResult(PrintImageState state, String message) {
            for (PrintImageManagerListener l : new ArrayList<PrintImageManagerListener>(listeners)) {
                l.processResult(state, message);
            }
        }
    }

    /**
     * Returns the same status panel for any property and type.
     */
    @Override
    public JComponent createProxy(UIProperty property, UIType type) {
        return statusPanel;
    }
}
