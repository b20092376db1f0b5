/*
 * Takes a multipart upload of a job file plus job XML and queues it for a printer. The file goes
 * into an EXTRA subfolder of the printer's input folder, or of a quickset folder inside it. A .job
 * submission file built from the XML is then placed beside that subfolder. The order is:
 * permission gate, quickset containment check, multipart parse, marks derivation, storing the
 * file, then the submission. Only after the file is stored is its unique name known, and that name
 * is both set as the image path and used for the .job file name.
 */
package onyx.dashboard.resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Date;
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
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JobListEnhancedResource extends JobListResource
{
	

	 /**
	  * Gives the same 402 response, log entry and key-id rendering as the single-job resource,
	  * including the hex form for "SRM-" ids.
	  */
	 @Override
	 protected Representation failedConnectPermissionTest() 
	   {
	      setStatus( Status.CLIENT_ERROR_PAYMENT_REQUIRED );
		  HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
	      String hex_dec_id = "";
	      if(DashBoardServiceApp.keyid.startsWith("SRM-"))
	    	  hex_dec_id = Integer.toHexString(Integer.valueOf(DashBoardServiceApp.keyid.substring(4)));
	      else
	    	  hex_dec_id = DashBoardServiceApp.keyid;

	      String result = "<result>Missing ONYX Connect permission(s) on key "+hex_dec_id+"</result>";
	      ErrorLog.getInstance().logError( result );
	      return new StringRepresentation(result, MediaType.TEXT_PLAIN);
	   }
	 
	 /**
	  * Returned when none of the three additional parts was posted.
	  */
	 protected Representation failedAdditionalParameters() 
	   {
	      setStatus( Status.CLIENT_ERROR_BAD_REQUEST );
		  HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
	      String result = "<result>Missing required parameters</result>";
	      return new StringRepresentation(result, MediaType.TEXT_PLAIN);
	   }
	 
	 
	 

	 /**
	  * Handle post request
	  */
	 @Override
	 protected Representation post( Representation representation, Variant variant )
	 {
	    if (!DashBoardServiceApp.getIsSwitchConnect())
		{
	      return failedConnectPermissionTest();
	   	}
	    
	 	final String printerId = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));

	 	// "__Default_Quickset__", in any case, counts as no quickset, so files go straight into
	 	// the input folder.
	 	String quicksetName = HTTPUtils.getParameter(getRequest(), "quickset");
	 	if ( quicksetName != null && quicksetName.equalsIgnoreCase("__Default_Quickset__"))
			 quicksetName = null;
	 		 	
	 	Printer printer = AutoServ.getPrinter(printerId);
	 	
	 	// The comparison ignores media-type parameters such as the multipart boundary.
	 	if (!MediaType.MULTIPART_FORM_DATA.equals(representation.getMediaType(), true))
	    {
	   	   setStatus( Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE );
			  HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		   	   return new StringRepresentation("Bad Media Type", MediaType.TEXT_PLAIN);
	    }
	    
	    try
	    {
	    	// Comparing canonical paths refuses quickset names like "../x" that resolve outside
	    	// the input folder. The check is skipped when the printer is unknown.
	    	if ( quicksetName != null && printer != null && !isInsideInputFolder(printer, quicksetName) )
	    	{
	    		setStatus( Status.CLIENT_ERROR_BAD_REQUEST );
	    		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
	    		return new StringRepresentation("<result>Bad request</result>", MediaType.TEXT_PLAIN);
	    	}
	    	
	    	DiskFileItemFactory fact = new DiskFileItemFactory();
			// A threshold below any size means no part is small enough to be held in memory, so
			// the factory stores every part in a temporary file.
			fact.setSizeThreshold(Integer.MIN_VALUE);	
			List<FileItem> items = new RestletFileUpload(fact).parseRequest(getRequest());
			BufferedReader reader = null;
			
			InputStream inputStream = null;
			String jobName = null;
			String jobParams = null;
			String timestamp = null;
			String encryptedTimestamp = null;
			String data = null;
			boolean additionalRequired = false;
			for (FileItem item : items) 
			{
				
				// Only the first line of "jobfilename" is read. The regex keeps the text after the
				// last slash or backslash, so "C:\in\a.tif" becomes "a.tif".
				if(item.getFieldName().equals("jobfilename"))
				{
					String temp = "";
					
					if(item.getSize() > 0)
					{
						reader = new BufferedReader(new InputStreamReader(item.getInputStream(), "UTF-8"));
						temp = reader.readLine();
					}
					
					if(!temp.isEmpty())
					{
						Pattern pat = Pattern.compile(".*?([^\\\\/]+)$");
		                Matcher mat = pat.matcher(temp);
		                if (mat.find())
		                    temp = mat.group(1);
		                jobName = temp;
					}
				}
				else if (item.getFieldName().equals("jobfile"))
				{
					// The stream stays open until writeImgToExtraFolder copies it.
					inputStream = item.getInputStream();
				}
				else if (item.getFieldName().equals("jobparams"))
				{
					jobParams = IOUtils.toString(item.getInputStream(), "UTF-8");
				}
				else if (item.getFieldName().equals("additional_1"))
				{
					timestamp = IOUtils.toString(item.getInputStream(), "UTF-8");
					// Any one of the three additional parts is enough to pass the check below; the
					// other two may be absent.
					additionalRequired = true;
				}
				else if (item.getFieldName().equals("additional_2"))
				{
					encryptedTimestamp = IOUtils.toString(item.getInputStream(), "UTF-8");
					additionalRequired = true;
				}
				else if (item.getFieldName().equals("additional_3"))
				{ 
					data = IOUtils.toString(item.getInputStream(), "UTF-8");
					additionalRequired = true;
				}

			}
			
			if(!additionalRequired)
				return failedAdditionalParameters();
			
			Job job = null;

			NodeList jobNodes = null;
			// A job is built only when "jobparams" contains a <job> element. An unknown printer is
			// reported as 404 only on this path.
			if ( jobParams != null )
			{
				Document xml = XMLUtil.loadXML(jobParams);

				jobNodes = XMLUtil.getNodes(xml,"job");
				if ( jobNodes != null && jobNodes.getLength() > 0 )
				{
					Node jobNode = jobNodes.item(0);
					if ( printer == null )
					{
						setStatus( Status.CLIENT_ERROR_NOT_FOUND );
						HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
						return new StringRepresentation("Printer "+printerId+" was not found.", MediaType.TEXT_PLAIN);
					}
					job = Job.fromNode(printer.name, jobNode);
					
				}
				
				if( job != null)
				{
					// Both flags true gives 1, and both explicitly set false gives 0. Reg only
					// gives 3 and crop only gives 2. Anything else, such as neither flag set,
					// leaves marks unchanged.
					if( job.regMarks && job.cropMarks )
						job.setMarks(1);
					else if( !job.regMarks && job.regMarksSet && !job.cropMarks && job.cropMarksSet )
						job.setMarks(0);
					else
					{
						if( job.regMarks )
							job.setMarks(3);
						else if( job.cropMarks )
							job.setMarks(2);
					}
				}
			}	
			
			if ((jobName == null) || (inputStream == null) || (job == null))
			{
			   	setStatus( Status.CLIENT_ERROR_BAD_REQUEST );
				HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			   	return new StringRepresentation("Bad Request: Missing element", MediaType.TEXT_PLAIN);
			}
			// A null result is turned into an IOException, which the catch below reports as a 400.
			File tempFile = writeImgToExtraFolder(inputStream, jobName, printer, quicksetName);
			if(tempFile == null)
				throw new IOException("Job file could not be stored");

			if(tempFile != null)
			{
				if (job != null)
				{
					// The submission text is written in full to a temporary file before being
					// moved into the quickset folder.
					File tmp = File.createTempFile("oem", ".job");
					String basepath = tempFile.getName();
					job.setImagePath(basepath);
					if(timestamp != null)
						job.setTimestamp(timestamp);
					if(encryptedTimestamp != null)
						job.setEncryptedTimestamp(encryptedTimestamp);
					if(data != null)
						job.setExtra(data);
					String jobParam = job.createOEMJobSubmission();
					ErrorLog.getInstance().logInfo(jobParam);
					FileUtils.write(tmp, jobParam, Charset.defaultCharset(), false);
					// The .job name comes from the stored file's unique name with dots replaced:
					// "a.tif" gives "a_tif.job", and "a.tif_1" gives "a_tif_1.job".
					String jobName2 = basepath.replace(".", "_");
					FileUtils.moveFile(tmp, new File(getQuicksetFolder(printer, quicksetName), jobName2+".job"));
				}								
			}
			
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	setStatus( Status.CLIENT_ERROR_BAD_REQUEST );
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
	    	return new StringRepresentation("<result>IO exception: Check input file</result>", MediaType.TEXT_PLAIN);
		} catch (XMLParsingException e) {
			e.printStackTrace();
			setStatus( Status.CLIENT_ERROR_BAD_REQUEST );
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			return new StringRepresentation("<result>Parsing exception</result>", MediaType.TEXT_PLAIN);
		} catch (FileUploadException e) {
	    	e.printStackTrace();
	    	setStatus( Status.CLIENT_ERROR_BAD_REQUEST );
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			return new StringRepresentation("<result>Bad request</result>", MediaType.TEXT_PLAIN);
		}
	    
	    HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		final StringRepresentation rep = new StringRepresentation( "<result>Success!</result>", MediaType.TEXT_XML );
		rep.setExpirationDate( new Date() );
		return rep;
	       
	 }
	 
	 /**
	  * Copies the upload to a temporary file, then moves it into EXTRA under a unique name. Any
	  * exception is printed and yields null. When no unique name is left, the temporary copy stays
	  * where it is and null is returned.
	  */
	 private File writeImgToExtraFolder( InputStream inputStream, String jobName, Printer printer, String quicksetName )
	    {
	        try
	        {
	        	File tempImgFile = File.createTempFile("extra", null);
	        	FileOutputStream imgOutputStream = new FileOutputStream(tempImgFile);
	        	IOUtils.copy(inputStream, imgOutputStream);
	        	imgOutputStream.close();
	        	
	        	File inputFolder = getQuicksetFolder( printer, quicksetName );
	        	
	        	final File extraFolder = new File( inputFolder, "EXTRA");
		        extraFolder.mkdirs();
		        
		        assert( extraFolder.exists() );
		
		        //Create unique filename in extra folder
		        if ( jobName == null )
		        	jobName = "DashboardJobFile";
		        File outputFile = createUniqueFile( extraFolder, jobName );
		        
		        if (outputFile != null)
		        	FileUtils.moveFile(tempImgFile, outputFile);
		        
		        return outputFile;
	   
	        }catch(IOException e){
	        	e.printStackTrace();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        
	        return null;
	    }
	 
	  /**
	   * Joins the input folder, a separator and the optional quickset: "/in" with "Q" gives
	   * "/in/Q", and with null gives "/in/" plus the separator only.
	   */
	  private File getQuicksetFolder(Printer printer, String quicksetName)
		{
			
			StringBuilder sb = new StringBuilder(printer.inputFolder);
			sb.append(File.separator);
			if(quicksetName != null)
				sb.append(quicksetName);
			
			return new File(sb.toString());
		}
	  
	  /**
	   * Canonical form resolves ".." and symbolic links. Path.startsWith compares whole name
	   * elements, so "/in2" is not inside "/in".
	   */
	  private boolean isInsideInputFolder(Printer printer, String quicksetName) throws IOException
		{
			File base = getQuicksetFolder(printer, null).getCanonicalFile();
			File folder = getQuicksetFolder(printer, quicksetName).getCanonicalFile();
			return folder.toPath().startsWith(base.toPath());
		}
	  
	  /**
	   * Tries name, then name_1 up to name_10000, putting the suffix after any extension: if
	   * "a.tif" and "a.tif_1" exist, the result is "a.tif_2". Once all 10000 suffixes are taken,
	   * the result is null.
	   */
	  private File createUniqueFile( File folder, String name )
	    {
	        File file = new File(folder, name);
	        int count = 1;
	        while(file.exists()){
	        	if(count > 10000){
	        		file = null;
	        		break;
	        	}
	            file = new File(folder, name + "_" + count);
	            count++;
	        }
	        return file;
	    }
}
