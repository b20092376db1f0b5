package onyx.core.controls.dialogs;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables opening while files are selected in the details view.
 */
class DetailSelectionHandler implements ListSelectionListener
{
	private final ImageFileBrowser browser;

	DetailSelectionHandler(ImageFileBrowser browser)
	{
		this.browser = browser;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		browser.openButton.setEnabled(!((ListSelectionModel) e.getSource()).isSelectionEmpty());
	}
}
