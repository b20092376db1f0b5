package onyx.cutters.languages.gspgl.exceptions;

/* Cutters that use GSP will respond with a NAK if the buffer is full.
 */
public class NAKBufferFullException extends Exception
{
	/**
	 * A checked exception carrying no message or cause; the type alone signals the condition.
	 */
	private static final long serialVersionUID = 1131670714244473944L;
	public NAKBufferFullException()
	{
	}
}
