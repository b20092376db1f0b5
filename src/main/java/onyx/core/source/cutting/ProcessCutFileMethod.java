package onyx.core.source.cutting;

import onyx.core.cutpath.contourtrace.IContourTrace;
import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs the cut file building stage on the active object's thread.
 */
class ProcessCutFileMethod implements IActiveMessage {
	final CutPathGenerator generator;
	final IContourTrace contourTrace;

	ProcessCutFileMethod(CutPathGenerator generator, IContourTrace contourTrace) {
		this.generator = generator;
		this.contourTrace = contourTrace;
	}

	public void performAction() {
		generator.processCutFile(contourTrace);
	}
}
