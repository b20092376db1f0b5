/*
 * A label stacked over a progress bar for the status dialog: setMessage sets the label text and
 * setPercent drives the bar.
 */
package onyx.core.source.cutting;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class WorkingPanel extends JPanel {

	private static final long serialVersionUID = -5047047943047972692L;

	private JProgressBar progress;
	private JLabel label;
	final CutPathGeneratorStatusDialog dialog;

	public WorkingPanel(CutPathGeneratorStatusDialog dialog) {
		super();
		this.dialog = dialog;

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		progress = new JProgressBar();
		progress.setStringPainted(true);

		label = new JLabel();

		this.add(Box.createVerticalGlue());
		this.add(label);
		this.add(Box.createVerticalStrut(5));
		this.add(progress);
		this.add(Box.createVerticalGlue());
	}

	/**
	 * Takes a fraction from 0 to 1: 0.456 sets the bar to 45 and shows "45%", or "45% - text" when
	 * a message is given.
	 */
	public void setPercent(double percent, String message) {
		// A percent outside 0..1 shows an indeterminate progress bar
		if (percent < 0 || percent > 1) {
			// An out-of-range value can only show the message on the bar; with no message, the bar
			// shows no text at all.
			progress.setIndeterminate(true);
			if (message != null) {
				progress.setStringPainted(true);
				progress.setString(message);
			}
			else
				progress.setStringPainted(false);
			return;
		}

		progress.setIndeterminate(false);
		progress.setStringPainted(true);
		progress.setValue((int) (percent * 100.0));

		String value = (int) (percent * 100.0) + "%";
		if (message != null)
			value += " - " + message;

		progress.setString(value);
		progress.repaint();
	}

	public void setMessage(String message) {
		label.setText(message);
		label.repaint();
	}
}
