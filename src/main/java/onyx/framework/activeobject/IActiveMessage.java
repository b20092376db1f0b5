package onyx.framework.activeobject;

/**
 * An action to be run on an active object's own thread.
 */
public interface IActiveMessage {

	/**
	 * Performs the action; called on the active object's thread.
	 */
	public void performAction();
}
