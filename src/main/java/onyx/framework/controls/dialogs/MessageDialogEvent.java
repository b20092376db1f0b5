package onyx.framework.controls.dialogs;

import java.util.EventObject;

/**
 * Tells a {@link MessageDialogListener} which button of a {@link MessageDialog} was pressed.
 */
public class MessageDialogEvent extends EventObject {

	private static final long serialVersionUID = -5790713003913217786L;

	public static final int ACCEPT = 0;
	public static final int CANCEL = 1;
	public static final int HELP = 2;

	private final int status;

	public MessageDialogEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	/**
	 * @return ACCEPT, CANCEL or HELP
	 */
	public int getStatus() {
		return status;
	}
}
