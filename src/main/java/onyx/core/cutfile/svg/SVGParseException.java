package onyx.core.cutfile.svg;

/**
 * An exception that is thrown by the SVG parser.
 */
public class SVGParseException extends RuntimeException {
	private static final long serialVersionUID = 7073002802424414988L;

	/**
	 * Unchecked, so parse failures reach callers without having to be declared.
	 */
	public SVGParseException(final String msg) {
		super(msg);
	}

	public SVGParseException(final String msg, final Throwable t) {
		super(msg, t);
	}
	
	public SVGParseException(final Throwable t) {
		super(t);
	}
}
