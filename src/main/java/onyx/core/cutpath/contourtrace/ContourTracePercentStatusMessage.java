package onyx.core.cutpath.contourtrace;

import onyx.framework.activeobject.IStatusMessage;

/**
 * The progress of a contour trace.
 */
public class ContourTracePercentStatusMessage implements IStatusMessage {

	private final double percent;

	/**
	 * @param percent the part done, 0..1
	 */
	public ContourTracePercentStatusMessage(double percent) {
		this.percent = percent;
	}

	public double getPercent() {
		return percent;
	}

	@Override
	public String getStatusMessage() {
		return "PercentMessage";
	}
}
