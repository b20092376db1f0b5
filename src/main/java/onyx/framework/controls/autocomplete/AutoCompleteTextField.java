package onyx.framework.controls.autocomplete;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that completes what is typed from a dictionary: when the text typed so far is the
 * start of an entry, the rest of the entry is added and selected, so typing on replaces it.
 */
public class AutoCompleteTextField extends JTextField {

	private static final long serialVersionUID = -5009627932009860519L;

	private AutoCompleteDictionary dictionary;

	public AutoCompleteTextField(int columns, AutoCompleteDictionary dictionary) {
		super(columns);
		this.dictionary = dictionary;
		setDocument(new CompletingDocument());
	}

	public void setDictionary(AutoCompleteDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public AutoCompleteDictionary getDictionary() {
		return dictionary;
	}

	private class CompletingDocument extends PlainDocument {

		private static final long serialVersionUID = 1L;

		@Override
		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			super.insertString(offset, str, a);
			// Completes only when typing at the end of the text.
			if (dictionary == null || str == null || str.length() == 0 || offset + str.length() != getLength()) return;
			String typed = getText(0, getLength());
			String match = dictionary.lookup(typed);
			if (match == null || match.length() <= typed.length()) return;
			final int start = getLength();
			super.insertString(start, match.substring(typed.length()), a);
			final int end = getLength();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (getDocument() == CompletingDocument.this && end <= getDocument().getLength()) {
						setCaretPosition(end);
						moveCaretPosition(start);
					}
				}
			});
		}
	}
}
