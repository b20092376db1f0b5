/*
 * Reports last-modified stamps for four dashboard sections in one XML reply. Each section appears
 * only when its query flag reads "true". The job and device stamps are the largest values reported
 * across all printers from AutoServ. The job-log stamp comes from JobLog and the media stamp from
 * DashBoardServiceApp. OPTIONS requests get only CORS headers and an empty body.
 */
package onyx.dashboard.resources;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.JobLog;
import onyx.dashboard.utils.Printer;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Provides a resource based REST interface to dashboard.
 *
 */
public class LastModifiedResource extends ServerResource
{
	/**
	 * Answers a CORS preflight with the CORS headers and an empty body.
	 */
	@Override
	protected Representation options()
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	/**
	 * The same preflight reply, for calls made with a variant.
	 */
	@Override
	protected Representation options(Variant variant)
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
    /**
     * get()
     * Returns the last-modified timestamps for the sections requested
     * in the query parameters.
     */
	protected Representation get(Variant variant)
	{
		assert variant.getMediaType().equals(MediaType.TEXT_XML);
		
		// Sections are only included when their query parameter is "true"
		boolean showJobs = false;
		// Boolean.valueOf returns true only for "true" ignoring case. Any other value, or a
		// missing parameter, leaves the section off.
		boolean showDevices = false;
		boolean showLog = false;
		boolean showMedia = false;
		
		String get_jobs = HTTPUtils.getParameter(getRequest(), "showjobs");
		if (get_jobs != null)
			showJobs = Boolean.valueOf(get_jobs);
		
		String get_devices = HTTPUtils.getParameter(getRequest(), "showdevices");
		if (get_devices != null)
			showDevices = Boolean.valueOf(get_devices);		
		
		String get_log = HTTPUtils.getParameter(getRequest(), "showlog");
		if (get_log != null)
			showLog = Boolean.valueOf(get_log);	
		
		String get_media = HTTPUtils.getParameter(getRequest(), "showmedia");
		if (get_media != null)
			   showMedia = Boolean.valueOf(get_media);	
		
		// Sections are written in a fixed order: jobs, devices, joblog, media. With no flags set,
		// the reply is an empty lastmodified element.
		StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
 		sb.append("<lastmodified>");
		
		if (showJobs)
		{
			sb.append("\t<jobs>");
			sb.append(getLastModifiedJobs());
			sb.append("</jobs>\n");
		}
		
		if (showDevices)
		{
			sb.append("\t<devices>");
			sb.append(getLastModifiedDevices());
			sb.append("</devices>\n");
		}
		
		if (showLog)
		{
			sb.append("\t<joblog>");
			sb.append(getLastModifiedLog());
			sb.append("</joblog>\n");
		}

		if (showMedia)
		{
			sb.append("\t<media>");
			sb.append(getLastModifiedMedia());
			sb.append("</media>\n");
		}
		 
		sb.append("</lastmodified>\n");
				
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		Representation rep = new StringRepresentation(sb.toString(), MediaType.TEXT_XML); 

       // This makes sure the device doesn't cache the page.
       rep.setExpirationDate(new Date());
		
		return rep;
	}	

	private long getLastModifiedJobs()
	{
		// Starting at -1 makes the result -1 when there are no printers. Otherwise it is the
		// largest stamp; printers reporting 100 and 250 give 250.
		long oid = -1;
		
		for (Printer p : AutoServ.getPrinters())
		{
			long j = p.getLastModifiedJobs();
			if (j > oid)
				oid = j;
		}
		
		return oid;
	}
	
	private long getLastModifiedMedia()
	{
		return DashBoardServiceApp.getlastModifiedMedia();
	}
	
	
	private long getLastModifiedDevices()
	{
		// Takes the largest device stamp in the same way as the job stamps, and gives -1 with no
		// printers.
		long oid = -1;
		
		for (Printer p : AutoServ.getPrinters())
		{
			long j = p.getLastModifiedDevices();
			if (j > oid)
				oid = j;
		}
		
		return oid;
	}

	private long getLastModifiedLog()
	{
		return JobLog.getLastModified();
	}		
	
    /**
     * Only TEXT_XML is offered, so get always receives the XML variant.
     */
    public List<Variant> getVariants()
    {
        List<Variant> variants = new LinkedList<Variant>();
        
        // XML is the only supported variant
        variants.add(new Variant(MediaType.TEXT_XML));
              
        return variants;
    }

}
