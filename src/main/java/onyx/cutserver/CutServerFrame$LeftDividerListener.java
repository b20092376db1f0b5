package onyx.cutserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

class CutServerFrame$LeftDividerListener implements PropertyChangeListener {
	final CutServerFrame frame;

	CutServerFrame$LeftDividerListener(CutServerFrame frame) {
		this.frame = frame;
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
			// A divider left of the minimum means the left tool is collapsed, so the expand-only
			// button state is shown.
			if (frame.leftSplitPane.getDividerLocation() < frame.leftSplitPane.getMinimumDividerLocation()) {
				frame.leftSplitPaneUI.showButtons(false, true);   
			} else {
				frame.leftSplitPaneUI.showButtons(true, false);
			}
		}
	}
}
