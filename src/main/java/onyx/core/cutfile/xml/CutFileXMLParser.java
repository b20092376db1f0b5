package onyx.core.cutfile.xml;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.svg.CutFileSVGParser;
import onyx.framework.activeobject.Worker;

import org.xml.sax.Attributes;

/**
 * Reads a cut-list XML file (as written by CutFileXMLUtils.writeXML) into a CutFile. The cut-list
 * holds the same elements as the SVG cut file, with "cut-list" as its root.
 */
public class CutFileXMLParser extends CutFileSVGParser
{
	public CutFileXMLParser(Worker worker)
	{
		super(worker);
	}

	/**
	 * @return the cut file, a blank one when the file does not exist, or null when it could not
	 * be parsed or the parse was cancelled
	 */
	@Override
	public CutFile parse(String path)
	{
		return (CutFile) super.parse(path);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String rawName, Attributes attrs)
	{
		String elementName = (localName.equals("")) ? rawName : localName;
		if (elementName.equals("cut-list"))
			super.startElement(namespaceURI, "svg", "svg", attrs);
		else
			super.startElement(namespaceURI, localName, rawName, attrs);
	}
}
