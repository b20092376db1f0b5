/*
 * Print failure whose localized message ignores its key and always looks up the print_method_error
 * string.
 */
package onyx.printer.exception;

import onyx.printer.PrintUtils;

public class PrintMethodException extends PrintException {
	private static final long serialVersionUID = 5275963323306650366L;

	public PrintMethodException(String exceptionKey) {
		super(exceptionKey);
	}
	
	public String getLocalizedMessage() {
		return PrintUtils.getString("print_method_error");
	}
}
