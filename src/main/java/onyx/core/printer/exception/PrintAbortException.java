/*
 * Print exception for an aborted print; the action string goes to PrintException, and the
 * localized message is PrintUtils text for "print_abort_error".
 */
package onyx.core.printer.exception;

import onyx.printer.PrintUtils;
import onyx.printer.exception.PrintException;

public class PrintAbortException extends PrintException{

	private static final long serialVersionUID = 2922312137200040063L;

	public PrintAbortException(String action) {
		super(action);
	}
	public String getLocalizedMessage() {
		return PrintUtils.getString("print_abort_error");
	}
}
