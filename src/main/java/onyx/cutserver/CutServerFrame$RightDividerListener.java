package onyx.cutserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

class CutServerFrame$RightDividerListener implements PropertyChangeListener {
	final CutServerFrame frame;

	CutServerFrame$RightDividerListener(CutServerFrame frame) {
		this.frame = frame;
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
			// A divider past the maximum means the layers tool is collapsed to the right, so the
			// button state is reversed compared with the left pane.
			if (frame.rightSplitPane.getDividerLocation() > frame.rightSplitPane.getMaximumDividerLocation()) {
				frame.rightSplitPaneUI.showButtons(true, false);
			} else {
				frame.rightSplitPaneUI.showButtons(false, true);
			}
		}
	}
}
