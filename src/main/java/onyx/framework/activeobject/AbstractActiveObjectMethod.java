package onyx.framework.activeobject;

/**
 * An active-object message that runs a method of the active object on its thread; the method's
 * result is dropped when the message runs as an action.
 */
public abstract class AbstractActiveObjectMethod<T> implements IActiveMessage {

	/**
	 * The method to run on the active object's thread.
	 */
	public abstract T activeMethod();

	@Override
	public void performAction() {
		activeMethod();
	}
}
