/*
 * Document that delegates the accept-or-refuse decision for each insert to the owning
 * CharLimitTextField's validateInput, so subclasses of the field can change the rule.
 */
package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class LimitedDocument extends PlainDocument
{

	private static final long serialVersionUID = 2702132529539354430L;
	final CharLimitTextField textField;

	LimitedDocument(CharLimitTextField field)
	{
		super();

		textField = field;
	}

	@Override
	public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException
	{
		if (string == null) {
			return;
		}

		// This class raises nothing when an insert is refused; the insert is simply skipped.
		if (textField.validateInput(this, offset, string, attributes) == true) {
			super.insertString(offset, string, attributes);
		}
	}
}
