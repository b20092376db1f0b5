package onyx.framework.jni.exceptions;

/**
 * Exceptions of this type are thrown when a security exception has been caught
 * in the Java NI Library.
 */
public class SecurityException extends java.lang.SecurityException {
	/**
	 * Fixed so that serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = -7055941727211102818L;
	/**
     * Creates a new SecurityException with a detailed message.
     */
    public SecurityException(String text) {
        super(text);
    }
}
