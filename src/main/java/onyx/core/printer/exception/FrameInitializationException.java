/*
 * Print exception for a failed frame setup; the action string goes to PrintException, while the
 * localized message is PrintUtils text for "frame_initialization_error", whatever the action.
 */
package onyx.core.printer.exception;

import onyx.printer.PrintUtils;
import onyx.printer.exception.PrintException;

public class FrameInitializationException extends PrintException {

	private static final long serialVersionUID = 8289938752109092975L;

	public FrameInitializationException(String action) {
		super(action);
	}
	
	public String getLocalizedMessage() {
		return PrintUtils.getString("frame_initialization_error");
	}
}
