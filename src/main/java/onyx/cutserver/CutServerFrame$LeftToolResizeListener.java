package onyx.cutserver;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import onyx.framework.ui.OnyxApp;

class CutServerFrame$LeftToolResizeListener extends ComponentAdapter {
	final Component toolComponent;
	final CutServerFrame frame;

	CutServerFrame$LeftToolResizeListener(CutServerFrame frame, Component component) {
		this.frame = frame;
		this.toolComponent = component;
	}

	public void componentResized(ComponentEvent e) {
		// Saves every resize, including a collapse to 0, which is then restored as a 0 preferred
		// width.
		OnyxApp.setProperty("divider_location", Integer.toString(toolComponent.getSize().width));
        
	}
}
