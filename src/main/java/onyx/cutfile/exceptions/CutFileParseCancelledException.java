package onyx.cutfile.exceptions;

import org.xml.sax.SAXException;

/**
 * This exception should be thrown when a cut file parsing gets cancelled.
 * The document handler used for parsing should just throw a new exception when encountering a cancelling event.
 */
public class CutFileParseCancelledException extends SAXException
{
	/**
	 * Extends SAXException so it passes through the SAX parser unchanged and callers can tell
	 * cancellation from a parse error.
	 */
	private static final long serialVersionUID = -5817277204164375690L;
}
