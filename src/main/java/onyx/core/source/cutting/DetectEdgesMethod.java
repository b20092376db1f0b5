package onyx.core.source.cutting;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs the edge detection stage on the active object's thread.
 */
class DetectEdgesMethod implements IActiveMessage {
	final CutPathGenerator generator;

	DetectEdgesMethod(CutPathGenerator generator) {
		this.generator = generator;
	}

	public void performAction() {
		generator.detectEdges();
	}
}
