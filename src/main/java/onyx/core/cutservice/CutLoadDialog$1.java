package onyx.core.cutservice;

import onyx.framework.ui.BasicDialog;

/**
 * Records whether the user accepted the cut load dialog.
 */
class CutLoadDialog$1 implements BasicDialog.DialogListener {
	final CutLoadDialog dialog;

	CutLoadDialog$1(CutLoadDialog dialog) {
		this.dialog = dialog;
	}

	public void accept() {
		dialog.acceptPressed.set(true);
	}

	public void cancel() {
		dialog.acceptPressed.set(false);
	}

	public void help() {
	}
}
