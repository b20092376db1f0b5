package onyx.core.source.cutting;

import onyx.core.cutfile.CutFile;
import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs the last stage, showing or reporting the cut file, on the active object's thread.
 */
class FinishCutFileMethod implements IActiveMessage {
	final CutPathGenerator generator;
	final CutFile cutfile;

	FinishCutFileMethod(CutPathGenerator generator, CutFile cutfile) {
		this.generator = generator;
		this.cutfile = cutfile;
	}

	public void performAction() {
		generator.finishCutFile(cutfile);
	}
}
