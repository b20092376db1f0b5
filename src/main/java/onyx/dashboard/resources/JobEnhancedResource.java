/*
 * Serves one printer job over REST: GET returns the job's XML, and POST turns posted job XML into
 * a modify request that is written for the printer. Both methods first pass the connect-permission
 * gate and then find the job by a case-insensitive name match within the printer's job collection.
 * GET also accepts a GUID in place of the name and maps it through JobUtils. POST compares each
 * field the request marks as set against the live job, copies only the differing values into a
 * fresh Job, and hands that job's serialized request to RQXUtils.WriteRequestToDisk. Every
 * response path adds CORS headers.
 */
package onyx.dashboard.resources;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.JobUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class JobEnhancedResource extends JobResource
{
	 /**
	  * Answers 402 and logs the message. A key id starting with "SRM-" has its decimal suffix
	  * shown in hex, so "SRM-255" becomes "ff". A non-numeric suffix makes Integer.valueOf throw
	  * NumberFormatException; any other key id is shown unchanged.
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
	 * Resolves printer, then job, then the collection URL, answering 404 at the first lookup that
	 * fails. The body is the XML declaration followed by the job's short XML.
	 */
	@Override
	protected Representation get( Variant variant )
	{
		if (!DashBoardServiceApp.getIsSwitchConnect())
		{
	      return failedConnectPermissionTest();
	   	}

		assert variant.getMediaType().equals( MediaType.TEXT_XML );
		// GET /printer/job
		final String printerId = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));
		final String jobIdOrGuid = EncodingUtils.decode((String)getRequest().getAttributes().get("jobid"));	    
	       
		Printer printer = null;
		Job job = null;
		// jobName defaults to the raw path segment, so a segment that is not a GUID is looked up
		// as a job name.
		String baseURL, jobGuid = null, jobName = jobIdOrGuid;
	
		printer = AutoServ.getPrinter(printerId);

		if ( printer == null )
		{
			setStatus( Status.CLIENT_ERROR_NOT_FOUND );
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			return new StringRepresentation("Printer "+printerId+" was not found.", MediaType.TEXT_PLAIN);
		}
		
		// UUID.fromString serves only as a format test. Non-GUID text throws
		// IllegalArgumentException, the empty catch swallows it, and jobGuid stays null. A
		// well-formed GUID that maps to no job gets a 404 naming the GUID.
		try
		{ //try to convert jobIdOrGuid to a guid
			UUID.fromString(jobIdOrGuid);
			jobGuid = jobIdOrGuid;
			jobName = JobUtils.GuidToJobName(jobGuid, printer);		
			if ( jobName == null )
		    {
				setStatus( Status.CLIENT_ERROR_NOT_FOUND );
				HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
				return new StringRepresentation("Job "+jobGuid+" was not found.", MediaType.TEXT_PLAIN);
			}			
		}
		catch (IllegalArgumentException exception)
		{//not a guid now check to see if it is a filename
		}

		if ( printer != null )
		{
			final Collection<Job> jobs = printer.getJobs();
			// The loop does not break, so if several jobs match case-insensitively, the last one
			// in iteration order is used.
			for ( Job candidate : jobs )
			{
				if ( candidate.name.compareToIgnoreCase(jobName) == 0 )
					job = candidate;
			}
		}
		
		if ( job == null )
		{
			setStatus( Status.CLIENT_ERROR_NOT_FOUND );
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			return new StringRepresentation("Job "+jobName+" was not found.", MediaType.TEXT_PLAIN);			
		}
		
		// The base reference still ends with the job segment. Cutting at its last occurrence,
		// minus one character, also drops the preceding separator: ".../jobs/abc" with name "abc"
		// becomes ".../jobs". If the segment is not found, for example because the URL holds it in
		// encoded form, the URL is kept whole.
		baseURL = getReference().getBaseRef().toString();
		if(jobGuid != null)
		{	
			int offset = baseURL.lastIndexOf(jobGuid);
			if(offset != -1)
				baseURL = baseURL.substring(0, offset-1);
		}
		else
		{
			int offset = baseURL.lastIndexOf(jobName);
			if(offset != -1)
				baseURL = baseURL.substring(0, offset-1);
		}
		
		final StringBuilder builder = new StringBuilder();				
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		builder.append(job.writeShortJobXML(baseURL, true));
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		final StringRepresentation rep = new StringRepresentation( builder.toString(), MediaType.TEXT_XML );
		// An expiration date of now marks the response as already stale, so clients refetch
		// instead of reusing a cached copy.
		rep.setExpirationDate( new Date() );
		return rep;
	}

	/**
	 * Handle POST Requests: modify job parameters
	 */
	@Override
	protected Representation post( Representation entity, Variant variant )
	{
		// Gate, parse, diff, then write. A body without a "jobparams" field, or with XML that
		// fails to parse, yields 400; a parse failure is also logged.
		if (!DashBoardServiceApp.getIsSwitchConnect())
		{
	      return failedConnectPermissionTest();
	   	}

		Document xml = null;
		try
		{
			final Form form = new Form(entity);
			String jobParams = null;
			// If "jobparams" appears more than once, the last value wins.
			for (final Parameter param : form)
			{
				if (param.getName().equals("jobparams"))
				{
					jobParams = param.getValue();
				}
			}
			
			if ( jobParams != null )
				xml = XMLUtil.loadXML(jobParams);
		}
		catch (XMLParsingException exception)
		{
			ErrorLog.getInstance().logError( exception.getLocalizedMessage() );
		}
		
		if ( xml == null )
		{
			setStatus( Status.CLIENT_ERROR_BAD_REQUEST );
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			return new StringRepresentation("Bad Request.", MediaType.TEXT_PLAIN);
		}
		
		// Only the first <job> element is used. With none, nothing is written, yet the response is
		// still Success.
		final NodeList jobNodes = XMLUtil.getNodes(xml, "job");								
		if ( jobNodes != null && jobNodes.getLength() > 0 )
		{
			final String printerId = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));
			final String jobId = EncodingUtils.decode((String)getRequest().getAttributes().get("jobid"));						
			final Job parsedJob = Job.fromNode(printerId, jobNodes.item(0));
			
			Job realJob = null;
			final Printer printer = AutoServ.getPrinter(printerId);
			// The labelled block lets break leave both the loop and the if at once. Unlike GET,
			// the first case-insensitive match wins.
			search: if ( printer != null )
			{
				final Collection<Job> jobs = printer.getJobs();
				for ( Job candidate : jobs )
				{
					if ( jobId.equalsIgnoreCase(candidate.name) )
					{
						realJob = candidate;
						break search;
					}
				}				
			}
			
			String jobModifyRequest;
			
			if ( realJob != null )
			{
				// modJob starts blank and receives only values that differ from realJob, so
				// unchanged fields are never copied into it.
				final Job modJob = new Job();
				
				// isPS is carried over because the aspect-ratio check below reads it from modJob.
				if ( realJob.isPS == 1 )
				{
					modJob.isPS = 1;					
				}
				
				if ( parsedJob.mediaSet && parsedJob.media != null && parsedJob.media.compareToIgnoreCase(realJob.media) != 0 )
				{
					modJob.setMedia(parsedJob.media);
				}
				
				if ( parsedJob.modeSet && parsedJob.mode != null && parsedJob.mode.compareToIgnoreCase(realJob.mode) != 0 )
				{
					modJob.setMode(parsedJob.mode);
				}
				
				if ( parsedJob.customJobNameSet && parsedJob.customJobName.compareTo(realJob.customJobName) != 0 )
				{
					modJob.setCustomJobName(parsedJob.customJobName);
				}
				
				if ( parsedJob.copiesSet && parsedJob.copies != realJob.copies )
				{
					modJob.setCopies(parsedJob.copies);
				}
				
				// The ratio check runs only for non-PS jobs, with a tolerance of 0.0001. Going
				// from 20x10 to 40x20 keeps the ratio at 2, so no flag is set. Going to 40x10
				// changes the ratio to 4, which sets raster_img_aspect_changed.
				if ( parsedJob.sizeSet && ( parsedJob.width != realJob.width || parsedJob.height != realJob.height ) )
				{
					modJob.setSize( parsedJob.width, parsedJob.height );
					double realJobAspectRatio = realJob.width / realJob.height;
					double parsedJobAspectRatio = parsedJob.width / parsedJob.height;
					if( modJob.isPS != 1 && (realJobAspectRatio - parsedJobAspectRatio > 0.0001 || realJobAspectRatio - parsedJobAspectRatio < -0.0001 ) )
						modJob.raster_img_aspect_changed = true;
				}
				
				if ( parsedJob.holdForOperatorSet && parsedJob.holdForOperator != realJob.holdForOperator )
				{
					modJob.setHoldForOperator( parsedJob.holdForOperator );
				}
				
				if ( parsedJob.deleteAfterProcessingSet && parsedJob.deleteAfterProcessing != realJob.deleteAfterProcessing )
				{
					modJob.setDeleteAfterProcessing( parsedJob.deleteAfterProcessing );
				}
				
				if ( parsedJob.printReflectionSet && parsedJob.printReflection != realJob.printReflection )
				{
					modJob.setPrintReflection( parsedJob.printReflection );
				}
				
				if ( parsedJob.archiveSettingSet && parsedJob.archiveSetting != realJob.archiveSetting )
				{
					modJob.setArchiveSetting( parsedJob.archiveSetting );
				}
				
				// marks encodes 0 for none, 1 for both, 2 for crop only and 3 for reg only. A flag
				// the request leaves unset is taken from realJob.marks: setting reg only while the
				// real marks are 2 yields 1. This runs before the marks comparison, so the
				// combined value is what gets compared.
				if ( parsedJob.cropMarksSet || parsedJob.regMarksSet )
				{
					if( !parsedJob.cropMarksSet && ( realJob.marks == 2 || realJob.marks == 1 ) )
						parsedJob.cropMarks = true;
					if( !parsedJob.regMarksSet && ( realJob.marks == 3 || realJob.marks == 1 ) )
						parsedJob.regMarks = true;
					
					if( parsedJob.regMarks && parsedJob.cropMarks )
						parsedJob.setMarks(1);
					else if( !parsedJob.regMarks && !parsedJob.cropMarks )
						parsedJob.setMarks(0);
					else
					{
						if( parsedJob.regMarks )
							parsedJob.setMarks(3);
						else
							parsedJob.setMarks(2);
					}
				}
				
				if ( parsedJob.marksSet && parsedJob.marks != realJob.marks )
				{
					modJob.setMarks( parsedJob.marks );
				}
				
				if ( parsedJob.tileDottedOverlapSet && parsedJob.tileDottedOverlap != realJob.tileDottedOverlap )
				{
					modJob.setTileDottedOverlap( parsedJob.tileDottedOverlap );
				}
				
				if ( parsedJob.overlapMaskSet && parsedJob.overlapMask != realJob.overlapMask )
				{
					modJob.setOverlapMask( parsedJob.overlapMask );
				}
				
				if ( parsedJob.cropOutlineSet && parsedJob.cropOutline != realJob.cropOutline )
				{
					modJob.setCropOutline( parsedJob.cropOutline );
				}
				
				if ( parsedJob.printLabelSet && parsedJob.printLabel != realJob.printLabel )
				{
					modJob.setPrintLabel( parsedJob.printLabel );
				}
				
				if ( parsedJob.largeTextSet && parsedJob.largeText != realJob.largeText )
				{
					modJob.setLargeText( parsedJob.largeText );
				}
				
				if ( parsedJob.cutteridSet && parsedJob.cutterid != realJob.cutterid )
				{
					modJob.setCutterId( parsedJob.cutterid );
				}
				
				if ( parsedJob.sendToReadySet && parsedJob.sendToReady != realJob.sendToReady )
				{
					modJob.setSendToReady( parsedJob.sendToReady );
				}
				
				if ( parsedJob.rotationSet && parsedJob.rotation != realJob.rotation )
				{
					// The rotation is sent relative to the current one, in quarter turns mod 4:
					// real 3 and parsed 1 give (1+4-3)%4 = 2. Values of 4 and above mark
					// mirroring, which is kept by adding 4: parsed 5 and real 1 give 0+4 = 4.
					int diff = ( parsedJob.rotation + 4 - realJob.rotation ) % 4;
					if( parsedJob.rotation >= 4 ) //mirrored
						diff = diff + 4;
					modJob.setRotation(diff);
				}
				
				// Magnification is applied only to PS jobs.
				if (parsedJob.magnificationFromDashboardSet && realJob.isPS == 1 && realJob.isPS ==1 )
				{
					// handle rotation for magnification
					double deltaMagX, deltaMagY;
					double magx, magy;
					// An odd quarter-turn count exchanges the axes, so X and Y are swapped to
					// match the job's orientation.
					if(realJob.rotation % 2 == 0)
					{
						magx = parsedJob.magX;
						magy = parsedJob.magY;
					}
					else
					{
						magx = parsedJob.magY;
						magy = parsedJob.magX;
					}
					
					// normalize deltaMag to 1
					deltaMagX = magx - 1.0;
					// X becomes a delta from 1, and Y becomes a delta of its ratio to X. For magx
					// 2.0 and magy 3.0, deltaMagX is 1.0 and deltaMagY is 0.5.
					deltaMagY = magy / magx - 1.0;
					
					// round deltaMag to 8 decimals
					deltaMagX = new BigDecimal(deltaMagX).setScale(8, RoundingMode.HALF_UP).doubleValue();
					deltaMagY = new BigDecimal(deltaMagY).setScale(8, RoundingMode.HALF_UP).doubleValue();
					modJob.setPSMagnification(realJob.magnification, deltaMagX, realJob.magAspectRatio, deltaMagY);
				}
				
				if (parsedJob.swatchTypeSet && parsedJob.swatchType != realJob.swatchType)
				{
					modJob.setSwatchType(parsedJob.swatchType);
				}
				// Metadata
				if (parsedJob.metadataSet)
				{
					// Metadata fields are compared only when the metadataSet flag is present, each
					// with its own flag as well.
					if (parsedJob.metadataJobNumberSet && parsedJob.metadataJobNumber.compareTo(realJob.metadataJobNumber) != 0)
						modJob.setMetadataJobNum(parsedJob.metadataJobNumber);
					if (parsedJob.metadataCompanySet && parsedJob.metadataCompany.compareTo(realJob.metadataCompany) != 0)
						modJob.setMetadataCompany(parsedJob.metadataCompany);
					if (parsedJob.metadataCustomerSet && parsedJob.metadataCustomer.compareTo(realJob.metadataCustomer) != 0)
						modJob.setMetadataCustomer(parsedJob.metadataCustomer);
					if (parsedJob.metadataCustom01Set && parsedJob.metadataCustom01.compareTo(realJob.metadataCustom01) != 0)
						modJob.setMetadataCustom01(parsedJob.metadataCustom01);
					if (parsedJob.metadataCustom02Set && parsedJob.metadataCustom02.compareTo(realJob.metadataCustom02) != 0)
						modJob.setMetadataCustom02(parsedJob.metadataCustom02);
					if (parsedJob.metadataNotesSet && parsedJob.metadataNotes.compareTo(realJob.metadataNotes) != 0)
						modJob.setMetadataNotes(parsedJob.metadataNotes);	
					if (parsedJob.metadataDateSet && parsedJob.metadataDate != realJob.metadataDate)
						modJob.setMetadataDate(parsedJob.metadataDate);	
					if (parsedJob.metadataTimeSet && parsedJob.metadataTime != realJob.metadataTime)
						modJob.setMetadataTime(parsedJob.metadataTime);
					if (parsedJob.metadataPrintsDueSet && parsedJob.metadataPrintsDue != realJob.metadataPrintsDue)
						modJob.setMetadataPrintsDue(parsedJob.metadataPrintsDue);
				}

				// The request is keyed by the job id from the URL, not by the matched job's stored
				// name.
				jobModifyRequest = modJob.createJobModifyRequest(jobId);							
			}
			else
			{
				// With no matching live job, the whole parsed job is sent without filtering.
				jobModifyRequest = parsedJob.createJobModifyRequest(jobId);
			}
			
			// The printer check comes after the request is built, so with no printer nothing is
			// written.
			if ( printer == null )
			{
				setStatus( Status.CLIENT_ERROR_NOT_FOUND );
				HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
				return new StringRepresentation("Printer "+printerId+" was not found.", MediaType.TEXT_PLAIN);
			}
			
			// An empty request means nothing changed; it is not written, yet the response is still
			// Success.
			if (!jobModifyRequest.isEmpty() && printer != null)
			{
				RQXUtils.WriteRequestToDisk( printer, jobModifyRequest  );
			}
		}
			
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		final StringRepresentation rep = new StringRepresentation( "<result>Success!</result>", MediaType.TEXT_XML );
		rep.setExpirationDate( new Date() );
		return rep;		
	}
}
