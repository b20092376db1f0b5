/*
 * Plain document that refuses any insert containing a punctuation character, matched by the POSIX
 * \p{Punct} class.
 */
package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class NoSpecialCharNumberDocument extends PlainDocument
{

	private static final long serialVersionUID = 3447892098683833839L;

	@Override
	public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException
	{
		if (string == null) {
			return;
		}

		// The whole string is rejected, so a paste with one comma inserts nothing.
		if (!string.matches(".*\\p{Punct}+.*")) {
			super.insertString(offset, string, attributes);
		}
	}
}
