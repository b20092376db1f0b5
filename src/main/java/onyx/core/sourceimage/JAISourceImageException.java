package onyx.core.sourceimage;

/**
 * Handles exception that happen
 * during image loading or decoding.
 *
 */
public class JAISourceImageException extends Throwable {

	private static final long serialVersionUID = 912928401631266423L;

	private String message;

	public JAISourceImageException(String string) {
		message = string;
	}
	
	public String toString() {
		return message;
	}
}
