package onyx.comm;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance accumulates devices across calls, so a second parse appends to the list from the
 * first.
 */
public class GCCUSBXMLParser extends DefaultHandler{
	private ArrayList<GCCUsbDevice> devices = new ArrayList<GCCUsbDevice>();
   public ArrayList<GCCUsbDevice> parse(String xml){
		 SAXParserFactory spf = SAXParserFactory.newInstance();
		 try {
		    // Rejecting DOCTYPE declarations stops the parser from expanding external or internal
		    // entities.
		    spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    SAXParser sp = spf.newSAXParser();
		    // Every ampersand is escaped, including ones that already start an entity, so "&amp;"
		    // arrives as "&amp;amp;" and is read back literally.
		    xml=xml.replaceAll("&", "&amp;");
		    sp.parse(new InputSource(new StringReader(xml)), this);
		} catch (Throwable t) {t.printStackTrace();}
		return devices;
   }

/*Example of xml String devices
 					"<usb active='1'>"+
					"<GCCUsbDevice name='Mimaki CG-130A' id='08ff Mimaki CG-130A <00000009>'/>"+
					"<GCCUsbDevice name='GCC GC12/LX' id='08ff HP LaserJet <00000038>'/>"+
					  "</usb>"+*/
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		try {
			super.startElement(uri, localName, qName, attributes);
		} catch (SAXException e) {
			throw sneakyThrow(e);
		}
		// With a non-namespace-aware parser localName can be empty, so the qualified name is used
		// instead.
		String el = ((localName.equals(""))? qName: localName);
		ErrorLog.getInstance().logError("startElement uri = "+uri+" localName = "+localName+" qName = "+qName);
		if(el.equals("usb")){
			return;
		}
		else if(el.equals("GCCUsbDevice")||el.equals("UsbDevice")){
			int size = attributes.getLength();
			if(size<=0) return;
			// Attributes are read by position, not name: the first is taken as name and the second
			// as id, so the XML must keep that order; with only one attribute, id is null.
			String name = attributes.getValue(0);
			String id = attributes.getValue(1);
			devices.add(new GCCUsbDevice(name, id));
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
