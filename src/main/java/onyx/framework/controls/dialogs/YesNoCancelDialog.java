package onyx.framework.controls.dialogs;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import onyx.framework.controls.HTMLLabel;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * A dialog that asks a Yes,No,Cancel question.
 */
public class YesNoCancelDialog extends BasicDialog implements DialogListener {
	public static final int YES_NO_CANCEL_OPTION = 1;
	
	/**
	 * Results after the dialog closes: Yes sets yesPressed, Cancel sets cancelPressed, and No
	 * leaves both false.
	 */
	private boolean yesPressed;
	private boolean cancelPressed;

	/**
	 * Constructor
	 * 
	 * @param modal
	 *            if true, the dialog should be display modal.
	 * @param title
	 *            The title on the dialog.
	 * @param message
	 *            the body of the confirmation.
	 */
	public YesNoCancelDialog(boolean modal, String title, String message) {
		super(modal);

		// Set the title on the dialog.
		setTitle(title);

		// Create the content panel for this dialog.
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED), BorderFactory
				.createEmptyBorder(5, 5, 5, 5)));
		contentPanel.setAlignmentX(LEFT_ALIGNMENT);

		// Add the confirmation information
		HTMLLabel messageLabel = new HTMLLabel(message, UIManager
				.getIcon("OptionPane.questionIcon"), 2);
		messageLabel.setAlignmentX(LEFT_ALIGNMENT);
		contentPanel.add(messageLabel);

		// Set the content.
		setView(contentPanel);

		// Show all three buttons (the overrides below ignore later changes).
		super.setAcceptVisible(true);
		super.setCancelVisible(true);
		super.setHelpVisible(true);

		// Set the default button.
		setDefaultButton(0);

		// Set the text on the buttons.
		setAcceptText(getString("yes"));
		// The cancel slot carries No and the help slot carries Cancel; accept, cancel and help
		// below map back to Yes, No and Cancel.
		setCancelText(getString("no"));
		setHelpText(getString("cancel"));

		// Don't want an icon on the button.
		setIconsOnButtons(false);

		// Register this dialog as its own listener.
		setListener(this);

		// Lay out the components in this dialog.
		pack();
	}

	public void accept() {
		yesPressed = true;
		dispose();
	}

	public void cancel() {
		dispose();
	}

	public void help() {
		cancelPressed = true;
		dispose();
	}

	public boolean yesPressed() {
		return yesPressed;
	}

	public boolean cancelPressed() {
		return cancelPressed;
	}

	/**
	 * Left empty so callers cannot hide any of the three buttons after construction.
	 */
	public void setAcceptVisible(boolean visible) {
	}

	public void setCancelVisible(boolean visible) {
	}

	public void setHelpVisible(boolean visible) {
	}
	
	public static String getString(String key) {
		// Strings are looked up under ConfirmDialog, so the yes, no and cancel keys are shared
		// with that class.
		return ResourceProvider.Factory.getInstance().getString(ConfirmDialog.class, key);
	}
}
