package onyx.framework.activeobject;

/**
 * A piece of work run by a {@link Worker} on its own thread.
 */
public interface IWorkMessage {

	/**
	 * Does the work. The worker lets the task send status and check for cancellation.
	 */
	public void performWork(Worker worker);
}
