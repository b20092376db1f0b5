package onyx.cutserver;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import onyx.framework.ui.OnyxApp;

class CutServerFrame$RightToolResizeListener extends ComponentAdapter {
	final Component layoutToolComponent;
	final CutServerFrame frame;

	CutServerFrame$RightToolResizeListener(CutServerFrame frame, Component component) {
		this.frame = frame;
		this.layoutToolComponent = component;
	}

	public void componentResized(ComponentEvent e) {
		// Saves the layers tool width for the next start; it is read as "right_divider_location"
		// in the frame constructor.
		OnyxApp.setProperty("right_divider_location", Integer.toString(layoutToolComponent.getSize().width));
	}
}
