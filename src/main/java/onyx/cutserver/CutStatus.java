/*
 * Immutable snapshot of a cut's state, progress and optional error message; the shorter
 * constructors default progress to 0 and the message to null.
 */
package onyx.cutserver;

public class CutStatus {
	public static enum State {IDLE, CUTTING, CUTTING_ERROR};
	final public State state;
	final public float progress;
	final public String errorMessage;
	
	public CutStatus() {
		this(State.IDLE, 0);
	}
	
	public CutStatus(State state) {
		this(state, 0);
	}
	
	public CutStatus(State state, float progress) {
		this(state, progress, null);
	}
	
	public CutStatus(State state, float progress, String message) {
		this.state = state;
		this.progress = progress;
		this.errorMessage = message;
	}
	
	public String toString() {
		// For example, CUTTING at 0.5 gives "CUTTING, Progress: 0.5"; the message part is added
		// only when a message is set.
		String message = state.toString() + ", Progress: " + progress;
		
		if (errorMessage != null)
			message += ", Message: " + errorMessage;
		
		return message;
	}
}
