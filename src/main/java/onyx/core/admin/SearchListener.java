package onyx.core.admin;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Hands the text of the search field to the dialog whenever it changes.
 */
class SearchListener implements DocumentListener
{
	private final AdminDialog dialog;

	SearchListener(AdminDialog dialog)
	{
		this.dialog = dialog;
	}

	public void insertUpdate(DocumentEvent e)
	{
		search(e.getDocument());
	}

	public void removeUpdate(DocumentEvent e)
	{
		search(e.getDocument());
	}

	public void changedUpdate(DocumentEvent e)
	{
		search(e.getDocument());
	}

	private void search(Document document)
	{
		try
		{
			dialog.setSearchString(document.getText(0, document.getLength()));
		}
		catch (BadLocationException e)
		{
			dialog.setSearchString(null);
		}
	}
}
