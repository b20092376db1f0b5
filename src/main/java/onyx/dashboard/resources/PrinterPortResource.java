package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.ServerInfoDBUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Returns a representation of the port(s) available on the printer indicated by
 * the 'printerid'
 */
public class PrinterPortResource extends ServerResource 
{
	/**
	 * Answers a CORS preflight with an empty plain-text body; only the CORS headers matter to the
	 * caller.
	 */
	@Override
	protected Representation options() 
	{
		// Add proper CORS response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Prepare an empty entity for response
		StringRepresentation representation = new StringRepresentation("", MediaType.TEXT_PLAIN);
		return representation;
	}

	@Override
	protected Representation options(Variant variant) {
		// Add proper CORS header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Prepare an empty entity for response
		StringRepresentation representation = new StringRepresentation("", MediaType.TEXT_PLAIN);
		return representation;
	}
	
	@Override
	protected Representation get(Variant variant) {
		// Only TEXT_XML is offered by getVariants, so this holds whenever Restlet negotiates
		// through that list.
		assert (variant.getMediaType().equals(MediaType.TEXT_XML));

		String printerName = EncodingUtils.decode( (String) getRequest().getAttributes().get("printerid"));
		
		//Construct reply string builder
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<ports>");
		
		//Find the Printer object associated with 'Printerid'
		Printer printer;
		// An unknown printer or one with no ports yields an empty <ports> element rather than an
		// error status.
		if( (printer = AutoServ.getPrinter(printerName)) != null && printer.portDataList.size() > 0 ) {
			for( int i=0; i < printer.portDataList.size(); i++ ) {
				sb.append("\n<port name=\"");
				// Every attribute value goes through escapeXml11 so quotes or ampersands in names
				// cannot break the XML.
				sb.append(StringEscapeUtils.escapeXml11(printer.portDataList.get(i).deviceName));
				sb.append("\" type=\"");
				sb.append(StringEscapeUtils.escapeXml11(printer.portDataList.get(i).type));
				sb.append("\" data=\"");
				sb.append(StringEscapeUtils.escapeXml11(printer.portDataList.get(i).portData)); 
				
				// The lookup key is the printer name, plus the device name in parentheses when one
				// exists, e.g. "P1" with device "D" gives "P1(D)".
				String devNameAndPortName = printer.name;
				
				//Port name here is being used as the name of the native printer (the device).
				if( printer.portDataList.get(i).deviceName.length() > 0 ) {
					devNameAndPortName += "(" + printer.portDataList.get(i).deviceName + ")";
				}
				// Key 1 holds the site-wide port data format and key 2 the web interface; either
				// may be absent.
				Map<Integer,String> printerInfo = ServerInfoDBUtil.GetPrinterInfo( devNameAndPortName );			
				
				String portDataSiteWideFmt = printerInfo.get(ServerInfoDBUtil.Printer_Port_Data_Site_Wide_Fmt);
				String webInterface = printerInfo.get(ServerInfoDBUtil.Printer_Web_Interface);
				
				// Absent entries become empty attributes so every port element carries the same
				// attribute set.
				if( portDataSiteWideFmt == null ) portDataSiteWideFmt = "";
				if( webInterface == null ) webInterface = "";
				sb.append("\" port_data_site_wide_fmt=\"");
				sb.append(StringEscapeUtils.escapeXml11( portDataSiteWideFmt ));
				sb.append("\" web_interface=\"");
				sb.append(StringEscapeUtils.escapeXml11( webInterface ));
				// Closes the element as self-closing, "/>".
				sb.append("\"" + "/");
				sb.append(">");				
			}
		}

		sb.append("\n</ports>");		

		// Add proper CORS response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Prepare the entity which contains the port list
		StringRepresentation representation = new StringRepresentation(sb.toString(), MediaType.TEXT_XML);
		// Expire immediately
		representation.setExpirationDate(new Date());
		return representation;
	}

	/**
	 * Declares TEXT_XML as the only representation this resource produces.
	 */
	public List<Variant> getVariants() {
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.TEXT_XML));
		return variants;
	}
}
