/*
 * Checked exception carrying a message for failed RIP calls.
 */
package onyx.core.process;

public class RIPException extends Exception {

	private static final long serialVersionUID = -2911589225532777832L;
	public RIPException(String message) {
		super(message);
	}
}
