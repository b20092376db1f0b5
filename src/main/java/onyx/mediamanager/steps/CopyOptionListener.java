package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An ActionListener that sets the state of the drag prompt dialog
 * to copy when triggered
 */
class CopyOptionListener implements ActionListener {
	final DragPromptDialog dialog;

	CopyOptionListener(DragPromptDialog dlg) {
		dialog = dlg;
	}

	/**
	 * Only records the choice; the dialog reads it back through getState after it closes.
	 */
	public void actionPerformed(ActionEvent ae) {
		dialog.state = onyx.mediamanager.steps.DragPromptDialog.COPY;
	}
}
