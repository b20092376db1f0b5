package onyx.cutserver;

import onyx.cutter.CutProvider;
import onyx.framework.ui.OnyxApp;

class CutServerFrame$CutterAdder implements Runnable {
	final CutServerFrame frame;

	CutServerFrame$CutterAdder(CutServerFrame frame) {
		this.frame = frame;
	}

	public void run() {
		// Runs on the event thread after the frame is shown, with the owning frame as the dialog
		// parent.
		CutProvider.getInstance().addCutter(OnyxApp.getOwningFrame());
	}
}
