/*
 * Wraps a SynchronizedDisplay of 400 by 200 in a panel shown inside an application-modal dialog.
 * The dialog is placed so that its bottom-right corner meets the parent's bottom-right corner, and
 * the display runs only around the call that shows the dialog.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SynchronizedDisplayDialog extends JPanel
{
	private static final long serialVersionUID = -4783661577288257162L;
	public static final int WIDTH = 400;
	public static final int HEIGHT = 400;
	private JDialog dialog = null;
	private JComponent parent;
	private SynchronizedDisplay display;

	public SynchronizedDisplayDialog(JComponent parent)
	{
		this.parent = parent;
		setLayout(new BorderLayout());
		display = new SynchronizedDisplay(WIDTH, HEIGHT / 2);
		add(display);
	}

    @Override
    public boolean isVisible()
    {
        if (dialog == null)
            return false;
        else
            return dialog.isShowing();
    }
    
	public void showDialog(boolean show)
	{
		// The dialog is built and positioned once, on the first call; later calls reuse it and its
		// position.
		if (dialog == null)
		{
			Window window = SwingUtilities.windowForComponent(parent);
			dialog = new JDialog(window, "", Dialog.ModalityType.APPLICATION_MODAL);
			Container cont = dialog.getContentPane();
			cont.setLayout(new BorderLayout());
			cont.add(this, BorderLayout.CENTER);
			dialog.setTitle("");
			dialog.pack();

			Point parentLoc = parent.getLocationOnScreen();
			// For a parent at (100, 50) sized 600 by 400 and a packed dialog of 400 by 250, the
			// dialog lands at (300, 200).
			dialog.setLocation(parentLoc.x + parent.getWidth()
					- dialog.getWidth(), parentLoc.y + parent.getHeight()
					- dialog.getHeight());
			dialog.setResizable(false);
		}
		// Because the dialog is modal, setVisible(true) blocks until it closes, so the display
		// runs only while it is shown. With show false, start and stop run back to back.
		display.start();
		dialog.setVisible(show);
		display.stop();
	}
}
