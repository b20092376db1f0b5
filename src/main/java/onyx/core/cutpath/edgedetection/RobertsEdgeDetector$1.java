package onyx.core.cutpath.edgedetection;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs setBlur of the detector on its active object thread.
 */
class RobertsEdgeDetector$1 implements IActiveMessage {
	final RobertsEdgeDetector detector;
	final int blur;

	RobertsEdgeDetector$1(RobertsEdgeDetector detector, int blur) {
		this.detector = detector;
		this.blur = blur;
	}

	public void performAction() {
		detector.setBlur(blur);
	}
}
