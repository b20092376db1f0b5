/*
 * Reads and updates one device of a printer. GET decodes the printer and device ids from the
 * route, finds the device and returns its string form labelled as XML. POST reads a deviceparams
 * form field holding device XML and compares its pagesize and media with the device's current
 * values. For each value that differs, it queues a change request through RQXUtils. Unless
 * read-only mode returns null first, POST always replies with a Success status element.
 */
package onyx.dashboard.resources;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.Device;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Parameter;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DeviceResource extends ServerResource {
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
		
		String encodedPrinterId = (String) getRequest().getAttributes().get("printerid");
		String encodedDeviceId = (String) getRequest().getAttributes().get("deviceid");
		
		String printerId = EncodingUtils.decode(encodedPrinterId);
		String deviceId = EncodingUtils.decode(encodedDeviceId);
		
		final Printer printer = AutoServ.getPrinter(printerId);
		Device device = printer.getDevice(deviceId);				
				
		StringBuilder sb = new StringBuilder();		
		// The body is whatever Device.toString produces; no XML is assembled here.
		sb.append(device.toString());
		
		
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
	
	protected Representation post(Representation rep, Variant v) {
		
		if(DashBoardServiceApp.gReadOnly)
		{
			// In read-only mode no form is parsed and no request is created.
			return null;
		}
				
		String encodedPrinterId = (String) getRequest().getAttributes().get("printerid");
		String encodedDeviceId = (String) getRequest().getAttributes().get("deviceid");
		
		String printerId = EncodingUtils.decode(encodedPrinterId);
		String deviceId = EncodingUtils.decode(encodedDeviceId);
		
		
		// parse form data
		Form f = new Form(rep);		
		Iterator<Parameter> ip = f.iterator();
		String xmlDeviceParams = null;
		// If deviceparams appears more than once, the last value wins; if it is absent, the value
		// stays null.
		while(ip.hasNext())
		{
			Parameter p = ip.next();
			if(p.getName().equals("deviceparams"))
			{
				xmlDeviceParams=p.getValue();
			}
		}
		
		// This lookup uses the ids as received, while the change requests below use the decoded
		// ids.
		final Printer printer = AutoServ.getPrinter(encodedPrinterId);
		Device d = printer.getDevice(encodedDeviceId);	    
		
		this.getAllowedMethods().add(Method.POST);
		
		Document doc = null;
		try {
			// A parse failure is logged and leaves doc null. In that case no request is made, yet
			// the reply still reports success.
			doc = XMLUtil.loadXML(xmlDeviceParams);
		} catch (XMLParsingException e1) {
			ErrorLog.getInstance().logError(e1.getLocalizedMessage());
		}
		if(doc!=null)
		{
			NodeList devices = XMLUtil.getNodes(doc, "device");
				    	
			// Only the first device element is read; any further ones are ignored.
			String newPagesize = XMLUtil.getNodeContent(devices.item(0),"pagesize");
			String newMedia = XMLUtil.getNodeContent(devices.item(0),"media");
			
			// find printer to send request to
			Printer mediaPrinter;
			Printer pageSizePrinter;
			
			// A change is requested only when the field is present and differs from the current
			// value. For example, media "Glossy" against a current "Matte" queues one request,
			// while the same value queues nothing.
			if(newMedia!=null && newMedia.compareTo(d.media)!=0)			
			{
				// The printer is looked up again by its decoded id; if that lookup returns null,
				// the request is skipped.
				mediaPrinter = AutoServ.getPrinter(printerId);
				if(mediaPrinter!=null)
				{
					RQXUtils.CreateMediaRequest(mediaPrinter,deviceId,newMedia);
				}				
			}
						
			if(newPagesize!=null && newPagesize.compareTo(d.pagesize)!=0)
			{
				pageSizePrinter = AutoServ.getPrinter(printerId);
				if(pageSizePrinter!=null)
				{
					RQXUtils.CreatePagesizeRequest(pageSizePrinter,deviceId,newPagesize);				
				}	
			}
			
		}
		
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		// This reply is sent whatever happened above, labelled text/plain even though it holds an
		// element.
		StringRepresentation resp = new StringRepresentation("<status>Success</status>",MediaType.TEXT_PLAIN);;
		resp.setExpirationDate(new Date());
		return resp;		
	}
	
	
}
