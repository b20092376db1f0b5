package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.JobLog;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/*
 * This server handler is used to GET the job log as XML.
 */
public class JobLogResource extends ServerResource
{
	@Override
	protected Representation options() 
	{
		//	Little openness to all things - Cross Domain Access (CORS)
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	@Override
	protected Representation options(Variant v) 
	{
		//	Little openness to all things - Cross Domain Access (CORS)
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	@Override
	protected Representation get() 
	{
		return getLog();
	}
	
	protected Representation get(Variant v) 
	{
		return getLog();
	}
	
	private Representation getLog()
	{
		StringBuilder output = new StringBuilder();
		
		// Handling of expired and invalid licences
		String jobLog;
		// Without the licence, the reply is still well-formed XML carrying a message rather than
		// an error status.
		if (! DashBoardServiceApp.getIsOnyxConnect()) {
			output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			jobLog = "<joblog>License required for this service</joblog>";
		} else {
			jobLog = JobLog.getJobLog();
			// An empty log is treated as a read failure and reported as 500 with an XML message; a
			// non-empty log is passed through as is, so the log itself must supply any XML header.
			if (jobLog.length() == 0) {
				output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				setStatus(Status.SERVER_ERROR_INTERNAL);
				jobLog = "<joblog>Cannot read log file</joblog>";
			}
		}

		// Now we can generate the XML as a String
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		output.append(jobLog);
		Representation jobLogXML = new StringRepresentation(output.toString(), MediaType.TEXT_XML);
		jobLogXML.setExpirationDate(new Date());	// DO NOT CACHE 
		return jobLogXML;
	}

	public List<Variant> getVariants()
	{
		List<Variant> result = new LinkedList<Variant>();
		result.add(new Variant(MediaType.TEXT_XML));
		
		return result;
	}
	
	
}
