/*
 * Shows the progress of an ICC profile build in a modal dialog and lets the user ask for it to
 * stop. The constructor registers the dialog as the Profile's status listener, so the build's
 * progress callbacks land in status, which moves the bar and returns 1 once Cancel has been
 * pressed and 0 until then. cancelPressed exposes the same flag to callers.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import onyx.core.colorprocess.ICmmStatusListener;
import onyx.core.colorprocess.Profile;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

@LanguageResourceKey("mediamanager/controls")
public class ICCBuildStatusDialog extends BasicDialog implements ICmmStatusListener, DialogListener {
	
	private JProgressBar progressBar;
	private JLabel cancelLabel;
	private boolean cancelPressed = false;
	private JPanel mainPanel;
	
	public ICCBuildStatusDialog(Component parent, Profile profile) {
		super(parent, true);
		setTitle(getString("icc_build_progress"));
		setIconsOnButtons(false);
 		setAcceptVisible(false);
		setCancelVisible(true);
		setDefaultButton(1);
		setDisposeOnAction(false);
		setListener(this);
			
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		
		cancelLabel = new JLabel(getString("canceling_icc_build"));
		
		mainPanel = new JPanel();
		
		mainPanel.setLayout(new StackedBorderLayout(5,5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		mainPanel.add(progressBar, BorderLayout.NORTH);
		mainPanel.add(cancelLabel, BorderLayout.NORTH);
		
		// The size is measured while the cancel label is still visible and then fixed, so the
		// panel keeps room for the label it will show later.
		Dimension preferredDim = mainPanel.getPreferredSize();
		cancelLabel.setVisible(false);
		mainPanel.setPreferredSize(preferredDim);
		
		setView(mainPanel);
		
		profile.setListener(this);
	}
	
	public void setPercent(double percent) {
		// The percent is rounded to the bar's whole-number value: 49.5 shows as 50.
		progressBar.setValue((int)Math.round(percent));
	}
	
	public boolean cancelPressed() {
		return cancelPressed;
	}

	@Override
	public void accept() {		
	}

	@Override
	public void cancel() {
		// Cancel does not close the dialog; it sets the flag, shows the "canceling" label and
		// repacks, and the build learns of it the next time status returns 1.
		cancelPressed = true;
		cancelLabel.setVisible(true);
		mainPanel.validate();
		mainPanel.repaint();
		getDialog().pack();
	}

	@Override
	public void help() {
	}

	@Override
	public long status(String msg, int pass, double percent) {
		// Each callback updates the bar with the same rounding as setPercent before reporting the
		// cancel state back to the build.
		progressBar.setValue((int)Math.round(percent));
		if (cancelPressed) {
			return 1;
		}
		return 0;
	}

    public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(ICCBuildStatusDialog.class, key);
	}

}
