package onyx.core.source.colormanagement;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the advanced adjustments window counts as cancelling it.
 */
class WindowHandler extends WindowAdapter
{
	final AdvancedAdjustmentsWindow window;

	WindowHandler(AdvancedAdjustmentsWindow window)
	{
		this.window = window;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		window.cancel();
	}
}
