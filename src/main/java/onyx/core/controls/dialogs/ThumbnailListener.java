package onyx.core.controls.dialogs;

import onyx.core.thumbnails.ThumbnailPanel;

/**
 * Enables opening while thumbnails are selected; a double click opens them.
 */
class ThumbnailListener implements ThumbnailPanel.SelectionListener
{
	private final ImageFileBrowser browser;

	ThumbnailListener(ImageFileBrowser browser)
	{
		this.browser = browser;
	}

	public void thumbnailCount(int count)
	{
		browser.openButton.setEnabled(count > 0);
	}

	public void doubleClicked()
	{
		browser.open();
		browser.dispose();
	}
}
