package onyx.cutserver;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
 * <p>
 * A modal dialog for blocking further access while CutFileInfo objects are being read from disk
 *
 */
@LanguageResourceKey("cutserver")
public class ReadingFileDialog extends BasicDialog implements DialogListener {

	private SwingWorker<?,?> sw;
	
	/**
	 * Constructs the ReadingFileDialog
	 * @param parentJob The CutJob with which this dialog is associated
	 * @param message The text shown above the progress bar
	 */
	public ReadingFileDialog(CutJob parentJob, String message) {
		// Passing true makes the dialog modal, which blocks input to the owning frame while files
		// are read.
		super(OnyxApp.getOwningFrame(), true);
		setCancelVisible(true);
		ResourceProvider rp = ResourceProvider.Factory.getInstance();
		setCancelText(rp.getString(getClass(), "cancel"));
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setDefaultButton(1);
		setListener(this);
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		mainPanel.add(new JLabel(message));
		mainPanel.add(Box.createVerticalStrut(5));
		JProgressBar pb = new JProgressBar();
		// No progress value is ever set, so the bar only animates.
		pb.setIndeterminate(true);
		mainPanel.add(pb);
		JPanel viewPanel = new JPanel();
		viewPanel.setBackground(Customizer.getInstance().getColor("desktop_color"));
		viewPanel.setLayout(new BorderLayout());
		viewPanel.add(mainPanel, BorderLayout.CENTER);
		setView(viewPanel);
		setTitle("");
	}
	
	/**
	 * Assigns the SwingWorker class that this dialog is associated with.  Used if the dialog is canceled by the user
	 * @param sw The SwingWorker associated with this dialog
	 */
	public void setSwingWorker(SwingWorker<?,?> sw) {
		// cancel uses this worker, so it has to be assigned before the user can press cancel.
		this.sw = sw;
	}
	
	/**
	 * No implementation is required
	 */
	public void accept() {
	}

	/**
	 * Cancels the dialog and also cancels the SwingWorker class that this class is associated with
	 */
	public void cancel() {
		// The dialog is disposed first so the UI closes at once. cancel(true) also interrupts the
		// worker's thread if it is running.
		dispose();
		sw.cancel(true);
	}

	/**
	 * No implementation because help is not available
	 */
	public void help() {
	}

}
