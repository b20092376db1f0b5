package onyx.jnit;

/**
 * Thrown by the native (JNI) libraries when a native call fails; the message describes the
 * failure.
 */
public class NativeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new NativeException with a detailed message.
	 */
	public NativeException(String text) {
		super(text);
	}
}
