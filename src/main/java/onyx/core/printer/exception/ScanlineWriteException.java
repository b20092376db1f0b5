/*
 * Print exception for a failed scanline write; the action string goes to PrintException, and the
 * localized message is PrintUtils text for "scanline_write_error".
 */
package onyx.core.printer.exception;

import onyx.printer.PrintUtils;
import onyx.printer.exception.PrintException;

public class ScanlineWriteException extends PrintException{

	private static final long serialVersionUID = -3011906295323793412L;

	public ScanlineWriteException(String action) {
		super(action);
	}
	public String getLocalizedMessage() {
		return PrintUtils.getString("scanline_write_error");
	}
}
