package onyx.framework.controls.dialogs;

import java.util.EventListener;

/**
 * Told which button of a {@link MessageDialog} was pressed.
 */
public interface MessageDialogListener extends EventListener {

	public void actionPerformed(MessageDialogEvent e);
}
