/*
 * Print exception for a failed job setup; the action string goes to PrintException, and the
 * localized message is PrintUtils text for "job_initialization_error".
 */
package onyx.core.printer.exception;

import onyx.printer.PrintUtils;
import onyx.printer.exception.PrintException;

public class JobInitializationException extends PrintException{

	private static final long serialVersionUID = 1988948965307937344L;

	public JobInitializationException(String action) {
		super(action);
	}
	
	public String getLocalizedMessage() {
		return PrintUtils.getString("job_initialization_error");
	}
}
