package onyx.core.source.cutting;

import onyx.core.cutpath.contourtrace.IContourTrace;
import onyx.framework.activeobject.IResponse;

/**
 * When the contours are traced, the cut file is built from them.
 */
class ContoursTracedCallback implements IResponse {
	final CutPathGenerator generator;
	final IContourTrace contourTrace;

	ContoursTracedCallback(CutPathGenerator generator, IContourTrace contourTrace) {
		this.generator = generator;
		this.contourTrace = contourTrace;
	}

	public void respond() {
		generator.processCutFile(contourTrace);
	}
}
