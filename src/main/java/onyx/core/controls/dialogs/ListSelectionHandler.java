package onyx.core.controls.dialogs;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables opening while files are selected in the list view.
 */
class ListSelectionHandler implements ListSelectionListener
{
	private final ImageFileBrowser browser;

	ListSelectionHandler(ImageFileBrowser browser)
	{
		this.browser = browser;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		browser.openButton.setEnabled(!((JList<?>) e.getSource()).isSelectionEmpty());
	}
}
