package onyx.core.printer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

// Simple monitor which gives visual feedback to the current status of the scanline
// buffer queues.
class JNIServicePlugin$PrintQueueMonitor extends JPanel implements ActionListener {
	/**
	 * Progress bars range from 0 to NUM_SCANLINES because each counter can never exceed the number
	 * of buffers.
	 */
	private static final long serialVersionUID = -3907537568156101135L;
	private JProgressBar filledBar;
	private JProgressBar emptyBar;
	private JLabel ratioLabel;
	private javax.swing.Timer timer;
	private double totalFilled;
	private double totalEmpty;
	private long sampleCount = 0;
	final JNIServicePlugin plugin;
	
	public JNIServicePlugin$PrintQueueMonitor(JNIServicePlugin plugin) {
		super();
		this.plugin = plugin;
		filledBar = 
			new JProgressBar(0, plugin.NUM_SCANLINES);
		filledBar.setString("Filled Scanlines");
		filledBar.setStringPainted(true);

		emptyBar = 
			new JProgressBar(0, plugin.NUM_SCANLINES);
		emptyBar.setString("Empty Scanlines");
		emptyBar.setStringPainted(true);

		ratioLabel = new JLabel("");
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(emptyBar);
		add(filledBar);
		add(Box.createVerticalStrut(5));
		add(ratioLabel);
		add(Box.createVerticalGlue());
		// A zero delay makes the timer fire as often as the Swing event thread allows.
		timer = new javax.swing.Timer(0, this);
	}

	public void startTimer() {
		timer.start();
		// Running totals are reset on each start so averages cover only the current job.
		totalFilled = 0;
		totalEmpty = 0;
		sampleCount = 0;
	}

	public void stopTimer() {
		timer.stop();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource() == timer) {
			// consumerComplete is set true only on a successful finish, so a cancelled job keeps
			// the last values on screen.
			if(plugin.consumerComplete.get() != true) {
				emptyBar.setValue(plugin.emptyCount.get());
				filledBar.setValue(plugin.filledCount.get());
			
				totalEmpty+=plugin.emptyCount.get();
				totalFilled+=plugin.filledCount.get();
				
				sampleCount++;
				
				double avgFilled = totalFilled/sampleCount;
				double avgEmpty = totalEmpty/sampleCount;

				// The ratio stays 0 while no empty buffers have been seen, avoiding a division by
				// zero; above 1 means the consumer is the bottleneck.
				double ratio = 0;
				if(avgEmpty > 0) {
					ratio = avgFilled/avgEmpty;
				}
				
				ratioLabel.setText(
					"[F: " 
					+ plugin.filledCount
					+ "] [E: "
					+ plugin.emptyCount
					+ "] "
					+ Double.toString(ratio)
				);
				this.updateUI();
			}
			else {
				emptyBar.setValue(0);
				filledBar.setValue(0);
				ratioLabel.setText("");
			}
		}
	}
}
