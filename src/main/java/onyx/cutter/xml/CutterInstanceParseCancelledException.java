/*
 * A SAXException with no message, thrown to stop a SAX parse early.
 */
package onyx.cutter.xml;

import org.xml.sax.SAXException;

class CutterInstanceParseCancelledException extends SAXException
{
	private static final long serialVersionUID = 389858120841213908L;

	public CutterInstanceParseCancelledException ()
	{
		super ();
	}
}
