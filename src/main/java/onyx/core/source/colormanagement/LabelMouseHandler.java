package onyx.core.source.colormanagement;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A click on the caption under a preview acts as a click on the preview itself.
 */
class LabelMouseHandler extends MouseAdapter
{
	final AdvancedAdjustmentsWindow window;
	final Component component;

	LabelMouseHandler(AdvancedAdjustmentsWindow window, Component component)
	{
		this.window = window;
		this.component = component;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		MouseEvent forwarded = new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiersEx(), 0, 0,
				e.getClickCount(), e.isPopupTrigger(), e.getButton());
		for (MouseListener listener : component.getMouseListeners())
			listener.mousePressed(forwarded);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		MouseEvent forwarded = new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiersEx(), 0, 0,
				e.getClickCount(), e.isPopupTrigger(), e.getButton());
		for (MouseListener listener : component.getMouseListeners())
			listener.mouseReleased(forwarded);
	}
}
