/*
 * Turns GET requests on a printer's device into queued requests. A startprint parameter asks for a
 * print start; otherwise an online parameter of true or false asks for an online-state change.
 * Printer and device ids come from the route and are decoded before use. The outcome is an XML
 * result element with status 202 on success and 500 otherwise.
 */
package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class DeviceActionsResource extends ServerResource {
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}
	protected Representation get(Variant variant) {
		// In read-only mode the method returns null before any parameter is read, so no request
		// reaches RQXUtils.
		if(DashBoardServiceApp.gReadOnly)
		{
			return null;
		}
		assert(variant.getMediaType().equals(MediaType.TEXT_XML));
		
		boolean ok = false;										
		
		String encodedPrinterId = (String) getRequest().getAttributes().get("printerid");
		String encodedDeviceId = (String) getRequest().getAttributes().get("deviceid");
		
		String printerId = EncodingUtils.decode(encodedPrinterId);
		String deviceId = EncodingUtils.decode(encodedDeviceId);
		
		// look for extra parameters in the URI
		String startPrint = HTTPUtils.getParameter(getRequest(),"startprint");
		String online = HTTPUtils.getParameter(getRequest(),"online");
		
		Printer printer = AutoServ.getPrinter(printerId);
		
		// startprint takes priority when both parameters are present. Only its presence matters;
		// its value is never read.
		if(null != startPrint)
		{
			// A parameter existed, create request
			ok = RQXUtils.CreateStartPrintRequest(printer,deviceId);			
		}											
		else if(online!=null)
		{
			// Any other value, such as "yes", leaves ok false and yields the error reply. The
			// online request receives both the printer object and the decoded printer id.
			if(online.equalsIgnoreCase("true") || online.equalsIgnoreCase("false"))
			{
				ok = RQXUtils.CreateOnlineRequest(printer,printerId,Boolean.parseBoolean(online));
			}
		}			
		
		StringBuilder sb = new StringBuilder();		
		sb.append("<result>");		
		// A request carrying neither parameter also leaves ok false, so it gets 500 with "Error
		// Creating Request."
		if(ok)
		{
			sb.append("Success!");
			setStatus(Status.SUCCESS_ACCEPTED);									
		}
		else
		{
			setStatus(Status.SERVER_ERROR_INTERNAL);
			sb.append("Error Creating Request.");
		}
		sb.append("</result>");		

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
