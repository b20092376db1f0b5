package onyx.framework.activeobject;

/**
 * An active-object message whose action is a call returning a value; the value is dropped when
 * the message runs as an action.
 */
public abstract class MethodRequestBase<V> implements IActiveMessage {

	/**
	 * The work of the message; runs on the active object's thread.
	 */
	public abstract V call();

	@Override
	public void performAction() {
		call();
	}
}
