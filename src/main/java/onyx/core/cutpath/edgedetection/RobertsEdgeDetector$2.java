package onyx.core.cutpath.edgedetection;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs setBrightness of the detector on its active object thread.
 */
class RobertsEdgeDetector$2 implements IActiveMessage {
	final RobertsEdgeDetector detector;
	final int brightness;

	RobertsEdgeDetector$2(RobertsEdgeDetector detector, int brightness) {
		this.detector = detector;
		this.brightness = brightness;
	}

	public void performAction() {
		detector.setBrightness(brightness);
	}
}
