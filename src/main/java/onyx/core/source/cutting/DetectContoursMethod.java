package onyx.core.source.cutting;

import onyx.core.cutpath.edgedetection.IEdgeDetector;
import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs the contour tracing stage on the active object's thread.
 */
class DetectContoursMethod implements IActiveMessage {
	final CutPathGenerator generator;
	final IEdgeDetector edgeDetector;

	DetectContoursMethod(CutPathGenerator generator, IEdgeDetector edgeDetector) {
		this.generator = generator;
		this.edgeDetector = edgeDetector;
	}

	public void performAction() {
		generator.detectContours(edgeDetector);
	}
}
