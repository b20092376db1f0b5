package onyx.framework.activeobject;

/**
 * A status report sent by a {@link Worker} to its listeners.
 */
public interface IStatusMessage {

	/**
	 * A text describing the status.
	 */
	public String getStatusMessage();
}
