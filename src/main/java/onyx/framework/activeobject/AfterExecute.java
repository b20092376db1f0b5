package onyx.framework.activeobject;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * A response that runs a follow-up on the Swing event thread once the work is done, for example
 * to update the component that started it.
 */
public abstract class AfterExecute implements IResponse {

	protected final Component component;
	private final Object result;

	/**
	 * @param component the component the follow-up updates, may be null
	 * @param result the value handed to performAfterExecute
	 */
	public AfterExecute(Component component, Object result) {
		this.component = component;
		this.result = result;
	}

	/**
	 * The follow-up; runs on the Swing event thread.
	 */
	public abstract void performAfterExecute(Object result);

	@Override
	public void respond() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				performAfterExecute(result);
			}
		});
	}
}
