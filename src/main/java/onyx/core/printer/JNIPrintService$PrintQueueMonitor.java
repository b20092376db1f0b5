package onyx.core.printer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Debug panel showing the fill levels of the scanline queues.
 */

class JNIPrintService$PrintQueueMonitor
	extends JPanel
	implements ActionListener
{

	/**
	 * Fixed serial version, as JPanel is Serializable.
	 */
	private static final long serialVersionUID = 3156597555797621361L;
	
	long sampleCount = 0;
	final JNIPrintService printService;
	
	JProgressBar filledBar;
	JProgressBar emptyBar;
	JLabel ratioLabel;
	
	Timer timer;
	
	double totalEmpty;
	double totalFilled;
	
	public JNIPrintService$PrintQueueMonitor(final JNIPrintService service)
	{
		super();
		
		this.printService = service;
		
		// The bar ranges go up to the pool size, since neither count can pass the number of
		// scanlines allocated.
		this.filledBar = new JProgressBar(0, printService.NUM_SCANLINES);
		this.filledBar.setString("Filled Scanlines");
		this.filledBar.setStringPainted(true);
		this.emptyBar = new JProgressBar(0, printService.NUM_SCANLINES);
		this.emptyBar.setString("Empty Scanlines");
		this.emptyBar.setStringPainted(true);
		
		this.ratioLabel = new JLabel("");
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(this.emptyBar);
		this.add(this.filledBar);
		this.add(Box.createVerticalStrut(5));
		this.add(this.ratioLabel);
		this.add(Box.createVerticalGlue());
		
		// A zero delay makes the timer fire as often as the event queue allows.
		this.timer = new Timer(0, this);
	}

	public void startTimer()
	{
		this.timer.start();
		// The running totals are reset each time the timer starts, so the averages cover only the
		// current print.
		this.totalEmpty = 0;
		this.totalFilled = 0;
		this.sampleCount = 0;
	}
	
	public void stopTimer()
	{
		this.timer.stop();
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this.timer)
		{
			// The counts are read from the print threads without locking, so the values shown are
			// samples, not exact.
			if (printService.consumerComplete == false)
			{
				this.emptyBar.setValue(printService.emptyCount);
				this.filledBar.setValue(printService.filledCount);
				
				totalEmpty += printService.emptyCount;
				totalFilled += printService.filledCount;
				sampleCount++;

				double avgFilled = totalFilled / sampleCount;
				double avgEmpty = totalEmpty / sampleCount;
				
				// Average filled divided by average empty; for example, 3 filled and 7 empty on
				// average gives about 0.43. Zero is shown when no empty scanlines have been seen,
				// to avoid dividing by zero.
				double ratio = (avgEmpty > 0) ? avgFilled / avgEmpty : 0;
				this.ratioLabel.setText("[F: " + printService.filledCount + "] " 
								+ "[E: " + printService.emptyCount + "] " 
								+ Double.toString(ratio));
				
				this.updateUI();
			}
			else
			{
				this.emptyBar.setValue(0);
				this.filledBar.setValue(0);
				this.ratioLabel.setText("");
			}
			
		}
	}

}
