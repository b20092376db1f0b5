package onyx.dashboard.resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.Printer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This server handler is used to GET a list of all the jobs on a printer or
 * POST a new job to a printer.
 */
public class JobListResource extends ServerResource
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
	
	protected Representation get(Variant v) 
	{
		assert v.getMediaType().equals(MediaType.TEXT_XML);
		String printerID = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
		
		// The following methods fish down in the original query string to find
		// the parameters specified in the URI of the request. They are returned 
		// NULL when not found.
		String strShowData = HTTPUtils.getParameter(getRequest(),"showData");
		String strShowJobStatus = HTTPUtils.getParameter(getRequest(),"showJobStatus");
		String strShowPreviewMod = HTTPUtils.getParameter(getRequest(),"showPreviewMod");
		
		// Base URI for the job links
		String baseURILong = getReference().getBaseRef().toString();
		
		
		boolean isShowData = false;
		if ( strShowData != null )
			isShowData = strShowData.equalsIgnoreCase("true");
		
		boolean isShowJobStatus = false;
		if ( strShowJobStatus != null )
			isShowJobStatus=strShowJobStatus.equalsIgnoreCase("true");
		
		boolean isShowPreviewMod = false;
		if ( strShowPreviewMod != null ) {
			isShowPreviewMod = strShowPreviewMod.equalsIgnoreCase("true");
		}
		
		StringBuilder output = new StringBuilder();
		Printer p;
		// An unknown printer yields an empty body with the default status rather than an error.
		if( (p = AutoServ.getPrinter(printerID)) != null )
		{
			ArrayList<Job> printerJobs = p.getJobs();
			
			output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			// lastmodified lets clients poll for changes; the timezone is the server's current
			// offset in RFC 822 form, e.g. "+0100".
			output.append("<jobs lastmodified=\""+p.getLastModifiedJobs()+"\" timezone=\""+ new SimpleDateFormat("Z").format(new Date() )+"\">\n");
			for(Job job: printerJobs)
			{
				if(isShowData)
				{
					// Write out the job data
					output.append(job.writeShortJobXML(baseURILong, isShowJobStatus, isShowPreviewMod));
				}
				else
				{
					// Otherwise we write out just the name and links
					output.append("\t<job name=\""+StringEscapeUtils.escapeXml11(job.name)+'\"');
					// Both links use the encoded name or guid, since either may hold characters
					// that are not valid in a URI path.
					output.append(" uri=\""+baseURILong+"/"+EncodingUtils.encode(job.name)+'\"');
					output.append(" guiduri=\"" + baseURILong + "/" + EncodingUtils.encode(job.guid) + '\"');
					output.append("/>\n");
				}
			}
			output.append("</jobs>\n");
		}
		
		// Now we can generate the XML as a String
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		Representation jobsXML = new StringRepresentation(output.toString(), MediaType.TEXT_XML);
		jobsXML.setExpirationDate(new Date());	// DO NOT CACHE 
		return jobsXML;
	}
	
	public List<Variant> getVariants()
	{
		List<Variant> result = new LinkedList<Variant>();
		result.add(new Variant(MediaType.TEXT_XML));

		return result;
	}
	
	/*
	**	Returns a bad request error
	**/
	protected Representation failedConnectPermissionTest()
	{		
		setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("Wrong URL or bad data in request",MediaType.TEXT_PLAIN);
	}
	/*
	// Accepts a multipart job submission and writes the image and job file
	*/
	protected Representation post(Representation entity, Variant variant)
	{
		// Do not allow POST operations in read-only mode
		if ( DashBoardServiceApp.gReadOnly ) return null;
	
		// Get the printerid which is in the URL
		String printerID = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
		
		// Now let's see if we have a quickset
		String quickset = HTTPUtils.getParameter(getRequest(),"quickset");
		// The default quickset name, in any letter case, means "no quickset", so the job goes
		// straight into the printer's input folder.
		if ( quickset != null && quickset.equalsIgnoreCase("__Default_Quickset__") ) {
			// Forget it, change mind
			quickset = null;
		}
		
		// Look up the printer
		Printer printer = AutoServ.getPrinter(printerID);
		
		// The quickset must name a folder within the printer's input folder
		if ( quickset != null && printer != null ) {
			try {
				getQuicksetFolder(printer, quickset);
			} catch (IllegalArgumentException e) {
				return failedConnectPermissionTest();
			}
		}
		
		// First verify that we have a real form post.
		if (!MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) {
			// Not a multipart form post.
			setStatus(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE);
			HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
			return new StringRepresentation("Bad Media Type",MediaType.TEXT_PLAIN);
		} else { 
			// here we parse the form and write our JOB file
			try {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				// A negative threshold means no upload is ever held below it, so every part is
				// written to a temporary disk file rather than kept in memory.
				factory.setSizeThreshold(Integer.MIN_VALUE);
				RestletFileUpload restFileUpload = new RestletFileUpload(factory);
				List<FileItem> files = restFileUpload.parseRequest(getRequest());
				
				// Here we get the bits that we need to make the complete request
				String jobImageFileName=null, jobParams=null, add1=null, add2=null, add3=null;
				InputStream jobImageFile = null;
				
				// Needed to detect that extra parameters been specified
				boolean isDeprecatedParaSpecified = false;

				for (FileItem fit: files) {
					if (fit.getFieldName().equals("jobfilename")) {
						// We need to obtain the filename to store the image under
						String clientFileName = "";
						if (fit.getSize() > 0) {
							BufferedReader br = new BufferedReader(new InputStreamReader(fit.getInputStream(), "UTF-8"));
							clientFileName = br.readLine();
						}
						
						// An empty part, or one whose first line is blank, leaves jobImageFileName
						// null, and the request is then rejected as missing an element.
						if (!clientFileName.isEmpty()) {
							// Some clients return the entire local file path, so we'll grab
							// just the file name.
							Pattern extractFileName = Pattern.compile(".*?([^\\\\/]+)$");
							Matcher clientMatcher = extractFileName.matcher(clientFileName);
							jobImageFileName = clientMatcher.find() ? clientMatcher.group(1) : clientFileName;
						}
					} else if (fit.getFieldName().equals("jobfile"))  {
						// This is the job image
						jobImageFile = fit.getInputStream();
						
					} else if (fit.getFieldName().equals("jobparams"))  {
						// The job parameters as XML
						jobParams=IOUtils.toString(fit.getInputStream(),"UTF-8");

					} else if (fit.getFieldName().equals("additional_1"))  {
						// Timestamp
						add1=IOUtils.toString(fit.getInputStream(),"UTF-8");
						isDeprecatedParaSpecified = true;
					} else if (fit.getFieldName().equals("additional_2"))  {
						// Encrypted timestamp
						add2=IOUtils.toString(fit.getInputStream(),"UTF-8");
						isDeprecatedParaSpecified = true;
					} else if (fit.getFieldName().equals("additional_3"))  {
						// Extra job data
						add3=IOUtils.toString(fit.getInputStream(),"UTF-8");
						isDeprecatedParaSpecified = true;
					}
				}
				
				// We do not support the additional parameters any more
				if ( isDeprecatedParaSpecified ) return failedConnectPermissionTest();

				// Build Job object from the job parameters
				Job job = null;
				if (jobParams != null) {
					Document xDoc = XMLUtil.loadXML(jobParams);
					NodeList jobs = XMLUtil.getNodes(xDoc, "job");
					if (jobs != null && jobs.getLength() > 0) {
						Node jobxml = jobs.item(0);

						// Job object in memory
						if (printer == null) return failedConnectPermissionTest();
						job = Job.fromNode(printer.name, jobxml);
						
						// The marks code depends on both the value and whether it was set. Both on
						// gives 1. Both explicitly off gives 0. Registration alone gives 3, crop
						// alone gives 2. Anything else, such as one mark off and the other unset,
						// leaves the marks untouched.
						if (job.regMarks && job.cropMarks) {
							job.setMarks(1);   //both on
						} else if (!job.regMarks && job.regMarksSet && !job.cropMarks && job.cropMarksSet) {
							job.setMarks(0);   //both off
						} else if (job.regMarks) {
							job.setMarks(3);   //registration marks only
						} else if (job.cropMarks) {
							job.setMarks(2);   //crop marks only
						}
					}
				}
				
				if (jobImageFileName == null || jobImageFile == null || job == null) {
					// Check for insufficient information to submit the job
					setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
					HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
					return new StringRepresentation("Bad Request: Missing element",MediaType.TEXT_PLAIN);
					
				} else {
					// Store the image file
					File storedImageFile;
					// If the image cannot be stored, no job file is written and an error is
					// returned.
					if ( ( storedImageFile = writeImgToExtraFolder(jobImageFile, jobImageFileName, printer, quickset)) != null && job != null ) {

						// Create temporary file
						File tempJobFile = File.createTempFile("oem", ".job");

						// Set image file name into Job object
						job.setImagePath(storedImageFile.getName());
						
						if (add1 != null) job.setTimestamp(add1);
						if (add2 != null) job.setEncryptedTimestamp(add2);
						if (add3 != null) job.setExtra(add3);
						
						// Write what's in memory to the job file
						String oemJobText = job.createOEMJobSubmission();
						ErrorLog.getInstance().logInfo(oemJobText);
						
						FileUtils.write(tempJobFile, oemJobText, Charset.defaultCharset(), false);
	
						// Move the Job file
						String imageFileNameWithoutDotDocZippedBits = storedImageFile.getName().replace(".", "_");
						File realJobFile = new File(getQuicksetFolder(printer, quickset), imageFileNameWithoutDotDocZippedBits + ".job");
						FileUtils.moveFile(tempJobFile,realJobFile);
					} else {
						setStatus(Status.SERVER_ERROR_INTERNAL);
						HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
						return new StringRepresentation("<result>Could not store image</result>",MediaType.TEXT_PLAIN);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
				return new StringRepresentation("<result>IO exception: Check input file</result>",MediaType.TEXT_PLAIN);
			} catch (XMLParsingException e1) {
				e1.printStackTrace();
				setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
				return new StringRepresentation("<result>Parsing exception</result>",MediaType.TEXT_PLAIN);
			} catch (FileUploadException e) {
				e.printStackTrace();
				setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
				return new StringRepresentation("<result>Bad request</result>",MediaType.TEXT_PLAIN);
			}
		}
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		StringRepresentation outputRep = new StringRepresentation("<result>Success!</result>",MediaType.TEXT_XML);
		outputRep.setExpirationDate(new Date());	// DO NOT CACHE 
		return outputRep;
	}
	
    /**
     * Returns the stored file in the quickset's EXTRA folder, or null on any failure or when no
     * unique name is left.
     */
    private File writeImgToExtraFolder(InputStream jobImageFileStream, String fileName, Printer printer, String quickset) {
    	FileOutputStream fos;
    	File tmpImgFile = null;
    	try {
    		// We write to temp folder
			tmpImgFile = File.createTempFile("extra",null);
			fos = new FileOutputStream(tmpImgFile);
		
			// Copy the upload into the temp file
			IOUtils.copy(jobImageFileStream, fos);
			fos.close();
			
			// Create and Get to Extra folder
			File quicksetDir = getQuicksetFolder(printer, quickset);
			File extraDir = new File(quicksetDir, "EXTRA");
			
			extraDir.mkdirs();
			assert (extraDir.exists());
			
			// Build target file
			if ( fileName == null ) fileName = "DashboardJobFile";
			File targetFile = createUniqueFile(extraDir, fileName);
			
			if (targetFile != null) {
				// Move file
				FileUtils.moveFile(tmpImgFile, targetFile);
			}
			
			return targetFile;
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

    /**
     * Returns the quicket folder.
     * 
     * @param printer Printer to get folder for.  This must be non-null.
     * @param quickset Quickset designator value. If null, the printer's input folder
     * itself is used.
     * @return Path
     */
	private File getQuicksetFolder( Printer printer, String quickset ) {
		StringBuilder builder = new StringBuilder(printer.inputFolder);
		builder.append(File.separator);
		File baseDir = new File(builder.toString());
		
		if (quickset != null) builder.append (quickset);

		File folder = new File(builder.toString());
		// Checking the canonical path rejects quicksets such as "../other" or absolute paths that
		// would leave the input folder. The unchecked base has a trailing separator so appending
		// the quickset makes a child path.
		if (quickset != null && !isInsideFolder(baseDir, folder)) {
			throw new IllegalArgumentException("Invalid quickset: " + quickset);
		}
		return folder;
	}

	/**
	 * Returns true when candidate is base itself or lies under it once links and ".." are
	 * resolved; any I/O failure counts as outside.
	 */
	private static boolean isInsideFolder(File base, File candidate) {
		try {
			String basePath = base.getCanonicalPath();
			String path = candidate.getCanonicalPath();
			// Adding the separator stops a sibling like "/in2" from matching the base "/in".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns the requested name if free, otherwise name_1, name_2 and so on up to name_10000;
	 * returns null when all of those exist. The exists check and a later move are separate steps,
	 * so two concurrent uploads can pick the same name.
	 */
	private File createUniqueFile(File destFolder, String requestedFileName) {
		// How many files duplicates are allowed?
		final int MAX_DUPLICATED_FILE_COUNTER = 10000;
		
		int duipStop = 1;
		File destFile = new File(destFolder, requestedFileName);
		
		while( destFile.exists() ) {
			// Give up once MAX_DUPLICATED_FILE_COUNTER names have been tried
			if( duipStop > MAX_DUPLICATED_FILE_COUNTER ) 
			{
				destFile = null;
				break;
			}
			
			// Make it unique (clean requestedFileName is required!)
			destFile = new File(destFolder, requestedFileName + "_" + duipStop++);
		}
		
		return destFile;
	}
}
