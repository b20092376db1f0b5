/*
 * Lists the devices of the printer named in the route as XML. With showData=true, each device
 * writes its own full element into a DOM document rooted at devices. Otherwise a short string
 * listing gives each device's display name and a link built from the request URI plus the encoded
 * name. Both forms put the printer's last-modified value on the root element. An unknown printer
 * yields an empty body.
 */
package onyx.dashboard.resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.Device;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.framework.utils.XMLUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeviceListResource extends ServerResource {
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}
	protected Representation get(Variant variant) {		
		assert(variant.getMediaType().equals(MediaType.TEXT_XML));		
		
		// The printer id is used exactly as received from the route, without passing through
		// EncodingUtils.decode.
		String printerid = (String) this.getRequest().getAttributes().get("printerid");
		String showDataS = HTTPUtils.getParameter(getRequest(),"showData");				
													
		// find the printer
		Printer printer = AutoServ.getPrinter(printerid);
		
		// default to not showing the data
		boolean showData= false;
		
		if(showDataS!=null)
		{
			// Any value other than true in any case, for example "1", keeps the short listing.
			showData=showDataS.equalsIgnoreCase("true");
		}
				
		StringBuilder sb = new StringBuilder();
		// When the printer is unknown, sb stays empty, so the reply is an empty body with the
		// default status.
		if(printer!=null)
		{			
			if(showData)
			{
				// The base reference is handed to each device so that writeDeviceXML can build its
				// own URIs.
				String baseUri = getReference().getBaseRef().toString();
				Document doc = XMLUtil.createXMLDocument();									
				Element devicesE = doc.createElement("devices");						
				final ArrayList<Device> devices = printer.getDevices();		
				devicesE.setAttribute("lastmodified", String.valueOf(printer.getLastModifiedDevices()));
				for(Device d : devices)
				{								
					d.writeDeviceXML(doc,devicesE,baseUri);														
				}			
				doc.appendChild(devicesE);
				sb.append(XMLUtil.writeXML(doc,true));
			}
			else
			{				
				sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
						
				final ArrayList<Device> devices = printer.getDevices();
				sb.append("<devices lastmodified=\"").append(printer.getLastModifiedDevices()).append("\">\n");
				for(Device d : devices)
				{
					String name = d.displayName;							
					// The name is run through EncodingUtils.encode before being joined to the
					// request URI, and the whole link is then XML-escaped so it can sit inside an
					// attribute.
					String uri  = StringEscapeUtils.escapeXml11(getRequest().getOriginalRef()+"/"+EncodingUtils.encode(name));
					// The display name is escaped on its own because it goes into the name
					// attribute without encoding.
					name = StringEscapeUtils.escapeXml11(name);
					sb.append("\t<device name=\"").append(name).append("\"");
					sb.append(" uri=\"").append(uri).append("\"");
					sb.append("/>\n");			
				}
				sb.append("</devices>\n");
			}			
		}
		
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());		
		StringRepresentation rep = new StringRepresentation(sb.toString(),MediaType.TEXT_XML);
		rep.setExpirationDate(new Date());
		return rep; 
	}
	@Override
	public List<Variant> getVariants() {
		List<Variant> vars = new LinkedList<Variant>();
		vars.add(new Variant(MediaType.TEXT_XML));		
		return vars;
	}		
}
