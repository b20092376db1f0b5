package onyx.cutters.languages.svg;

/**
 * Used to indicate an error while attempting to parse an SVG document.
 */
public class SVGParseException
extends RuntimeException
{
    /* Used to implement Serializable. */
    private static final long serialVersionUID = 2386116813834583753L;

    /**
    * Creates a new SVG parse exception
    *
    * @param message a message describing the parse error
    */
    public SVGParseException(String message)
    {
        // This is unchecked, so parse errors can propagate without throws clauses.
        super(message);
    }

    /**
    * Create a new SVG parse exception with a cause.
    *
    * @param message a message describing the parse error
    * @param cause the cause of the parse error.
    */
    public SVGParseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
    * Create a new SVG parse exception with a cause.
    *
    * @param cause the cause of the parse error.
    */
    public SVGParseException( Throwable cause )
    {
        super(cause);
    }
}
