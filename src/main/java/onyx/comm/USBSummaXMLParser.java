/*
 * Turns the device XML into USBSummaDevice objects using a SAX parser. Its startElement callback
 * adds one device for each SUSBSummaDevice element, and the USBSumma root element adds nothing.
 */
package onyx.comm;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class USBSummaXMLParser extends DefaultHandler
{
	/**
	 * Devices accumulate across parse calls, so reusing an instance also returns the earlier
	 * results.
	 */
	private ArrayList<USBSummaDevice> devices = new ArrayList<USBSummaDevice>();
	
    public ArrayList<USBSummaDevice> parse(String xml)
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            // Input containing a DOCTYPE declaration is rejected. That and any other parse error
            // is only printed, and whatever devices were found before the error are still
            // returned.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            SAXParser saxParser = factory.newSAXParser();
            // escape ampersands so device names containing '&' parse
            xml = xml.replaceAll("&", "&amp;");
            saxParser.parse( new InputSource(new StringReader(xml)), this);
        } catch (Throwable err) {
            err.printStackTrace();
        }
        return devices; 
    }

    public void startElement
    (
            java.lang.String uri,
            java.lang.String localName,
            java.lang.String name,
            Attributes atts
    )
    throws SAXException
    {
        super.startElement(uri, localName, name, atts);
        // The factory is not namespace-aware by default, so localName is usually empty and the
        // qualified name is used instead.
        String tag = localName.equals("") ? name : localName;
        if( tag.equals( "USBSumma" ) )
        {	
        	return;
        }
        else if( tag.equals( "SUSBSummaDevice" ) )
        {
            // Attributes are read by position, the first as name and the second as id:
            // <SUSBSummaDevice a="Plotter" b="4"/> gives name Plotter and id 4. An element with no
            // attributes is skipped.
            if( atts.getLength() <= 0 ) return;
            String n = atts.getValue( 0 );
            String id = atts.getValue( 1 );
            this.devices.add(new USBSummaDevice(n, id));
            return;
        }
    }
}
