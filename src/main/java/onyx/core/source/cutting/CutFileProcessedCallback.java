package onyx.core.source.cutting;

import onyx.core.cutfile.CutFile;
import onyx.framework.activeobject.IResponse;

/**
 * When the cut file is built, it is shown or reported.
 */
class CutFileProcessedCallback implements IResponse {
	final CutPathGenerator generator;
	final CutFile cutfile;

	CutFileProcessedCallback(CutPathGenerator generator, CutFile cutfile) {
		this.generator = generator;
		this.cutfile = cutfile;
	}

	public void respond() {
		generator.finishCutFile(cutfile);
	}
}
