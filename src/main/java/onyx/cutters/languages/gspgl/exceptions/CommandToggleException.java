/*
 * Checked throwable with no message or state, extending Throwable directly.
 */
package onyx.cutters.languages.gspgl.exceptions;

public class CommandToggleException extends Throwable {
	private static final long serialVersionUID = -2073011923926430329L;
}
