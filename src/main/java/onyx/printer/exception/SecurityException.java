/*
 * Subclass of java.lang.SecurityException; inside this package the simple name SecurityException
 * means this class.
 */
package onyx.printer.exception;

public class SecurityException extends java.lang.SecurityException {
	private static final long serialVersionUID = -5064845026237197637L;

	public SecurityException(String message) {
		super(message);
	}
}
