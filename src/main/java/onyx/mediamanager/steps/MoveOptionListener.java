package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An ActionListener that sets the state of the drag prompt dialog
 * to move when triggered
 */
class MoveOptionListener implements ActionListener {
	final DragPromptDialog dialog;

	MoveOptionListener(DragPromptDialog dlg) {
		dialog = dlg;
	}

	/**
	 * Only records the choice; the dialog reads it back through getState after it closes.
	 */
	public void actionPerformed(ActionEvent ae) {
		dialog.state = DragPromptDialog.MOVE;
	}
}
