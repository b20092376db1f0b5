/*
 * Shows a dialog and disposes it after a timeout. Each constructor starts a Swing Timer with this
 * object as its listener, then has a Worker run a SwingExecutor that calls setVisible(true) on the
 * Swing thread. The timeout therefore counts from construction. When the timer fires,
 * actionPerformed disposes the dialog according to its type.
 */
package onyx.framework.controls.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.Timer;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.SwingExecutor;

public class TimedDialog implements	ActionListener {

	private Timer	timer;
	/**
	 * Typed as Object so that both constructors can share it; actionPerformed casts it back.
	 */
	private Object dialog;
	
	//Constructor
	public TimedDialog(final JDialog dialog, int timeoutMsec) 
	{
		timer = new Timer(timeoutMsec,this);
		this.dialog = dialog;
		timer.start();
		new Worker(new IWorkMessage() {

			@Override
			public void performWork(Worker worker) {
				
				new SwingExecutor() { 

					@Override
					public void performOnSwingThread() {
						dialog.setVisible(true);
					}
				};

			}	
		});
	}
	
	public TimedDialog(final BasicDialog dialog, int timeoutMsec) 
	{
		timer = new Timer(timeoutMsec,this);
		this.dialog = dialog;
		timer.start();
		new Worker(new IWorkMessage() {

			@Override
			public void performWork(Worker worker) {
				
				new SwingExecutor() { 

					@Override
					public void performOnSwingThread() {
						dialog.setVisible(true);
					}
				};
			}	
		});
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) 
	{
		if (ev.getSource() == timer)
		{			
			if (dialog instanceof JDialog) {
				((JDialog)dialog).dispose();
			}
			else if (dialog instanceof BasicDialog) {
				((BasicDialog)dialog).dispose();
			}
			// A Swing Timer repeats by default, so stopping it limits the action to one firing.
			timer.stop();
		}
	}
}
