/*
 * Lists every printer known to `AutoServ` as XML, giving each one's name, a link to its own
 * resource and its ink-use unit. Each printer's settings are refreshed before it is written, and a
 * refresh that fails is logged without removing the printer from the list. OPTIONS answers only
 * add the CORS headers.
 */
package onyx.dashboard.resources;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class PrinterListResource extends ServerResource 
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
	
	@Override 
	protected Representation get(Variant variant)
	{
		// Only text/xml is offered, through `getVariants`, so this assertion should hold.
		assert variant.getMediaType().equals(MediaType.TEXT_XML);
		
		StringBuilder retval = new StringBuilder();
		
		retval.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		
		retval.append("<printers>\n");
		
		List<Printer> list = AutoServ.getPrinters();
		// Each printer triggers its own settings refresh, so the time to answer grows with the
		// number of printers.
		for (Iterator<Printer> i = list.iterator(); i.hasNext();)
		{
			Printer p = i.next();
			
			// Force an update, so we have accurate information, before
			// writing this info to XML.
			try
			{
				p.getUpdatedSettings();
			}
			catch (IOException e)
			{
				ErrorLog.getInstance().logError(e.getLocalizedMessage());
			}
			
			// The printer link is this request's original URI plus the encoded name, so it follows
			// whatever host and path the client used. It is XML-escaped again because it goes
			// inside an attribute.
			String uri = getRequest().getOriginalRef() + "/" + EncodingUtils.encode(p.name);
			
			retval.append("\t<printer name=\"").append(StringEscapeUtils.escapeXml11(p.name)).append("\"");
			retval.append(" uri=\"").append(StringEscapeUtils.escapeXml11(uri)).append("\"");
			retval.append(">\n");
			
			retval.append("\t\t<InkUseUnit>").append(p.getInkUseUnit()).append("</InkUseUnit>\n");
			
			retval.append("\t</printer>\n"); 
		}

		retval.append("</printers>\n");
		
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		StringRepresentation rep = new StringRepresentation(retval.toString(), MediaType.TEXT_XML);
		// An expiry of now keeps clients from reusing an old printer list.
		rep.setExpirationDate(new Date());
		
		return rep;
	}
	
	@Override
	public List<Variant> getVariants() {
		List<Variant> retval = new LinkedList<Variant>();
		retval.add(new Variant(MediaType.TEXT_XML));
		return retval;
	}
}
