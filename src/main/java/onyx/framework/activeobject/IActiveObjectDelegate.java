package onyx.framework.activeobject;

/**
 * Runs messages on the thread of an active object.
 */
public interface IActiveObjectDelegate {

	/**
	 * Queues the message to run on the active object's thread.
	 */
	public void performAction(IActiveMessage method);

	/**
	 * Queues the message to run on the active object's thread; the response is
	 * notified after the message has run.
	 */
	public void performAction(IActiveMessage method, IResponse response);

	/**
	 * Queues the message when called off the active object's thread and returns true; returns
	 * false when the caller may go on and do the work itself (it runs on the active object's
	 * thread as the queued message).
	 */
	public boolean queueActiveMethod(IActiveMessage message);
}
