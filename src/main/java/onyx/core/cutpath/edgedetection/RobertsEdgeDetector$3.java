package onyx.core.cutpath.edgedetection;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs setContrast of the detector on its active object thread.
 */
class RobertsEdgeDetector$3 implements IActiveMessage {
	final RobertsEdgeDetector detector;
	final int contrast;

	RobertsEdgeDetector$3(RobertsEdgeDetector detector, int contrast) {
		this.detector = detector;
		this.contrast = contrast;
	}

	public void performAction() {
		detector.setContrast(contrast);
	}
}
