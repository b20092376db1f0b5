package onyx.framework.activeobject;

/**
 * Work for a {@link Worker} written as a construct method that returns the result of the work;
 * the worker does not keep the result.
 */
public abstract class ActiveObject implements IWorkMessage {

	/**
	 * Does the work on the worker's thread and returns its result.
	 */
	public abstract Object construct();

	@Override
	public void performWork(Worker worker) {
		construct();
	}
}
