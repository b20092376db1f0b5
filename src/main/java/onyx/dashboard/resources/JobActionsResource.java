/*
 * Applies one action to a job in a printer's queue: move, delete, state, hold or overprints,
 * chosen from query parameters in that priority order. The printer and job ids come decoded from
 * the route. A job id that parses as a UUID is first mapped to a job name, and the name must match
 * a job currently listed for the printer. Missing printers or jobs get a 404 text reply. Otherwise
 * the RQXUtils result decides between 202 Success and 500 Error in an XML result element.
 */
package onyx.dashboard.resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.JobUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class JobActionsResource extends ServerResource {
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}	
	protected Representation get(Variant variant) {
		// In read-only mode the method returns null before reading the route or touching the
		// queue.
		if(DashBoardServiceApp.gReadOnly)
		{
			return null;
		}
				
		assert(variant.getMediaType().equals(MediaType.TEXT_XML));
		
		boolean ok=false;
		
		String encodedPrinterId = (String) getRequest().getAttributes().get("printerid");
		String encodedJobId = (String) getRequest().getAttributes().get("jobid");
		
		String printerId = EncodingUtils.decode(encodedPrinterId);
		String jobId = EncodingUtils.decode(encodedJobId);
		
		// look for extra parameters in the URI
		String move = HTTPUtils.getParameter(getRequest(),"move");
		String delete = HTTPUtils.getParameter(getRequest(),"delete");
		String state = HTTPUtils.getParameter(getRequest(),"state");
		String hold = HTTPUtils.getParameter(getRequest(),"hold");
		String overprints = HTTPUtils.getParameter(getRequest(),"overprints");
		
		// An unknown printer stops here with 404 before any job check, and the reply still gets
		// the response headers.
		Printer printer = AutoServ.getPrinter(printerId);
		if(printer==null)
		{
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);	
			HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());		
			return new StringRepresentation("Printer "+printerId+" was not found.",MediaType.TEXT_PLAIN);			
		}
		
		// Check that jobid is actually a jobid and not a jobname, if jobname continue
		try {
			// fromString throws IllegalArgumentException for text that is not a UUID, so a plain
			// name such as "poster1" skips the mapping and is used as it is.
			UUID.fromString(jobId);
			// This is a valid GUID, so we need the job name
			String jobName = JobUtils.GuidToJobName(jobId, printer);
			// A well-formed UUID that maps to no job is reported as not found, rather than being
			// tried as a name.
			if(jobName == null)
			{
				setStatus(Status.CLIENT_ERROR_NOT_FOUND);	
				HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());		
				return new StringRepresentation("Job "+jobId+" was not found.",MediaType.TEXT_PLAIN);							
			}
			jobId = jobName;
		} catch (java.lang.IllegalArgumentException e) {
			// this is not a valid GUID, so continue
		}
		
		boolean jobFound = false;
		// The loop keeps scanning after a match. Only whether some job name equals jobId exactly,
		// case-sensitively, affects the result.
		ArrayList<Job> jobs = printer.getJobs();
		for(final Job job : jobs)
		{
			if(job.name.compareTo(jobId)==0)
			{
				jobFound=true;
			}			
		}
		
		if(!jobFound)
		{
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);	
			HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());		
			return new StringRepresentation("Job "+jobId+" was not found.",MediaType.TEXT_PLAIN);						
		}
		
		// Only the first present parameter in this order runs, so "?delete=true&hold=true" deletes
		// the job without holding it.
		if(null != move )
		{
			// A parameter existed, create request			
			ok = RQXUtils.CreateMoveRequest(printer,jobId,move);			
		}											
		else if(delete!=null)
		{
			// A delete value other than true, for example "1", leaves ok false, and the reply
			// reports an error.
			if(delete.equalsIgnoreCase("true"))
			{
				ok = RQXUtils.CreateDeleteRequest(printer,jobId);
			}
		}
		else if(state!=null)
		{
			ok = RQXUtils.CreateJobStateRequest(printer,jobId,state);
		}
		else if(hold!=null)
		{
			// Hold values other than true or false in any case, such as "yes", leave ok false and
			// produce the 500 reply.
			if(hold.equalsIgnoreCase("true") || hold.equalsIgnoreCase("false"))
			{
				ok = RQXUtils.CreateHoldRequest(printer,jobId,Boolean.parseBoolean(hold));
			}
		}
		else if(overprints!=null)
		{
			ok = RQXUtils.CreateOverprintRequest(printer, jobId, overprints);
		}
				
		StringBuilder sb = new StringBuilder();		
		sb.append("<result>");		
		// With no action parameter at all, ok stays false, so a bare request on an existing job
		// also gets 500.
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
		// The expiration is set to the creation time so the reply is already stale and clients do
		// not reuse a cached result.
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
