/*
 * Serves one print job on one printer over REST, with the printer and job taken from the decoded
 * "printerid" and "jobid" route attributes. GET looks up the printer through AutoServ, maps a
 * UUID-shaped job id to a job name with JobUtils, matches the job by name ignoring case and
 * returns its short XML with a base reference trimmed back to the parent path. POST parses the
 * first job element of the "jobparams" form field into a Job, keeps only the settings that differ
 * from the existing job and passes the resulting modify request to RQXUtils to write to disk.
 * Lookup failures answer 404 with plain text.
 */
package onyx.dashboard.resources;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.BleedSettings;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.Grommets;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.JobUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;
import onyx.dashboard.utils.StitchMarks;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class JobResource extends ServerResource 
{
	/**
	 * Answers a CORS preflight with the CORS headers and an empty plain-text body.
	 */
	@Override
	protected Representation options()
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	/**
	 * Same preflight reply as the no-argument form, for calls that arrive with a variant.
	 */
	@Override
	protected Representation options(Variant variant)
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	/**
	 * get()
	 * Returns a Representation for the specified job.
	 */
	@Override
	protected Representation get(Variant variant)
	{	
		// This check runs only when assertions are enabled; getVariants offers nothing but
		// TEXT_XML, so negotiation can only pick XML here.
		assert variant.getMediaType().equals(MediaType.TEXT_XML);
	
   	// This stays null unless jobId parses as a UUID, and it later decides which text is cut from
   	// the base reference.
   	String guid = null;
    	
     	// Get the printer
     	String printerId = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));
     	String jobId = EncodingUtils.decode((String)getRequest().getAttributes().get("jobid"));

   	// A null printer ends the request with 404 before any job lookup.
   	Printer printer = AutoServ.getPrinter(printerId);
     	
     	if (printer == null)
     	{
     		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
    			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
    			String response = "Printer " + printerId + " was not found.";
    			return new StringRepresentation(response, MediaType.TEXT_PLAIN);
     	}
     	else
     	{
         	// Check the jobid to see if it is a guid
         	try {
         		// UUID.fromString throws IllegalArgumentException for anything that is not
         		// UUID-shaped, and the empty catch below treats that as a plain job name. For
         		// example, "poster1" skips the guid mapping and is matched as a name.
         		UUID.fromString(jobId);
         		guid = jobId;
         		
         		// Guid passed to this method gets mapped back to a subsystem
     			// job name
        			if ((jobId = JobUtils.GuidToJobName(jobId, printer)) == null)
         		{
        		    	// The mapping returned null and overwrote jobId, so the message uses the
        		    	// saved guid instead.
        		    	setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        		    	HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
        		    	String response = "Job " + guid + " was not found.";
        		    	return new StringRepresentation(response, MediaType.TEXT_PLAIN);
         		}
         	} catch (IllegalArgumentException ex){/* It's not a guid */}
         	
    			Job job = null;
     		// There is no break, so if several jobs match the name ignoring case, the last match
     		// in getJobs order is returned. POST stops at the first match.
     		for (Job j : printer.getJobs())
    			{           			
        		 	if (j.name.compareToIgnoreCase(jobId) == 0)
        		 	{
        		 		job = j;
        		 	}
    			}
    			
    			// Return some xml            
				if (job != null)
				{
					// The base reference still ends with the job id. Cutting at i - 1 drops the id
					// and the one character before it, so ".../jobs/abc" becomes ".../jobs". If
					// the id is not found, the reference is left unchanged.
					String baseRef = getReference().getBaseRef().toString();
		     		if (guid != null)
		     		{
		     			int i;
		     			// lastIndexOf targets the final occurrence, so an earlier path segment
		     			// with the same text is not the one cut.
		     			if ((i = baseRef.lastIndexOf(guid)) != -1)
		     			{
		     				baseRef = baseRef.substring(0, (i - 1));
		     			}
		     		}
		     		else
		     		{
		     			int i;
		     			// the reference holds the id as it was sent, still encoded
		     			if ((i = baseRef.lastIndexOf((String) getRequest().getAttributes().get("jobid"))) != -1)
		     			{
		     				baseRef = baseRef.substring(0, (i - 1));
		     			}
		     		}
		     		
    				// Create information as XML for the job.
					StringBuilder sb = new StringBuilder();
                	sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
					// The job XML follows the declaration directly, built with the trimmed
					// reference.
					sb.append(job.writeShortJobXML(baseRef, true));
					
					HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
                    
					Representation rep = new StringRepresentation(sb.toString(), MediaType.TEXT_XML); 

			       // This makes sure the device doesn't cache the page.
			       rep.setExpirationDate(new Date());
					
					return rep;    				
				}
	
				// Reached when no job name matched. For a guid request, jobId now holds the mapped
				// name, so the message shows that name rather than the guid.
				setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		    	HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		    	String response = "Job " + jobId + " was not found.";
		    	return new StringRepresentation(response, MediaType.TEXT_PLAIN);
     	}
	}
	
    /**
     * Restlet negotiates against this list. With only TEXT_XML in it, get always receives the XML
     * variant.
     */
    public List<Variant> getVariants()
    {
        List<Variant> variants = new LinkedList<Variant>();
        
		// XML is the only supported variant
       variants.add(new Variant(MediaType.TEXT_XML));
        
        return variants;
    }
	
	/**
     * Handles POST requests. The "jobparams" form field holds an XML
     * document; its first job element describes the changes to apply
     * to the job.
     */
    @Override
    protected Representation post(Representation result, Variant variant) 
    {
    		// Do not accept writes if readonly is set...
    		if (DashBoardServiceApp.gReadOnly)
    		{
    		    // In read-only mode the method returns no body and sets no status or CORS headers,
    		    // so nothing is queued.
    		    return null;
    		}
    		
        // doc stays null when the "jobparams" field is missing or fails to parse, and both cases
        // become 400 below.
        Document doc = null;
        
        try
        {
            // Grab parameters
            Form form = new Form(result);
    
            String jobparams = null;
            
            // Every parameter is scanned, so if "jobparams" appears more than once, the last value
            // wins.
            for (Iterator<Parameter> iter = form.iterator(); 
                 iter.hasNext(); 
                )
            {
                  // Get parameter key/value pair
                  Parameter p = iter.next();
                  if (p.getName().equals("jobparams"))
                      jobparams = p.getValue();
            }
        	    
            if (jobparams != null)
            {
                  doc = XMLUtil.loadXML(jobparams);
            }
        }
        catch (XMLUtil.XMLParsingException ex)
        {
            // Parse errors are only logged here. The null check that follows turns them into a 400
            // reply.
            ErrorLog.getInstance().logError("Parsing exception: " + ex.getLocalizedMessage());
        }
    	                    
        // Make sure we got something
        if (doc == null)
        {
        	    // Returns 400 with CORS headers and a plain-text body.
        	    setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        	    HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
        	    String response = "Bad Request."; 
        	    return new StringRepresentation(response, MediaType.TEXT_PLAIN);  
        }
        
        // Only the first job element is used.
        NodeList nodes = null;
    	
    		// Handle the resources.
    		if ((nodes = XMLUtil.getNodes(doc, "job")) != null && nodes.getLength() > 0)
    		{         
    			// Get the printer
    			String printerId = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));  
    			// Get the jobid
    			String jobId = EncodingUtils.decode((String)getRequest().getAttributes().get("jobid"));
    			// The printer is resolved only after the XML holds at least one job element.
    			// Without one, this block is skipped.
    			Printer printer = AutoServ.getPrinter(printerId);
    	     	
    			if (printer == null)
    			{
    				setStatus(Status.CLIENT_ERROR_NOT_FOUND);
    				HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
    				String response = "Printer " + printerId + " was not found.";
    				return new StringRepresentation(response, MediaType.TEXT_PLAIN);
    			}
    			else
    			{
    				// Unlike GET, which detects UUIDs by parsing, POST maps the id only when the
    				// query parameter "guid" equals "true" ignoring case. Any other value uses
    				// jobId as a job name.
    				String guid = HTTPUtils.getParameter(getRequest(), "guid");
    				if (guid != null)
    				{
    					if (guid.compareToIgnoreCase("true") == 0)
    					{
    						// Kept for the error message, because the mapping call overwrites
    						// jobId.
    						String requestedGuid = jobId;
    						// Guid passed to this method gets mapped back to a subsystem
    						// job name
    						if ((jobId = JobUtils.GuidToJobName(jobId, printer)) == null)
    						{
    							setStatus(Status.CLIENT_ERROR_NOT_FOUND);
    							HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
    							String response = "Job " + requestedGuid + " was not found.";
    							return new StringRepresentation(response, MediaType.TEXT_PLAIN);
    						}
    					}
    				}
    			}
    	     	
    			// Get the Job properties from the request
    			Job job = Job.fromNode(printerId, nodes.item(0));

    			// Stays null when no job on the printer has this name, which sends the whole
    			// incoming job below.
    			Job originalJob = null;
         	
    			// Find the existing job with that name
    			for (Job j : printer.getJobs())
    			{
    				if (jobId.equalsIgnoreCase(j.name))
    				{
    					originalJob = j;
    					break;
    				}
    			}
    					
    			// Stays empty if no request is built, and an empty string skips the disk write.
    			String xml = "";
    			if (originalJob != null)
    			{
    				// Starts as a fresh Job. The checks below give it only the settings that were
    				// sent and differ from the existing job.
    				Job updatedJob = new Job();
         		
    				// Check if it's a PS file
    				if (originalJob.isPS == 1)
    				{
    					// Copies the PS flag, which the aspect check and the magnification branch
    					// below depend on.
    					updatedJob.isPS = 1;
    				}
            			
    				// Media and mode are compared ignoring case and must be non-null. The other
    				// string fields use case-sensitive compareTo.
    				if (job.mediaSet && (job.media != null) && (job.media.compareToIgnoreCase(originalJob.media) != 0))
    					updatedJob.setMedia(job.media);
    				if (job.modeSet && (job.mode != null) && (job.mode.compareToIgnoreCase(originalJob.mode) != 0))
    					updatedJob.setMode(job.mode);
    				if (job.customJobNameSet && (job.customJobName.compareTo(originalJob.customJobName) != 0))
    					updatedJob.setCustomJobName(job.customJobName);
    				if (job.copiesSet && (job.copies != originalJob.copies))
    					updatedJob.setCopies(job.copies);
    				// A change in either dimension sends both dimensions.
    				if (job.sizeSet && ((job.width != originalJob.width) || (job.height != originalJob.height)))
    				{
    					updatedJob.setSize(job.width, job.height);
    					
    					// Aspect ratios are compared within 0.0001. For example, 10x5 to 20x10
    					// keeps 2 and raises no flag, while 10x5 to 10x10 goes from 2 to 1 and
    					// sets raster_img_aspect_changed for a non-PS job.
    					double originalAspect = originalJob.width / originalJob.height;
    					double newAspect = job.width / job.height;

    					if (updatedJob.isPS != 1 && ((originalAspect - newAspect > .0001) || (originalAspect - newAspect < -.0001)))
    						updatedJob.raster_img_aspect_changed = true;
    				}		
    				if (job.holdForOperatorSet && (job.holdForOperator != originalJob.holdForOperator))
    					updatedJob.setHoldForOperator(job.holdForOperator);
    				if (job.deleteAfterProcessingSet && (job.deleteAfterProcessing != originalJob.deleteAfterProcessing))
    					updatedJob.setDeleteAfterProcessing(job.deleteAfterProcessing);
    				if (job.printReflectionSet && (job.printReflection != originalJob.printReflection))
    					updatedJob.setPrintReflection(job.printReflection);
    				if (job.archiveSettingSet && (job.archiveSetting != originalJob.archiveSetting))
    					updatedJob.setArchiveSetting(job.archiveSetting);
    				// Folds the separate crop and reg flags into one marks code: 0 none, 1 both, 2
    				// crop only, 3 reg only. A flag not sent inherits from the original code. For
    				// example, sending only regMarks=true when the original is 2 sets cropMarks
    				// true, giving code 1.
    				if (job.cropMarksSet || job.regMarksSet)
    				{
    				  // Translate back over to marks
    					if (!job.cropMarksSet)
    			    	    {
    			    		    // Then they only used regMarks and originalJob's marks are set to crop or crop and reg
    			    	        if ((originalJob.marks == 2) || (originalJob.marks == 1))
    			    	        {
    			    	            job.cropMarks = true;
    			    	        }
    			    	    }
    			    	    if (!job.regMarksSet)
    			    	    {
    			    		    // Then they only used cropmarks and originalJob's marks are set to reg or crop and reg
    			    	        if ((originalJob.marks == 3) || (originalJob.marks == 1))
    			    	    	    job.regMarks = true;
    			    	    }
    			    	    
    			    	    // The combined code is stored on the incoming job, where the marks
    			    	    // check below compares it with the original's code.
    			    	    if (job.regMarks == true && job.cropMarks == true)
    			    	    {
    			    	        job.setMarks(1);
    			    	    }
    			    	    else if (job.regMarks == false && job.cropMarks == false)
    			    	    {
    			    	        job.setMarks(0);
    			    	    }
    			    	    else if (job.regMarks == true)
    			    	    {
    			    	    	job.setMarks(3);
    			    	    }
    			    	    else if (job.cropMarks == true)
    			    	    {
    			    	    	job.setMarks(2);
    			    	    }
    				}
    				if (job.marksSet && (job.marks != originalJob.marks))
    					updatedJob.setMarks(job.marks);
    				if (job.tileDottedOverlapSet && (job.tileDottedOverlap != originalJob.tileDottedOverlap))
    					updatedJob.setTileDottedOverlap(job.tileDottedOverlap);
    				if (job.overlapMaskSet && (job.overlapMask != originalJob.overlapMask))
    					updatedJob.setOverlapMask(job.overlapMask);
    				if (job.cropOutlineSet && (job.cropOutline != originalJob.cropOutline))
    					updatedJob.setCropOutline(job.cropOutline);
    				if (job.printLabelSet && (job.printLabel != originalJob.printLabel))
    					updatedJob.setPrintLabel(job.printLabel);
    				if (job.largeTextSet && (job.largeText != originalJob.largeText))
    					updatedJob.setLargeText(job.largeText);
    				if (job.cutteridSet && (job.cutterid != originalJob.cutterid))
    					updatedJob.setCutterId(job.cutterid);
    				if (job.sendToReadySet && (job.sendToReady != originalJob.sendToReady))
    					updatedJob.setSendToReady(job.sendToReady);
    				if (job.rotationSet && (job.rotation != originalJob.rotation))
    				{
    					// Sends the difference between the new and old rotation modulo 4, with the
    					// 4 added first to keep it non-negative. For example, old 3 and new 1 give
    					// (4+1-3)%4 = 2. A requested rotation of 4 or more adds 4, so new 5 and
    					// old 1 give 0 + 4 = 4.
    					int diff = (4 + job.rotation - originalJob.rotation) % 4;
    					if (job.rotation >= 4)
    						diff += 4;
    					updatedJob.setRotation(diff);
    				}
    				// Applies only to PS jobs.
    				if (job.magnificationFromDashboardSet && (originalJob.isPS == 1) && (originalJob.isPS == 1))
    				{
    					double origXdiff = 0;
    					double origYdiff = 0;
    					// An even original rotation takes magX as the primary axis, and an odd one
    					// swaps X and Y. With rotation 0, magX 1.5 and magY 3, orig becomes 0.5
    					// and mag becomes 3/1.5 - 1 = 1.0.
    					if ((originalJob.rotation % 2) == 0)
    					{
    						origXdiff = job.magX - 1;
    						origYdiff = (job.magY / job.magX) - 1;
    					}
    					else
    					{
    						origXdiff = job.magY - 1;
    						origYdiff = (job.magX / job.magY) - 1;
    					}
    					// new BigDecimal(double) keeps the exact binary value, and rounding to 8
    					// places HALF_UP removes the noise. For example, 1.1 - 1 =
    					// 0.10000000000000009 becomes 0.1.
    					BigDecimal roundedOrigXdiff = new BigDecimal(origXdiff).setScale(8, RoundingMode.HALF_UP);
    					double orig = roundedOrigXdiff.doubleValue();
    					BigDecimal roundedOrigYdiff = new BigDecimal(origYdiff).setScale(8, RoundingMode.HALF_UP);
    					double mag = roundedOrigYdiff.doubleValue();
    					// Sends the original magnification and aspect ratio together with the two
    					// new rounded differences.
    					updatedJob.setPSMagnification(originalJob.magnification, orig, originalJob.magAspectRatio, mag);
    				}
    				if (job.swatchTypeSet && (job.swatchType != originalJob.swatchType))
    					updatedJob.setSwatchType(job.swatchType);
    				// The metadata fields are checked only when metadataSet is true. Each field
    				// then needs its own set flag as well.
    				if (job.metadataSet)
    				{
    					if (job.metadataJobNumberSet && (job.metadataJobNumber.compareTo(originalJob.metadataJobNumber) != 0))
    						updatedJob.setMetadataJobNum(job.metadataJobNumber);
    					if (job.metadataCompanySet && (job.metadataCompany.compareTo(originalJob.metadataCompany) != 0))
    						updatedJob.setMetadataCompany(job.metadataCompany);
						if (job.metadataCustomerSet && (job.metadataCustomer.compareTo(originalJob.metadataCustomer) != 0))
    						updatedJob.setMetadataCustomer(job.metadataCustomer);
    					if (job.metadataCustom01Set && (job.metadataCustom01.compareTo(originalJob.metadataCustom01) != 0))
    						updatedJob.setMetadataCustom01(job.metadataCustom01);
    					if (job.metadataCustom02Set && (job.metadataCustom02.compareTo(originalJob.metadataCustom02) != 0))
    						updatedJob.setMetadataCustom02(job.metadataCustom02);
    					if (job.metadataNotesSet && (job.metadataNotes.compareTo(originalJob.metadataNotes) != 0))
    						updatedJob.setMetadataNotes(job.metadataNotes);
    					if (job.metadataDateSet && (job.metadataDate != originalJob.metadataDate))
    						updatedJob.setMetadataDate(job.metadataDate);
    					if (job.metadataTimeSet && (job.metadataTime != originalJob.metadataTime))
    						updatedJob.setMetadataTime(job.metadataTime);
    					if (job.metadataPrintsDueSet && (job.metadataPrintsDue != originalJob.metadataPrintsDue))
    						updatedJob.setMetadataPrintsDue(job.metadataPrintsDue);
    				}
    				// Bleed, grommets and stitch marks are handed to helpers with all three jobs,
    				// so each helper fills updatedJob itself.
    				if (job.bleedSet)
    				{
    					BleedSettings.setJobBleed(job, originalJob, updatedJob);
    				}
    				if (job.grommetsSet)
    				{
    					Grommets.setJobGrommets(job, originalJob, updatedJob);
    				}
    				if (job.stitchSet)
    				{
    					StitchMarks.setJobStitchMarks(job, originalJob, updatedJob);
    				}
    				// For an existing job, the request is built from the differences only and
    				// targets the resolved job name.
    				xml = updatedJob.createJobModifyRequest(jobId);
    			}
    			else
    			{
    				// With no matching job, the parsed job is turned into a request as it stands.
    				xml = job.createJobModifyRequest(jobId);
    			}
    			
    			// Queue up a write job request
    			if (xml.isEmpty() != true && printer != null)
    			{
    			    // Only a non-empty request is written, on the resolved printer's queue.
    			    RQXUtils.WriteRequestToDisk(printer, xml);
    			}
    		}
        	
		// Reached both after queuing and when the document held no job element. The success reply
		// therefore does not confirm that a request was written.
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
    		Representation resp = new StringRepresentation("<result>Success!</result>", MediaType.TEXT_XML);   
                
		// This makes sure the device doesn't cache the page.
		resp.setExpirationDate(new Date());
    		return resp;
    }
	
    /**
     * failedConnectPermissionTest()
     * Returns an error against the response if target URL is incorrect or there is no data
     */
	protected Representation failedConnectPermissionTest()
	{
	    // Builds a 400 plain-text reply with CORS headers.
	    setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
	    HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
	    String response = "Wrong URL or bad data in request";  
	    return new StringRepresentation(response, MediaType.TEXT_PLAIN);
	}
}
