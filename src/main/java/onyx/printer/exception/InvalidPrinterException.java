/*
 * Print failure whose localized message ignores its key and always looks up the
 * invalid_printer_error string.
 */
package onyx.printer.exception;

import onyx.printer.PrintUtils;

public class InvalidPrinterException extends PrintException {
	private static final long serialVersionUID = -1965205152081511835L;

	public InvalidPrinterException(String exceptionKey) {
		super(exceptionKey);
	}
	
	public String getLocalizedMessage() {
		return PrintUtils.getString("invalid_printer_error");
	}
}
