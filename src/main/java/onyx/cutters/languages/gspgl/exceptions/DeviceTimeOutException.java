/*
 * Checked throwable with no message or state, extending Throwable directly.
 */
package onyx.cutters.languages.gspgl.exceptions;

public class DeviceTimeOutException extends Throwable {
	private static final long serialVersionUID = 4009144025236003414L;
}
