package onyx.framework.activeobject;

/**
 * A callback notified when a queued action or a piece of work has finished.
 */
public interface IResponse {

	/**
	 * Called once the work this response was attached to is complete.
	 */
	public void respond();
}
