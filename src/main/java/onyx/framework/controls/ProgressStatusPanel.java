package onyx.framework.controls;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A status line above a progress bar. The setters may be called from any thread; the change is
 * made on the Swing thread.
 */
public class ProgressStatusPanel extends TransPanel {

	private static final long serialVersionUID = 2385574466207622380L;

	private final JLabel statusLabel;
	private final JProgressBar progressBar;

	/**
	 * A progress bar running from 0 to 100.
	 */
	public ProgressStatusPanel(String status, boolean indeterminate) {
		this(status, indeterminate, 0, 100);
	}

	public ProgressStatusPanel(String status, boolean indeterminate, int minimum, int maximum) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		statusLabel = new JLabel(status == null || status.length() == 0 ? " " : status);
		statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		progressBar = new JProgressBar(minimum, maximum);
		progressBar.setIndeterminate(indeterminate);
		progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(statusLabel);
		add(javax.swing.Box.createVerticalStrut(5));
		add(progressBar);
	}

	public void setStatus(final String status) {
		onSwingThread(new Runnable() {
			public void run() {
				// A blank keeps the line's height when there is no status.
				statusLabel.setText(status == null || status.length() == 0 ? " " : status);
			}
		});
	}

	public void setIndeterminate(final boolean indeterminate) {
		onSwingThread(new Runnable() {
			public void run() {
				progressBar.setIndeterminate(indeterminate);
			}
		});
	}

	public void setValue(final int value) {
		onSwingThread(new Runnable() {
			public void run() {
				progressBar.setValue(value);
			}
		});
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	private static void onSwingThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}
}
