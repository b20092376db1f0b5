package onyx.cutters.languages.gspgl.exceptions;

/**
 * Extends Throwable, not Exception, so catch blocks for Exception skip it.
 */
public class EmptyResponseException extends Throwable {
	/**
	 * The exception is thrown when the cutter responds with a blank response.
	 */
	private static final long serialVersionUID = -8888187047904341066L;
}
