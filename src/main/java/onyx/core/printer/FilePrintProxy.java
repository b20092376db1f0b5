/*
 * Shows the progress of one file print as a Swing panel with a status line, a 0–100 progress bar
 * and a remaining-time line. It keeps no progress of its own. updateProxy reads progress, the
 * status text and the elapsed-time clock from its FilePrintThread and redraws all three. getTime
 * turns that state into an estimate, recomputing it at most every three seconds and counting down
 * from the cached value in between.
 */
package onyx.core.printer;

import java.awt.Dimension;
import java.util.Formatter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import onyx.framework.ui.IVisualProxy;

class FilePrintProxy extends JPanel implements IVisualProxy
{
	private static final long serialVersionUID = 2195102543855027194L;

	private JProgressBar progressBar;

	private JLabel statusMessage;

	private JLabel remainingMessage;

	private JLabel timeMessage;

	/**
	 * Cached remaining-time estimate in milliseconds and the clock time it was taken; timeChecked
	 * stays 0 until getTime first computes an estimate.
	 */
	private long timeRemaining, timeChecked;

	private StringBuffer stringBuffer;

	/**
	 * Writes into stringBuffer, so getTime empties the buffer before each use; otherwise every
	 * call would append to the previous text.
	 */
	private Formatter formatter;
	
	private final String calculating = FilePrintThread.getString("calculating");
	
	private final String remaining = FilePrintThread.getString("time_remaining");
	
	private final String time_format = FilePrintThread.getString("time_format");
	
	private final String seconds_format = FilePrintThread.getString("seconds_format");

	final FilePrintThread printThread;

	public FilePrintProxy(FilePrintThread printThread)
	{
		this.printThread = printThread;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setStringPainted(true);
		progressBar.setValue((int) printThread.progress);
		progressBar.setAlignmentX(JComponent.CENTER_ALIGNMENT);

		Dimension preferredSize = progressBar.getPreferredSize();
		preferredSize.width = 400;
		progressBar.setPreferredSize(preferredSize);
		progressBar.setMaximumSize(preferredSize);
		progressBar.setMinimumSize(preferredSize);

		statusMessage = new JLabel();
		statusMessage.setAlignmentX(JComponent.CENTER_ALIGNMENT);

		remainingMessage = new JLabel();
		remainingMessage.setAlignmentY(JComponent.CENTER_ALIGNMENT);

		timeMessage = new JLabel();
		timeMessage.setAlignmentY(JComponent.CENTER_ALIGNMENT);

		JPanel timePanel = new JPanel();
		timePanel.setOpaque(false);
		timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
		timePanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		timePanel.add(remainingMessage);
		timePanel.add(timeMessage);

		JPanel thisProxy = new JPanel();
		thisProxy.setOpaque(false);
		thisProxy.setLayout(new BoxLayout(thisProxy, BoxLayout.Y_AXIS));
		thisProxy.setAlignmentY(JComponent.CENTER_ALIGNMENT);
		thisProxy.add(Box.createVerticalStrut(10));
		thisProxy.add(statusMessage);
		thisProxy.add(Box.createVerticalStrut(7));
		thisProxy.add(progressBar);
		thisProxy.add(Box.createVerticalStrut(7));
		thisProxy.add(timePanel);
		thisProxy.add(Box.createVerticalGlue());

		add(thisProxy);

		stringBuffer = new StringBuffer();
		formatter = new Formatter(stringBuffer);
	}

	public String getTime()
	{
		stringBuffer.setLength(0);
		long currentTime = System.currentTimeMillis();

		if (printThread.timeElapsed == null)
			return calculating;

		// The placeholder is returned until timeElapsed exists, two seconds have passed since its
		// start and progress reaches 5.
		if ((currentTime - printThread.timeElapsed.getStartTime()) < 2000)
			return calculating;

		if (printThread.progress < 5.0)
			return calculating;

		// Refreshes the estimate on first use, when it is more than three seconds old, or when it
		// has reached zero or below.
		if (timeChecked == 0 || (currentTime - timeChecked) > 3000 || timeRemaining <= 0)
		{
			timeChecked = currentTime;
			timeRemaining = calculateRemainingTime(currentTime);
		}

		// Between refreshes the estimate counts down by the time since it was taken: 60000 ms
		// taken 1500 ms ago gives 58500, so 0 minutes and 58 seconds, formatted with
		// seconds_format; minutes are floored at zero.
		long millis_remaining = timeRemaining - (currentTime - timeChecked);
		long minutes_remaining = (((millis_remaining / 1000) / 60) > 0) ? ((millis_remaining / 1000) / 60) : 0;
		long seconds_remaining = (millis_remaining / 1000) % 60;

		if (minutes_remaining > 0)
		{
			formatter.format(time_format, (Long) minutes_remaining, (Long) seconds_remaining);
		}
		else
		{
			formatter.format(seconds_format, (Long) seconds_remaining);
		}

		return stringBuffer.toString();
	}

	public long calculateRemainingTime(long currentTime)
	{
		// Scales elapsed time by the share still to do: 20000 ms elapsed at progress 25 gives
		// 20000 / 25 * 75 = 60000 ms. It needs timeElapsed set and progress above zero, which
		// getTime checks before calling.
		double remaining_ms = ((currentTime - printThread.timeElapsed.getStartTime()) / printThread.progress)
				* (100 - printThread.progress);
		return (long) remaining_ms;
	}

	public JComponent getComponent()
	{
		return this;
	}

	public void updateProxy(Object source)
	{
		progressBar.setValue(Math.round(printThread.progress));
		statusMessage.setText(printThread.display_string);
		remainingMessage.setText(remaining);
		timeMessage.setText(getTime());
	}
}
