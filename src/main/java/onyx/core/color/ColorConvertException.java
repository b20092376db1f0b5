package onyx.core.color;

/**
 * Exception class used for exceptions thrown during color conversion.
 */
public class ColorConvertException extends RuntimeException {
    /** generated serial version UID */
    private static final long serialVersionUID = 6026798072585183851L;

    /**
     * Creates a new ColorConvertException with the specified message.
     */
    public ColorConvertException(String msg) {
        // Unchecked, so callers need not declare it.
        super(msg);
    }
}
