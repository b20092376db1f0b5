package onyx.cutserver;

class CutServerFrame$RecycleDialogRunner implements Runnable {
	final CutServerFrame frame;

	CutServerFrame$RecycleDialogRunner(CutServerFrame frame) {
		this.frame = frame;
	}

	public void run() {
		RecycleDialog rd = new RecycleDialog(frame.mainPanel);
		// A modal showDialog(true) blocks here, so the flag clears only after the dialog closes.
		rd.showDialog(true);
		frame.recycleShowing = false;
	}
}
