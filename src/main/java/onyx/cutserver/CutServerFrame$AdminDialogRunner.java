package onyx.cutserver;

class CutServerFrame$AdminDialogRunner implements Runnable {
	final CutServerFrame frame;

	CutServerFrame$AdminDialogRunner(CutServerFrame frame) {
		this.frame = frame;
	}

	public void run() {
		// Stops a second request from opening the modal admin dialog again while it is already
		// showing.
		if (!frame.adminShowing) {
			assert(frame.adminDialog != null);
			frame.adminShowing = true;
			frame.adminDialog.showDialog(true);
			frame.adminShowing = false;
		}
	}
}
