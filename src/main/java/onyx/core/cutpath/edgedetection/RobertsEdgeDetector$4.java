package onyx.core.cutpath.edgedetection;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs setThreshold of the detector on its active object thread.
 */
class RobertsEdgeDetector$4 implements IActiveMessage {
	final RobertsEdgeDetector detector;
	final int threshold;

	RobertsEdgeDetector$4(RobertsEdgeDetector detector, int threshold) {
		this.detector = detector;
		this.threshold = threshold;
	}

	public void performAction() {
		detector.setThreshold(threshold);
	}
}
