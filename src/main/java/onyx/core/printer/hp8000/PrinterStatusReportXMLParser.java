/*
 * Reads a printer status XML file into a PrinterStatusReport using SAX. parse makes a fresh report
 * and hands the file to a cached parser, with this object as the handler. startElement opens an
 * ink or media record at its tag and routes each other element's "value" attribute into the open
 * ink, else the open media, else the printer info. endElement appends the finished record to the
 * report. The report and the open records live in fields, so an instance can run only one parse at
 * a time.
 */
package onyx.core.printer.hp8000;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PrinterStatusReportXMLParser extends DefaultHandler {
	
    /**
     * Created on the first parse and reused by later ones.
     */
    SAXParser saxParser;
    
    PrinterStatusReport report;
    /**
     * Non-null only between the start and end tags of its element; which one is set decides where
     * leaf values are stored.
     */
    InkRecord          currInk;
    MediaRecord        currMedia;
    
    
    public PrinterStatusReport parse(String pathName) {
    	File f = new File(pathName);
    	return parse(f);
    }
    public PrinterStatusReport parse(File f) {    	
    	report = new PrinterStatusReport();
    	
    	// A missing file yields null, the same result as a failed parse.
    	if(!f.exists()) {
    		return null;
    	}
    	
    	try {
	        if (saxParser==null) {
	    		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
	    		// Do not resolve external entities or DTDs
	    		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		// These features keep the parser from fetching external entities or DTDs; a
	    		// factory that does not recognise one throws here, and parse returns null.
	    		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    		saxParser = parserFactory.newSAXParser();
	    	}
	        // The parser calls back into startElement and endElement, which fill report.
	        saxParser.parse(f,this);
	        return report;
    	} catch (java.lang.Throwable t) {
    		
    	}
    	// Reached only after an error, including malformed XML or a parser setup failure; no
    	// partial report is returned.
    	return null;
    }
    
    public void startElement(String uri,String localName,String qName,Attributes atts)
    	throws SAXException {
    	
    	super.startElement(uri,localName,qName,atts);
    	// A parser that is not namespace-aware, which SAXParserFactory gives by default, passes an
    	// empty localName and puts the name in qName.
    	if (localName.equals("")) 
    		localName = qName;
    	
    	if (localName.equals("printer_status_report")) {
    		// The root tag starts a new report, discarding anything gathered before it.
    		report = new PrinterStatusReport();
    		return;
    	}
    	
    	if (localName.equals("ink")) {
    		currInk = new InkRecord();
    		return;
    	}
    	
    	if (localName.equals("media")) {
    		currMedia = new MediaRecord();
    		return;
    	}
    	String s;
    	// Ink takes priority over media, so a tag is matched against ink fields whenever an ink
    	// record is open. Names that match no field in the chosen branch are ignored.
    	if (currInk!=null) {
    		s = getValue(atts);
    		if (localName.equals("slot_number")) {
    			currInk.slot = s;
    			return;
    		}
    		if (localName.equals("color")) {
    			currInk.color = s;
    			return;
    		}
    		if (localName.equals("type")) {
    			currInk.type = s;
    			return;
    		}
    		if (localName.equals("status")) {
    			currInk.status = s;
    			return;
    		}
    		if (localName.equals("oem_code")) {
    			currInk.oemCode = s;
    			return;
    		}
    		if (localName.equals("total_amount")) {
    			currInk.totalAmount = s;
    			return;
    		}
    		if (localName.equals("used_amount")) {
    			currInk.usedAmount = s;
    			return;
    		}
    		if (localName.equals("genuine")) {
    			currInk.genuine = s;
    			return;
    		}
    		if (localName.equals("manufacture_date")) {
    			currInk.manufactureDate = s;
    			return;
    		}
    		if (localName.equals("expiration_date")) {
    			currInk.expirationDate = s;
    			return;
    		}
    	} else {
    		if (currMedia!=null) {
    			s = getValue(atts);
	    		if (localName.equals("reg_number")) {
	    			currMedia.regNumber = s;
	    			return;
	    		}
	    		if (localName.equals("name")) {
	    			currMedia.name = s;
	    			return;
	    		}
	    		if (localName.equals("front_heater")) {
	    			currMedia.frontHeater = s;
	    			return;
	    		}
	    		if (localName.equals("print_heater")) {
	    			currMedia.printHeater = s;
	    			return;
	    		}
	    		if (localName.equals("rear_heater")) {
	    			currMedia.rearHeater = s;
	    			return;
	    		}
	    		if (localName.equals("print_direction")) {
	    			currMedia.printDirection = s;
	    			return;
	    		}
	    		if (localName.equals("feed_length")) {
	    			currMedia.feedLength = s;
	    			return;
	    		}
	    		if (localName.equals("feed_adjust_value")) {
	    			currMedia.feedAdjustvalue = s;
	    			return;
	    		}
	    		if (localName.equals("dry_wait_time")) {
	    			currMedia.dryWaitTime = s;
	    			return;
	    		}
	    		if (localName.equals("feed_mode")) {
	    			currMedia.feedMode = s;
	    			return;
	    		}
	    		if (localName.equals("tur_mode")) {
	    			currMedia.turMode = s;
	    			return;
	    		}
	    		if (localName.equals("leading_edge")) {
	    			currMedia.leadingEdge = s;
	    			return;
	    		}
	    		if (localName.equals("print_mode")) {
	    			currMedia.printMode = s;
	    			return;
	    		}
	    		if (localName.equals("vacuum_level")) {
	    			currMedia.vacuumLevel = s;
	    			return;
	    		}
	    		if (localName.equals("color_stripe")) {
	    			currMedia.colorStripe = s;
	    			return;
	    		}
	    		if (localName.equals("image_gradient")) {
	    			currMedia.imageGradient = s;
	    			return;
	    		}
	    		if (localName.equals("print_head_height")) {
	    			currMedia.printHeadHeight = s;
	    			return;
	    		}
	    		if (localName.equals("feed_priority")) {
	    			currMedia.feedPriority = s;
	    			return;
	    		}
	    		if (localName.equals("print_mode_priority")) {
	    			currMedia.printModePriority = s;
	    			return;
	    		}
	    		if (localName.equals("heater_priority")) {
	    			currMedia.heaterPriority = s;
	    			return;
	    		}   		
    		} else {
    			s = getValue(atts);
    			// Elements outside ink and media go to the printer info, for example
    			// curr_media_reg_number, which getCurrentMediaRecord later matches against media
    			// reg numbers.
    			PrinterStatusReport.PrinterInfo info = report.printerInfo;
    			if (localName.equals("serial_number")) {
    				info.serialNumber = s;
    				return;
    			}
    			if (localName.equals("temp_units")) {
    				info.tempUnits = s;
    				return;
    			}
    			if (localName.equals("fw_system_version")) {
    				info.fwSystemVersion = s;
    				return;
    			}
    			if (localName.equals("fw_boot_version")) {
    				info.fwBootVersion = s;
    				return;
    			}
    			if (localName.equals("heater_fw_version")) {
    				info.heaterFWVersion = s;
    				return;
    			}
    			if (localName.equals("heater_hw_version")) {
    				info.heaterHWVersion = s;
    				return;
    			}
    			if (localName.equals("media_type")) {
    				info.mediaType = s;
    				return;
    			}
    			if (localName.equals("curr_media_width")) {
    				info.mediaWidth = s;
    				return;
    			}
    			if (localName.equals("curr_media_reg_number")) {
    				info.currMediaRegNumber = s;
    				return;
    			}    			
    		}
    	}    	   	
    }
    /**
     * Only the "value" attribute is read, never element text: <color value="Cyan"/> yields "Cyan".
     * An element without that attribute yields null, which clears any earlier value for that
     * field.
     */
    private static String getValue(Attributes atts) {
    	if (atts!=null) {
    		int n = atts.getLength();
    		if (n>0) {
    			int i = atts.getIndex("value");
    			if (i!=-1) 
    				return atts.getValue(i);    			
    		}    		
    	}
    	return null;
    }
    public void endElement(String uri,String localName,String qName)
        throws SAXException {
    	
    	super.endElement(uri,localName,qName);
    	if (localName.equals("")) 
    		localName = qName;
    	// Closing an ink or media tag appends the open record and clears it, so later leaves route
    	// to the next branch; a closing tag with no open record adds nothing.
    	if (localName.equals("ink")) {
    		if (currInk!=null) {
    			report.inks.add(currInk);
    			currInk = null;
    			return;
    		}
	}
	if (localName.equals("media")) {
	    if (currMedia!=null) {
	        report.medias.add(currMedia);
	        currMedia=null;
	    }
	}    
    }
    
    public static void main(String[] args) {
    }    
}
