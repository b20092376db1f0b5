package onyx.core.controls.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the browser's window cancels it.
 */
class WindowHandler extends WindowAdapter
{
	private final ImageFileBrowser browser;

	WindowHandler(ImageFileBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		browser.cancel();
	}
}
