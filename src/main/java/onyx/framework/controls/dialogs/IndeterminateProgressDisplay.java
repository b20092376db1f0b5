package onyx.framework.controls.dialogs;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.jcip.annotations.GuardedBy;
import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.ui.BasicDialog;

/**
 * Runs doInBackground() on a worker thread while a modal, uncloseable progress dialog is shown,
 * and disposes that dialog when the work ends.
 */
public abstract class IndeterminateProgressDisplay extends SwingWorker<Boolean, Object> {

    Display dlg;
    final Object lock = new Object();

    @GuardedBy("lock")
    boolean finished;

    /**
     * Shows a modal indeterminate progress dialog with the given message and
     * runs the work that is defined in the doInBackground() method.  Once
     * the work is completed, the dialog is disposed.  This object,
     * which derives from a Swing Worker, can throw all
     * the exceptions that the Swing Worker throws.  In the done() method,
     * they can be caught and processed if desired.
     * @param owner The owner of the indeterminate progress dialog.
     * @param msg The initial message to be shown in the dialog.
     */
    public IndeterminateProgressDisplay(Component owner, String msg) {

        // The dialog is built on the calling thread but shown later on the event thread.
        dlg = new Display(owner, msg);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Started here, once a subclass constructor has set the fields its work reads.
                execute();
                // The lock together with finished stops a dialog from being shown after done() has
                // already disposed it. The modal show blocks while holding the lock. done() runs
                // on the same event thread and Java locks are reentrant, so it can still enter.
                synchronized(lock) {
                    // If the worker thread is already done, don't display
                    // the dialog.
                    if (!finished) {
                        dlg.showDialog(true);
                    }
                }
            }
        });
    }

    /**
     * Called when the worker thread is finished.  Disposes the progress dialog.
     */
    protected void done() {

        // Dispose first; this closes a modal dialog that is blocking inside the locked block.
        dlg.dispose();

        synchronized(lock) {
            finished = true;
        }
    }

    /**
     * Modal dialog that shows the progress message and cannot be closed by the user.
     */
    static class Display extends BasicDialog {

        Display(java.awt.Component parent, String msg) {
            super(parent, true);

            ProgressStatusPanel pnl = new ProgressStatusPanel(msg, true);
            pnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            setView(pnl);
            // The user cannot close the dialog; only done() removes it.
            setCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            pack();
        }
    }
}
