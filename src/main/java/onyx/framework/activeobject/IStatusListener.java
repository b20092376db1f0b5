package onyx.framework.activeobject;

/**
 * Receives the status messages a {@link Worker} sends.
 */
public interface IStatusListener {

	/**
	 * Called on the active object thread for each status message.
	 */
	public void receiveStatus(IStatusMessage message);
}
