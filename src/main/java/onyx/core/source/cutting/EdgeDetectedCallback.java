package onyx.core.source.cutting;

import onyx.core.cutpath.edgedetection.IEdgeDetector;
import onyx.framework.activeobject.IResponse;

/**
 * When the edges are detected, contour tracing starts.
 */
class EdgeDetectedCallback implements IResponse {
	final CutPathGenerator generator;
	final IEdgeDetector edgeDetector;

	EdgeDetectedCallback(CutPathGenerator generator, IEdgeDetector edgeDetector) {
		this.generator = generator;
		this.edgeDetector = edgeDetector;
	}

	public void respond() {
		generator.detectContours(edgeDetector);
	}
}
