/*
 * Immutable snapshot of a print-and-cut job's state, progress and optional error message. The
 * shorter constructors default to progress 0 and no message, and the no-argument one to IDLE.
 * toString gives, for example, "PRINTING, Progress: 0.5", adding the message only when one is set.
 */
package onyx.preflight.job;

public class PrintCutStatus {
	
	public enum State {
		IDLE,
		PROCESSING,
		PRINTING,
		CUTTING,
		PROCESSING_ERROR,
		PRINTING_ERROR,
		CUTTING_ERROR,
		ERROR_WITH_MSG
	}
	
	public final State state;
	public final float progress;
	public final String errorMessage;
	
	public PrintCutStatus() {
		this(State.IDLE, 0.0f);
	}
	
	public PrintCutStatus(State state) {
		this(state, 0.0f);
	}
	
	public PrintCutStatus(State state, float progress) {
		this(state, progress, null);
	}
	
	public PrintCutStatus(State state, float progress, String errorMessage) {
		this.state = state;
		this.progress = progress;
		this.errorMessage = errorMessage;
	}
	
	public String toString() {
		String result = this.state.toString() + ", Progress: " + this.progress;
		if (this.errorMessage != null) {
			result += ", Message: " + this.errorMessage;
		}
		return result;
	}
}
