/*
 * Keeps the name dialog's accept button enabled only while its text field holds at least one
 * character, rechecking on every insert, removal or attribute change of the document.
 */
package onyx.mediamanager.steps;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The listener for the dialog document
 */
class Listener implements DocumentListener {
	final NewNameDialog dialog;

	Listener(NewNameDialog s) {
		dialog = s;
	}

	public void insertUpdate(DocumentEvent e) {
		// Length is taken untrimmed, so a name of only spaces still enables accept.
		dialog.enableAcceptButton((dialog.textField.getText().length() > 0));
	}

	public void removeUpdate(DocumentEvent e) {
		dialog.enableAcceptButton((dialog.textField.getText().length() > 0));
	}

	public void changedUpdate(DocumentEvent e) {
		dialog.enableAcceptButton((dialog.textField.getText().length() > 0));
	}
}
