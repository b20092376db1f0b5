package onyx.core.controls.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a file of the detail view opens the selection.
 */
class DetailMouseHandler extends MouseAdapter
{
	private final ImageFileBrowser browser;

	DetailMouseHandler(ImageFileBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2 && browser.openButton.isEnabled())
		{
			browser.open();
			browser.dispose();
		}
	}
}
