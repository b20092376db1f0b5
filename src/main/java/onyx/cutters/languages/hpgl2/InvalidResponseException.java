/*
 * Checked exception with no state; ODResponse throws it for too-short replies.
 */
package onyx.cutters.languages.hpgl2;

public class InvalidResponseException extends Exception
{
	private static final long serialVersionUID = -8256823783674241893L;
}
