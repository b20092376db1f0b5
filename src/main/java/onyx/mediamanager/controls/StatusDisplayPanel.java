package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import onyx.framework.controls.TransPanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Shows the progress of a back-end job (processing, ripping, printing): the status with the job
 * number, a message line, a progress bar with the time remaining, and a cancel button. The
 * setters may be called from any thread; the display is updated on the event thread.
 */
@LanguageResourceKey("mediamanager/controls")
public class StatusDisplayPanel extends TransPanel
{
	private static final long serialVersionUID = -6158294517350781420L;

	/**
	 * The state a job is in; EMPTY shows nothing.
	 */
	public enum DisplayStatus
	{
		EMPTY,
		PROCESSING,
		INTERPRETING,
		RENDERING,
		PRINTING,
		FINISHED,
		CANCELED,
		ERROR
	}

	/**
	 * Told when the user cancels the job or the display is closed.
	 */
	public interface StatusDisplayPanelListener
	{
		public void cancel();

		public void close();
	}

	private final CopyOnWriteArrayList<StatusDisplayPanelListener> listeners = new CopyOnWriteArrayList<StatusDisplayPanelListener>();

	private DisplayStatus status = DisplayStatus.EMPTY;
	private String message = "";
	private int currentJobNumber = 1;
	private int numberOfJobs = 1;
	private boolean indeterminate = false;
	private double totalPercentageCompleted = 0.0;
	private double jobPercentageCompleted = 0.0;
	private int totalTimeRemaining = -1;
	private int jobTimeRemaining = -1;

	private final JLabel statusLabel = new JLabel(" ");
	private final JLabel messageLabel = new JLabel(" ");
	private final JLabel timeLabel = new JLabel(" ");
	private final JProgressBar progressBar = new JProgressBar(0, 1000);
	private final JButton cancelButton = new JButton();
	private boolean cancelVisible = true;

	/**
	 * @param listener told of cancel and close; may be null
	 */
	public StatusDisplayPanel(StatusDisplayPanelListener listener)
	{
		if (listener != null)
			listeners.add(listener);

		setLayout(new BorderLayout(5, 2));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		JPanel text = new JPanel(new BorderLayout());
		text.setOpaque(false);
		text.add(statusLabel, BorderLayout.WEST);
		text.add(timeLabel, BorderLayout.EAST);
		text.add(messageLabel, BorderLayout.SOUTH);
		add(text, BorderLayout.NORTH);
		add(progressBar, BorderLayout.CENTER);
		cancelButton.setText(getString("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelPrint();
			}
		});
		add(cancelButton, BorderLayout.EAST);
		refresh();
	}

	public void addListener(StatusDisplayPanelListener listener)
	{
		if (listener != null)
			listeners.addIfAbsent(listener);
	}

	public void removeListener(StatusDisplayPanelListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Cancels the job: every listener is told to cancel.
	 */
	public void cancelPrint()
	{
		for (StatusDisplayPanelListener l : listeners)
			l.cancel();
	}

	/**
	 * Sets the status; EMPTY clears the display and tells the listeners it was closed.
	 */
	public void setStatus(DisplayStatus status)
	{
		boolean closing = status == DisplayStatus.EMPTY && this.status != DisplayStatus.EMPTY;
		this.status = status;
		if (status == DisplayStatus.EMPTY) {
			message = "";
			currentJobNumber = 1;
			totalPercentageCompleted = 0.0;
			jobPercentageCompleted = 0.0;
			totalTimeRemaining = -1;
			jobTimeRemaining = -1;
		}
		refresh();
		if (closing) {
			for (StatusDisplayPanelListener l : listeners)
				l.close();
		}
	}

	public DisplayStatus getStatus()
	{
		return status;
	}

	public void setMessage(String message)
	{
		this.message = message == null ? "" : message;
		refresh();
	}

	public void setCurrentJobNumber(int currentJobNumber)
	{
		this.currentJobNumber = currentJobNumber;
		refresh();
	}

	public void setNumberOfJobs(int numberOfJobs)
	{
		this.numberOfJobs = numberOfJobs;
		refresh();
	}

	public void incrementCurrentJobNumber()
	{
		currentJobNumber++;
		jobPercentageCompleted = 0.0;
		refresh();
	}

	public void setIndeterminate(boolean indeterminate)
	{
		this.indeterminate = indeterminate;
		refresh();
	}

	public boolean isIndeterminate()
	{
		return indeterminate;
	}

	/**
	 * @param totalPercentageCompleted the share of all jobs done, 0 to 1
	 */
	public void setTotalPercentageCompleted(double totalPercentageCompleted)
	{
		this.totalPercentageCompleted = totalPercentageCompleted;
		refresh();
	}

	/**
	 * @param jobPercentageCompleted the share of the current job done, 0 to 1
	 */
	public void setJobPercentageCompleted(double jobPercentageCompleted)
	{
		this.jobPercentageCompleted = jobPercentageCompleted;
		refresh();
	}

	/**
	 * @param totalTimeRemaining seconds left for all jobs, negative when unknown
	 */
	public void setTotalTimeRemaining(int totalTimeRemaining)
	{
		this.totalTimeRemaining = totalTimeRemaining;
		refresh();
	}

	/**
	 * @param jobTimeRemaining seconds left for the current job, negative when unknown
	 */
	public void setJobTimeRemaining(int jobTimeRemaining)
	{
		this.jobTimeRemaining = jobTimeRemaining;
		refresh();
	}

	/**
	 * Shows or hides the panel's own cancel button.
	 */
	public void setCancelVisible(boolean visible)
	{
		cancelVisible = visible;
		refresh();
	}

	private void refresh()
	{
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refresh();
				}
			});
			return;
		}
		boolean busy = status == DisplayStatus.PROCESSING || status == DisplayStatus.INTERPRETING
				|| status == DisplayStatus.RENDERING || status == DisplayStatus.PRINTING;
		boolean shown = status != DisplayStatus.EMPTY;

		String text = "";
		if (shown) {
			text = getString("status_" + status.name().toLowerCase());
			if (busy && numberOfJobs > 1)
				text += " " + String.format(getString("job_of_fmt"), currentJobNumber, numberOfJobs);
		}
		statusLabel.setText(text.length() == 0 ? " " : text);
		messageLabel.setText(message.length() == 0 ? " " : message);

		// A percentage for a single job is the job's own; for several the total counts too.
		double done = jobPercentageCompleted;
		if (numberOfJobs > 1 && totalPercentageCompleted <= 0.0)
			done = (Math.max(currentJobNumber - 1, 0) + jobPercentageCompleted) / numberOfJobs;
		else if (numberOfJobs > 1)
			done = totalPercentageCompleted;
		if (status == DisplayStatus.FINISHED)
			done = 1.0;
		progressBar.setIndeterminate(busy && indeterminate);
		progressBar.setValue((int) Math.round(Math.max(0.0, Math.min(1.0, done)) * 1000));

		int seconds = totalTimeRemaining >= 0 ? totalTimeRemaining : jobTimeRemaining;
		timeLabel.setText(busy && !indeterminate && seconds >= 0
				? String.format(getString("time_remaining_fmt"), seconds / 60, seconds % 60) : " ");

		statusLabel.setVisible(shown);
		messageLabel.setVisible(shown);
		timeLabel.setVisible(shown);
		progressBar.setVisible(shown);
		cancelButton.setVisible(shown && cancelVisible);
		cancelButton.setEnabled(busy);
		revalidate();
		repaint();
	}

	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(StatusDisplayPanel.class, key);
	}
}
