/*
 * Dialog that shows a progress panel while spot colors load on a background thread. The
 * constructor builds the view and the window listener, then starts a thread that calls
 * ColorReplacement.loadSpots, sets loaded and disposes the dialog. The thread may finish before
 * the dialog is shown, so windowOpened also disposes the dialog once loaded is set.
 */
package onyx.core.source.colormanagement;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;

/**
 * <code>BasicDialog</code> shown while the spot colors are retrieved from the JNI.
 */
class SpotLoadingDialog extends BasicDialog
{
    /**
     * volatile so that the flag written by the loading thread is seen by the window event thread
     * in windowOpened.
     */
    private volatile boolean loaded;

    SpotLoadingDialog()
    {
        super(OnyxApp.getOwningFrame(), true);
        JPanel panel = new JPanel();

        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        panel.add(new ProgressStatusPanel(ResourceProvider.Factory.getInstance().getString(ColorManagementTool.class, "retrieving_spots"), true));
        super.setView(panel);

        setWindowListener(new WindowListener()
        {
            public void windowActivated(WindowEvent e)
            {
            }

            public void windowClosed(WindowEvent e)
            {
                SpotLoadingDialog.this.setVisible(false);
            }

            public void windowClosing(WindowEvent e)
            {
            }

            public void windowDeactivated(WindowEvent e)
            {
            }

            public void windowDeiconified(WindowEvent e)
            {
            }

            public void windowIconified(WindowEvent e)
            {
            }

            public void windowOpened(WindowEvent e)
            {
                // Covers a load that finished before the window opened, when the thread's dispose
                // came too early to close it.
                if (loaded)
                {
                    SpotLoadingDialog.this.dispose();
                }
            }
        });

        // Started after the view and listener are set up. If loading finishes before the dialog is
        // shown, windowOpened ends the dialog.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                // Fills the static spots vector that ColorReplacement.getSpots returns.
                ColorReplacement.loadSpots();
                // Set before dispose, so a windowOpened that comes later also closes the dialog.
                loaded = true;
                SpotLoadingDialog.this.dispose();
            }
        });
        thread.start();
    }
}
