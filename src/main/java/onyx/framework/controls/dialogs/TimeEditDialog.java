/*
 * Lets the user edit a time given in seconds, split into hours, minutes and seconds for whichever
 * fields are enabled. The dialog registers itself as its own listener: accept copies the panel's
 * recombined total into acceptedTime and disposes, while cancel only disposes. Callers read
 * getTimeInSec once the dialog has closed.
 */
package onyx.framework.controls.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;

/**
 * Basic dialog to edit number of seconds, minutes and/or hours
 * 
 */
public class TimeEditDialog extends BasicDialog implements DialogListener {

	/**
	 * Holds the constructor's value until accept replaces it, so a cancelled dialog reports the
	 * original time.
	 */
	private int acceptedTime;
	private TimeEditPanel mainPanel;
	
	public TimeEditDialog(String title, String info, int timeInSec, boolean edHour, boolean edMin, boolean edSec) {
		super(true);

		acceptedTime = timeInSec;
		mainPanel = new TimeEditPanel(info, timeInSec, edHour, edMin, edSec);
		setView(mainPanel);
		
		if (title != null) {
			setTitle(title);
		}
		setResizable(false);
		// The window is the panel's preferred size plus 20 pixels of width and 70 of height.
		Dimension size = mainPanel.getPreferredSize();
		size.width += 20;
		size.height += 70;
		setSize(size);
		setAcceptVisible(true);
		setCancelVisible(true);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setListener(this);
	}

	/**
	 * Retrieve input
	 */
	public int getTimeInSec() {
		return acceptedTime;
	}

	@Override
	public void accept() {
		acceptedTime = mainPanel.getTimeInSec();
		dispose();
	}

	@Override
	public void cancel() {
		dispose();
	}

	@Override
	public void help() {
	}
	
	static class TimeEditPanel extends JPanel implements ChangeListener {
		private static final long serialVersionUID = 5480888096098144943L;

		JLabel infoLabel;
		/**
		 * Each unit stays 0 unless its flag is set and the input exceeds 1.
		 */
		int hour = 0, min = 0, sec = 0;	

		public TimeEditPanel(String info, int timeInSec, boolean edHour, boolean edMin, boolean edSec) {
			// For 3725 with all flags set, hour is 1 and the remainder 125 gives min 2 and sec 5.
			// Without edHour, min becomes 62. Without edSec, the leftover seconds are dropped.
			if (timeInSec > 1) {
				int remSec = timeInSec;
				if (edHour) {
					hour = remSec / 3600;
					remSec = remSec % 3600;
				}
				if (edMin) {
					min = remSec / 60;
					remSec = remSec % 60;
				}
				if (edSec) {
					sec = remSec;
				}
			}
			
			// Set while the children are built, so stateChanged ignores events fired during
			// construction.
			updating = true;
			
			ToolPanelUI.setStackedBorderPanel(this);
			add(createInfoPanel(info), BorderLayout.NORTH);
			add(createSpinnersPanel(edHour, edMin, edSec), BorderLayout.SOUTH);

			updating = false;
		}
		
		public int getTimeInSec() {
			// Recombines the units, for example 1*3600 + 2*60 + 5 = 3725.
			return hour*3600 + min*60 + sec;
		}
		
		private JPanel createInfoPanel(String info) {
			infoLabel = new JLabel(info);
			JPanel p = ToolPanelUI.getPanel();
			p.add(infoLabel);
			
			return p;
		}
		
		private JPanel createSpinnersPanel(boolean edHour, boolean edMin, boolean edSec) {
			JPanel p = new JPanel();
			p.setAlignmentX(LEFT_ALIGNMENT);
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.setOpaque(false);
			
			return p;
		}
		
		
		private boolean updating;
		
		@Override
		public void stateChanged(ChangeEvent event) {
			if (updating) {
				return;
			}
		}
 	}
}
