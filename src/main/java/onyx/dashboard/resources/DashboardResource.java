/*
 * Answers dashboard status queries and service-control commands as XML wrapped in a dashboard
 * element. When none of the recognised query parameters is present, GET reports the language, host
 * name, units, connect flag, install version and read-only flag. Otherwise the first present
 * parameter, in a fixed priority order, runs one command whose text becomes the body. A command
 * sets 202 Accepted on success, or 500 with "unknown command" appended on failure.
 */
package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.AliveChecker;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.RipQueueUtils;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class DashboardResource extends ServerResource
{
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
		
		boolean ok = false;
				
		// look for extra parameters in the URI
		String service = HTTPUtils.getParameter(getRequest(),"service");
		String alive = HTTPUtils.getParameter(getRequest(),"alive");
		String lang = HTTPUtils.getParameter(getRequest(),"lang");
		String port = HTTPUtils.getParameter(getRequest(),"port");
		String units = HTTPUtils.getParameter(getRequest(),"units");
		String isconnect = HTTPUtils.getParameter(getRequest(),"connect");
		String installversion = HTTPUtils.getParameter(getRequest(),"installversion");
		String queuestatus = HTTPUtils.getParameter(getRequest(),"queuestatus");
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		
		sb.append("<dashboard>");
		
		// The full summary is built only when all eight parameters are absent. This branch never
		// calls setStatus, so the default status stays.
		if(service==null && alive==null && lang==null && port==null && units==null && isconnect==null && installversion==null && queuestatus==null)
		{
			sb.append("\t<language>").append(DashBoardServiceApp.getLanguage()).append("</language>\n");
			sb.append("\t<hostname>").append(DashBoardServiceApp.getHostName()).append("</hostname>\n");
			sb.append("\t<units>").append(AutoServ.getDisplayMode()).append("</units>\n");
			sb.append("\t<connect>").append(DashBoardServiceApp.getIsOnyxConnect()).append("</connect>\n");
			sb.append("\t<version>").append(RipQueueUtils.getNativeInstallVersion()).append("</version>\n");
			// The read-only flag is a static field shared with the other resources, which consult
			// it to refuse changes.
			sb.append("\t<readonly>").append(DashBoardServiceApp.gReadOnly?"1":"0").append("</readonly>\n");
		}		
		else
		{			
			// Only the first present parameter in this order runs. For example, "?alive=1&lang=1"
			// answers only "alive".
			if(service!=null)
			{
				// A service value other than start or stop, in any case, leaves ok false and falls
				// through to the 500 "unknown command" reply.
				if(service.equalsIgnoreCase("start"))
				{
					ok = DashBoardServiceApp.startService();
					if(ok)
					{
						sb.append("started");
					}
				}
				else if(service.equalsIgnoreCase("stop"))
				{
					ok = DashBoardServiceApp.stopService();
					if(ok)
					{
						sb.append("stopped");
					}
				}																			
			}
			else if(alive!=null)
			{
				ok = true;
				sb.append("alive");
			}
			else if(lang!=null)
			{		
				ok = true;
				sb.append(DashBoardServiceApp.getLanguage());
			}			
			else if(port!=null)
			{
				// A non-numeric port such as "abc" makes parseInt throw NumberFormatException. It
				// is caught and reported as an unknown command with status 500.
				try {
					ok = DashBoardServiceApp.setPort(Integer.parseInt(port));
					if(ok)
					{
						sb.append("port changed");
					}
				} catch (NumberFormatException e) {					
					e.printStackTrace();
					ok=false;
				}				
			}
			else if(units!=null)
			{
				ok = true;
				sb.append(AutoServ.getDisplayMode());
			}
			else if(isconnect!=null)
			{
				ok = true;
				sb.append(DashBoardServiceApp.getIsOnyxConnect());
			}
			else if(installversion!=null)
			{
				ok = true;
				sb.append(RipQueueUtils.getNativeInstallVersion());
			}
			else if(queuestatus!=null)
			{
				ok = true;
				sb.append(AliveChecker.getInstance().getIsQueueAlive());
			}
			
			// On failure nothing has been appended inside the element yet, so the body ends as
			// <dashboard>unknown command</dashboard> after the XML declaration.
			if(ok==true)
			{		
				setStatus(Status.SUCCESS_ACCEPTED);					
			}			
			else
			{
				setStatus(Status.SERVER_ERROR_INTERNAL);
				sb.append("unknown command");
			}				
		}
		
		sb.append("</dashboard>");		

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
