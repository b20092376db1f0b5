/*
 * Checked exception carrying a plain detail message, with no key lookup or localization.
 */
package onyx.printer.exception;

public class PrinterConstructionException extends Exception {
	private static final long serialVersionUID = 8397667403352428344L;
	public PrinterConstructionException(String string) {
		super(string);
	}
}
