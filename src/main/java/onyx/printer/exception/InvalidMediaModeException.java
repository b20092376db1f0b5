/*
 * Print failure whose localized message ignores the key passed in and always looks up the
 * invalid_media_mode_error string.
 */
package onyx.printer.exception;

import onyx.printer.PrintUtils;

public class InvalidMediaModeException extends PrintException {
	private static final long serialVersionUID = -5982993719232411889L;

	public InvalidMediaModeException(String exceptionKey) {
		super(exceptionKey);
	}
	
	public String getLocalizedMessage() {
		return PrintUtils.getString("invalid_media_mode_error");
	}
}
