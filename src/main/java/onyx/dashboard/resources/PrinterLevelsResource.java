/*
 * Returns the native ink levels of one printer, named by the decoded `printerid` path attribute,
 * wrapped in a `printer_levels` XML element. When no native levels are reported, a fixed fallback
 * text goes in the element instead. GET with or without a variant produces the same response, and
 * OPTIONS only adds the CORS headers.
 */
package onyx.dashboard.resources;

import java.util.Date;

import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.RipQueueUtils;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class PrinterLevelsResource extends ServerResource 
{
	
	@Override 
	protected Representation options()
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	@Override  
	protected Representation options(Variant variant)
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	/**
	 * Both GET overloads lead to one builder, so the response does not depend on content
	 * negotiation.
	 */
	@Override 
	protected Representation get()
	{
		return this.getPrinterLevels();
	}
	
	@Override 
	protected Representation get(Variant variant)
	{
		return this.getPrinterLevels();
	}
	
	private Representation getPrinterLevels()
	{
		String printerIdStr = EncodingUtils.decode((String)this.getRequest().getAttributes().get("printerid"));
						
		StringBuilder retval = new StringBuilder();
		retval.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		retval.append("<printer_levels>");
		retval.append(this.getPrinterLevelsString(printerIdStr));
		retval.append("</printer_levels>");
	
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		StringRepresentation rep = new StringRepresentation(retval.toString(), MediaType.TEXT_XML);
		// Setting the expiry to now marks the reply as already stale, so clients fetch fresh
		// levels each time.
		rep.setExpirationDate(new Date());
		
		return rep; 
	}
	
	/**
	 * Whatever `RipQueueUtils` returns goes into the XML unescaped, so it has to be markup that is
	 * valid there. An empty string switches to the fallback text.
	 */
	private String getPrinterLevelsString(String printerId)
	{ 
		String retval = "Printer Levels Not Available";
		
		String native_levels = RipQueueUtils.getNativePrinterInkLevels(printerId);
		if (native_levels.length() > 0 )
			retval = native_levels;

	    return retval; 
	}
}
