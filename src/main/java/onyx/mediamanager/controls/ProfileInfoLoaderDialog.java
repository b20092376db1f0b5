/*
 * Shows a modal wait dialog that, while it is being built, starts a SwingWorker which runs a
 * ProfileInfoGatherer for each mode in turn and then reloads that mode's ratings. Every mode is
 * processed against the printer and media group of the first mode. Progress comes from the loop
 * and from a half-second timer, goes through publish to process, which moves the status panel,
 * while setProgress updates the worker's progress property. The cancel button and the window close
 * both cancel the worker, which stops the loop before the next mode, and the worker disposes the
 * dialog once its loop ends.
 */
package onyx.mediamanager.controls;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.utils.ProfileInfoGatherer;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

@LanguageResourceKey("mediamanager/controls")
public class ProfileInfoLoaderDialog extends BasicDialog {

    /**
     * Created and started in init, so it is already set when the cancel and close listeners can
     * fire; both listeners still check for null.
     */
    SwingWorker<Boolean, Integer> worker;
    /**
     * Shared by the worker's loop and by its done and process callbacks; it shows the per-mode
     * status text and the percentage bar.
     */
    ProgressStatusPanel statusPanel;
    
    /**
     * Gathers profile information for the given modes in the background.
     * The dialog is modal and provides a button to allow the user to cancel
     * the operation.
     * @param list the modes to gather information for
     */
    public ProfileInfoLoaderDialog(ArrayList<IMode> list) {
        super(OnyxApp.getOwningFrame(), true);
        // init runs before the buttons are added and before pack, so the worker is already running
        // while the rest of the dialog is laid out.
        init(list);
        setResizable(false);
        
        // Set up cancel button:
        JButton cancelButton = new JButton(getString("cancel"));
        cancelButton.addActionListener(new ActionListener() {  
            public void actionPerformed(ActionEvent ae) {
                if (worker != null) {
                    // Passing true interrupts the worker thread; the loop also checks isCancelled
                    // before each mode, so a mode already being gathered may still finish first.
                    worker.cancel(true);
                }
            }
        });
        addButton(cancelButton);
        
        // Set up dialog close listener:
        setWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                if (worker != null) {
                    worker.cancel(true);
                }
            }
        });
        
        pack();
    }
    
    private void init(final ArrayList<IMode> list) {
        TransPanel con = new TransPanel();
        con.setLayout(new BoxLayout(con, BoxLayout.Y_AXIS));
        con.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        
        JLabel label = new JLabel(getString("wait_while_generating"));
        label.setAlignmentX(LEFT_ALIGNMENT);
        con.add(label);
        con.add(Box.createVerticalStrut(15));
        
        this.statusPanel = new ProgressStatusPanel("", false);
        statusPanel.setAlignmentX(LEFT_ALIGNMENT);
        con.add(statusPanel);

        this.setView(con);
        worker = new SwingWorker<Boolean, Integer>() {

            public Boolean doInBackground() {
                if (list == null || list.size() == 0) {
                    return false;
                }
                
                IPrinter printer = null;
                // Only the first mode's media group and printer are looked up; every later mode is
                // gathered with the same printer name and process name.
                IMediaGroup group = list.get(0).getMedia().getMediaGroup();
                if (group != null) {
                    printer = group.getPrinter();
                }
                
                if (printer == null || group == null) {
                    return false;
                }
                
                // The current cursor is kept so it can be restored after the loop, including after
                // a cancel breaks out of it.
                final Cursor cursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                final double listSize = list.size();
                for (final IMode mode : list) {
                    if (isCancelled()) {
                        break;
                    }
                    // A failure on one mode is logged and the next mode is processed.
                    try {
                        final double index = list.indexOf(mode);
                        // Progress at the start of each mode is its share of the list; with 4
                        // modes the indexes 0 to 3 give 0, 25, 50 and 75.
                        final int progress = (int)(index * 100.0 / listSize);
                        this.setProgress(progress);
                        this.publish(progress);
                        statusPanel.setStatus(String.format(getString("grading_progress"), list.indexOf(mode) + 1, list.size()));
                        
                        final ProfileInfoGatherer gatherer = ProfileInfoGatherer.create(
                                printer.getName(), group.getProcessName(), 
                                mode.getMedia().getName(), mode.getName());
                        
                        // A daemon timer, so it cannot keep the JVM alive; it first fires after
                        // 500 ms and then every 500 ms while process runs.
                        Timer t = new Timer("Profile Info Gatherer Timer", true);
                        t.schedule(new TimerTask() {
                            public void run() {
                                // Adds the gatherer's own progress, scaled to one mode's share, to
                                // the mode's start value; with 4 modes, index 1 and a gatherer
                                // progress of 50 this gives 25 + 12.5 = 37.5, truncated to 37.
                                int p = (int)(100.0 * (index / listSize) + gatherer.progress() / listSize);
                                // SwingWorker.setProgress throws for values above 100, so the
                                // property is clamped while the published value is not.
                                setProgress(Math.min(100, p));
                                publish(p);
                            }
                        }, 500, 500);
                        try {
                            gatherer.process();
                        } finally {
                            t.cancel();
                            gatherer.cleanup();
                        }
                        
                        // update the ratings
                        mode.loadRatings(true);
                    } catch (Exception ex) {
                        // An exception without a message leaves nothing to log, so its stack trace
                        // is printed instead.
                        if (ex.getMessage() != null) {
                            ErrorLog.getInstance().logError(ex.getMessage());
                        } else {
                            ex.printStackTrace();
                        }
                    }
                }
                
                // reset cursor
                setCursor(cursor);
                
                // dispose is posted to the event thread; this is reached after the loop whether it
                // finished or was cancelled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dispose();
                    }
                });
                return true;
            }
            
            // Runs on the event thread 
            @Override
            protected void done() {
                if (isCancelled()) {
                    // SwingWorker calls done as soon as cancel completes the task, even if
                    // doInBackground is still running; the status text then replaces the per-mode
                    // progress text.
                    statusPanel.setStatus(getString("cancel_grading"));
                }
            }
            
            @Override
            protected void process(List<Integer> list) {
                int last = list.size();
                // Published values can arrive in batches, so only the newest one is shown; an
                // empty batch shows 0.
                statusPanel.setValue (last > 0 ? list.get(last - 1) : 0);
            }            
        };
        worker.execute();
    }
    
    /**
     * Looks up a localized string by key, with this class as the resource context.
     */
    static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(ProfileInfoLoaderDialog.class, key);
    }
}
