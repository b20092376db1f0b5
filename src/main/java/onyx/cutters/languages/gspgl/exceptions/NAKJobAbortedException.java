/*
 * Checked exception carrying no message or state beyond its serial version.
 */
package onyx.cutters.languages.gspgl.exceptions;

public class NAKJobAbortedException extends Exception
{

	private static final long serialVersionUID = -9146127887086567146L;

}
