package onyx.core.cutpath.edgedetection;

import onyx.framework.activeobject.IStatusMessage;

/**
 * A status of an edge detection, with a text to show.
 */
public class EdgeDetectorStatusMessage implements IStatusMessage {

	/**
	 * How the detection stands.
	 */
	public static enum Status {
		WORKING,
		FAILED
	}

	private final String message;
	private final Status status;

	/**
	 * A failure with the given text.
	 */
	public EdgeDetectorStatusMessage(String message) {
		this(message, Status.FAILED);
	}

	public EdgeDetectorStatusMessage(String message, Status status) {
		this.message = message;
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	@Override
	public String getStatusMessage() {
		return message;
	}
}
