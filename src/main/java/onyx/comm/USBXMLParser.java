/*
 * Turns the device XML into UsbDevice objects using a SAX parser. Each UsbDevice element becomes
 * one device, and the usb root element adds nothing.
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

public class USBXMLParser extends DefaultHandler
{
	/**
	 * Devices accumulate across parse calls, so USBPort builds a new parser for every scan.
	 */
	private ArrayList<UsbDevice> devices = new ArrayList<UsbDevice>();
	
    public ArrayList<UsbDevice> parse(String xml)
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            // Input containing a DOCTYPE declaration is rejected. That and any other parse error
            // is only printed, and the devices found before the error are still returned.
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
        if( tag.equals( "usb" ) )
        {	
        	return;
        }
        else if( tag.equals( "UsbDevice" ) )
        {
            // Attributes are read by position, the first as name and the second as id: <UsbDevice
            // a="Cutter" b="2"/> gives name Cutter and id 2. An element with no attributes is
            // skipped.
            if( atts.getLength() <= 0 ) return;
            String n = atts.getValue( 0 );
            String id = atts.getValue( 1 );
            this.devices.add(new UsbDevice(n, id));
            return;
        }
    }
}
