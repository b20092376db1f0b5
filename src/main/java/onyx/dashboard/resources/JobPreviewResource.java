package onyx.dashboard.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.JobUtils;
import onyx.dashboard.utils.PreviewTimestampCache;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;

import org.restlet.Response;
import org.restlet.data.CacheDirective;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class JobPreviewResource extends ServerResource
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
		return getPreview();
	}

	protected Representation get(Variant v)
	{
		return getPreview();
	}

	private Representation getPreview()
	{
		// Getting the id and if we have it 
		String printerID = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
		String jobid = EncodingUtils.decode((String) getRequest().getAttributes().get("jobid"));		
		String pageNumStr = 
			EncodingUtils.decode((String) getRequest().getAttributes().get("pagenum"));

		// The following methods fish down in the original query string to find
		// the parameters specified in the URI of the request. They are returned 
		// NULL when not found.
		String strUpdate = HTTPUtils.getParameter(getRequest(),"update");
		Printer p;

		// Get printer
		if( (p = AutoServ.getPrinter(printerID)) == null )
		{
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
			return new StringRepresentation("Printer "+printerID+" was not found.", MediaType.TEXT_PLAIN);
		}
		
		// Cater for switch from name to guid. 'jobid' here could also be guid.
		try {
			UUID.fromString(jobid);
			
			// there's no exception so we have a guid
			String guid = jobid;
			jobid = JobUtils.GuidToJobName(guid, p);
			
			if ( jobid == null ) {
				setStatus(Status.CLIENT_ERROR_NOT_FOUND);
				HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
				return new StringRepresentation("Job "+guid+" was not found.", MediaType.TEXT_PLAIN);
			}

		} catch (IllegalArgumentException e) {
			// jobid is a name, nothing to do

		}
		
		// Loop through the printer jobs to see if we can find a match
		boolean foundit=false;
		ArrayList<Job> printerJobs = p.getJobs();
		for(Job job: printerJobs)
		{
			if (job.name.compareTo(jobid) == 0)
			{
				foundit=true;
			}
		}

		// No job with this ID
		if(!foundit)
		{
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
			return new StringRepresentation("Job "+ jobid +" was not found.", MediaType.TEXT_PLAIN);
		}
		
		// Getting required page
		int pageNum = 1;
		try {
			if (pageNumStr != null && !pageNumStr.isEmpty()) {
				pageNum = Integer.parseInt(pageNumStr);
			}
		} catch(NumberFormatException e) {
			System.out.println("Unable to parse pagenum: " + e.getMessage());
		}

		
		// Set up required variables
		boolean isUpdate=false;
		// For the update parameter, "none" or an unparseable value gives -1, meaning "send the
		// current timestamp"; a positive value returns that timestamp only if the file is newer,
		// otherwise "no".
		long timeStamp=-1;
		if (strUpdate!=null)
		{
			isUpdate=true;
			if (!strUpdate.equalsIgnoreCase("none"))
			{
				try
				{
					timeStamp=Long.parseLong(strUpdate);
				}
				catch (NumberFormatException e) {timeStamp=-1;}
			}
		}
		// Set up responses
		Response r = getResponse();
		r.getCacheDirectives().add(CacheDirective.noCache());
		HTTPUtils.addCORSResponseHeaders(getRequest(),r);

		if (isUpdate)
		{
			String kind = getPreviewString(printerID, jobid, isUpdate, timeStamp, pageNum);

			StringBuilder output = new StringBuilder();
			
			// Start building stringbuilder for xml outputstream
			output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			output.append("<previewupdate>");
			for (String uri : getURIs(printerID, jobid))
			{
				output.append(uri);
			}
			output.append("<mod>"+kind+"</mod>");
			output.append("</previewupdate>\n");

			// Now output the stringbuilder as an xml stream
			HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
			Representation pInfo = new StringRepresentation(output.toString(), MediaType.TEXT_XML);
			pInfo.setExpirationDate(new Date());	// DO NOT CACHE 

			return pInfo;
		}
		else
		{
			//set up a File Representation and return the found file
			File file = new File(getPreviewString(printerID, jobid, false, -1, pageNum));

			FileRepresentation fr;
			if (file.exists()) {
				fr = new FileRepresentation(file, MediaType.IMAGE_JPEG);
			} else {
				fr = null;
				setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			}

			return fr;
		}
	}

	public List<Variant> getVariants()
	{
		List<Variant> result = new LinkedList<Variant>();
		result.add(new Variant(MediaType.IMAGE_JPEG));

		return result;
	}

	private String getPreviewString(String printerID, String jobid, boolean isUpdate, long timeStamp, int pageNum)
	{
		if (isUpdate)
		{
			//check to see that the file is there and updated
			String path = getPreviewPath(printerID, jobid, pageNum);
			if (path!=null)
			{
				File f = new File(path);

				if(f.exists())
				{
					if (isUpdate && timeStamp==-1 || timeStamp>0 && timeStamp<f.lastModified())
					{
						return String.valueOf(f.lastModified());
					}
					else
					{
						return "no";
					}	//the target file has not been modified since ask date
				}
				else
				{
					// "yes" tells the client the preview is not there yet and it should keep
					// polling.
					return "yes";
				}
			}
			else
			{
				return "yes";
			}
		}
		else
		{
			//check that we have a preview for this job
			String target = "Preview Not Available";		//give standard response for not being availible

			// Look for the preview in the Preview folder
			String path = getPreviewPath(printerID, jobid, pageNum);
			if (path!=null)
			{
				File f = new File(path);

				if(f.exists())
				{
					PreviewTimestampCache.getInstance().setPreviewTimestamp(f.getName(), f.lastModified());
					return path;
				}
			}

			// Preview is not in Preview folder.  Look for it in a working folder.
			String workpath = getPreviewWorkPath(printerID, jobid, pageNum);
			if(workpath != null)
			{
				if (new File(workpath).exists())
				{
					return moveThumb(workpath, printerID, jobid, pageNum);
				}
				else
				{
					// Work folder file does not exist.  Request a preview be created.
					Printer printer = AutoServ.getPrinter(printerID);
					if (printer != null)
					{
						RQXUtils.CreatePreviewRequest(printer, jobid);

						waitForRequestToBeProcessed(workpath);
					}
				}
			}

			// Check again for the file.  If it exists, move it.
			if (workpath != null && new File(workpath).exists())
			{
				return moveThumb(workpath, printerID, jobid, pageNum);
			}

			return target;
		}
	}

	public List<String> getURIs(String printerID, String jobid)
	{
		// get a list of paths to preview files in Preview folder
		List<String> paths = getPreviewPaths(printerID, jobid);

		List<String> result = new ArrayList<String>();

		// truncate the url
		String url = getReference().getBaseRef().toString();

		// The page URIs are built by cutting the base URL just after the first "preview", so the
		// base must contain that word.
		int patternLength = "preview".length();
		int ref = url.indexOf("preview");
		int endingIndex = ref + patternLength;
		String truncated = url.substring(0, endingIndex);

		// build urls
		String uri;
		for (int i=1; i <= paths.size(); i++)
		{
			uri = "<uri>"+ truncated + "/" + String.valueOf(i) + "</uri>";
			result.add(uri);
		}

		return result;
	}

	// get a list of the path names for all the preview files in the Preview folder
	public List<String> getPreviewPaths(String printerID, String jobid)
	{
		List<String> result = new ArrayList<String>();

		// Pages are counted until the first missing page, so a gap ends the list.
		for (int i=1; hasPreview(printerID, jobid, i)==true; i++)
		{
			result.add(getPreviewPath(printerID, jobid, i));
		}

		return result;
	}

	public boolean hasPreview(String printerID, String jobid, int pageNum)
	{
		String resultPath = getPreviewPath(printerID, jobid, pageNum);
		if (new File(resultPath).exists())
			return true;
		else {
			File workFolderFile = new File(getPreviewWorkPath(printerID, jobid, pageNum));
			return workFolderFile.exists();
		}
	}

	public String getPreviewPath(String printerID, String jobid, int pageNum)
	{
		// The path is relative to the process working directory.
		return new String("../Preview/" + getPreviewName(printerID, jobid, pageNum));
	}

	/**
	 * Returns page specifier and suffix.
	 * @param pageNum
	 * @return String
	 */
	public String getPageSpecifier(int pageNum) {
		// Page 1 has no suffix; other pages get a three-digit one, e.g. page 7 gives
		// "_job.007.jpg" after the name.
		if (pageNum == 1) return "";

		return String.format(".%03d", pageNum);
	}
	
	public String getPreviewName(String printerID, String jobid, int pageNum)
	{
		return new String(EncodingUtils.decode(printerID) + "_" + 
			EncodingUtils.decode(jobid) + getPageSpecifier(pageNum) + ".jpg");
	}

	/**
	 * Returns the path to the preview file in the work folder.
	 * @param printerID Printer to which preview image was auto-served.
	 * @param jobid Job name of the autoserved image
	 * @param pageNum Page number of job.
	 * @return String Path to preview for <code>jobid</code> contained in printer's work folder.
	 */
	private String getPreviewWorkPath(String printerID, String jobid, int pageNum)
	{
		final String WEB_JPEG_EXTENSION = ".WebJpg";
		Printer printer = AutoServ.getPrinter(printerID);

		// The printer is assumed to exist, since callers have already looked it up.
		return new String(printer.workFolder + EncodingUtils.decode(jobid) + getPageSpecifier(pageNum) + WEB_JPEG_EXTENSION);
	}

	public String moveThumb(String workpath, 
		String printerID, String jobid, int pageNum)
	{
		File f = new File(workpath);

		if(f.exists())
		{
			File f2 = new File("../Preview");
			// Anything non-directory at ../Preview is removed so the folder can be created.
			if (!f2.isDirectory())
			{
				f2.delete();
			}
			if (!f2.exists())
				f2.mkdir();

			String targetpath = getPreviewPath(printerID, jobid, pageNum);
			File target = new File(targetpath);
			// An existing preview is kept and the work file is left where it is; the timestamp is
			// still refreshed from the target.
			if (!target.exists() && !f.renameTo(target))
			{
				try {
					Files.move(f.toPath(), target.toPath());
				} catch (IOException e) {
					System.out.println("Unable to move preview: " + e.getMessage());
					return workpath;
				}
			}

			PreviewTimestampCache.getInstance().setPreviewTimestamp(target.getName(), target.lastModified());
			return targetpath;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Waits up to five seconds, in one-second steps, for the preview to appear. Being
	 * synchronized, it makes concurrent preview requests on this resource queue behind each other.
	 */
	private synchronized void waitForRequestToBeProcessed(String workpath)
	{
		if (workpath != null)
		{
			final int MAX_WAIT = 5000;		// ms
			final int TIME_INC = 1000;		// ms
			int waitTime = 0;
			File file = new File(workpath);

			while (! file.exists() && waitTime < MAX_WAIT) {
				try {
					Thread.sleep(TIME_INC);
					waitTime += TIME_INC;
				}
				catch (InterruptedException e) { 
					System.out.println("InterruptedException" + e.getMessage()); 
				}
			}
		}
	}
}
