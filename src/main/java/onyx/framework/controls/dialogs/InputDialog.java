package onyx.framework.controls.dialogs;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * A modal dialog asking for one line of text. Accept checks the text with validateName (which a
 * subclass overrides) and closes the dialog only when the text passes; cancelPressed closes it
 * without a result.
 */
public class InputDialog extends BasicDialog implements DialogListener {

	private static final long serialVersionUID = 2768460103000117380L;

	private final JTextField textField;
	private boolean okPressed = false;
	private String validatedName = null;

	/**
	 * @param title the title of the dialog
	 * @param message the prompt shown above the text field
	 * @param text the text the field starts with
	 */
	public InputDialog(String title, String message, String text) {
		super(true);
		setTitle(title);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel label = new JLabel(message);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		textField = new JTextField(text == null ? "" : text, 25);
		textField.setAlignmentX(Component.LEFT_ALIGNMENT);
		label.setLabelFor(textField);
		panel.add(label);
		panel.add(javax.swing.Box.createVerticalStrut(5));
		panel.add(textField);
		setView(panel);

		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		// The dialog closes itself, only once the text is accepted.
		setDisposeOnAction(false);
		setListener(this);
		pack();
	}

	/**
	 * Checks the text the user entered. This one accepts any text that is not blank.
	 *
	 * @return true when the text is accepted
	 */
	protected boolean validateName(String name) {
		return name != null && name.trim().length() > 0;
	}

	public void accept() {
		String name = textField.getText();
		if (validateName(name)) {
			validatedName = name.trim();
			okPressed = true;
			dispose();
		}
	}

	public void cancel() {
		cancelPressed();
	}

	public void help() {
	}

	/**
	 * Closes the dialog without a result.
	 */
	protected void cancelPressed() {
		okPressed = false;
		validatedName = null;
		dispose();
	}

	/**
	 * @return true when the dialog was closed with an accepted text
	 */
	public boolean okPressed() {
		return okPressed;
	}

	/**
	 * @return the accepted text, trimmed; null when the dialog was cancelled
	 */
	public String getValidatedName() {
		return validatedName;
	}

	public JTextField getTextField() {
		return textField;
	}
}
