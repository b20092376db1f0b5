/*
 * Plain document that accepts an insert only when the resulting full text parses as a Double; any
 * other insert is silently dropped.
 */
package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class DoubleNumberDocument extends PlainDocument
{
	private static final long serialVersionUID = 4530341915479901570L;

	@Override
	public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException
	{
		if (string == null)
			return;

		try {
			String oldString = getText(0, getLength());
			String newString = oldString.substring(0, offset) + string + oldString.substring(offset);

			// Only the parse result matters, so a lone "-" fails and a sign cannot be typed first.
			Double.valueOf(newString);
			
			super.insertString(offset, string, attributes);

		} catch (NumberFormatException e) {
		}
	}
}
