package onyx.core.cutpath.edgedetection;

/**
 * The progress of an edge detection.
 */
public class EdgeDetectorPercentageStatusMessage extends EdgeDetectorStatusMessage {

	private final double percent;

	/**
	 * @param percent the part done, 0..1
	 */
	public EdgeDetectorPercentageStatusMessage(double percent) {
		super("PercentMessage", Status.WORKING);
		this.percent = percent;
	}

	public double getPercent() {
		return percent;
	}
}
