/*
 * Serves the print history as one XML document and answers CORS preflight requests. `get` reads
 * four query parameters and writes the root element with the server's time-zone offset. It then
 * takes one of two paths: a plain list of history printers, or the history records changed since
 * the given times. On the second path it can also add job snapshots, looked up by the lower-cased
 * printer and job names gathered from those records. Every response, including OPTIONS, carries
 * the CORS headers added by `HTTPUtils`.
 */
package onyx.dashboard.resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.PrintHistoryJobSnapShot;
import onyx.dashboard.utils.PrintHistoryRecord;
import onyx.dashboard.utils.PrintHistoryRecordJob;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class PrintHistoryResource extends ServerResource 
{
	/**
	 * Preflight response with an empty body, so a browser on another origin may go on to send the
	 * real GET.
	 */
	@Override 
	protected Representation options()
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	@Override 
	protected Representation options(Variant variant)
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	/**
	 * Builds the whole reply in a single `StringBuilder`; the records and snapshots are written as
	 * they come and are never held as a DOM.
	 */
	@Override 
	protected Representation get(Variant variant)
	{
		assert variant.getMediaType().equals(MediaType.TEXT_XML);
		
		// `getValues` gives null for a missing parameter, and the rest of the method copes with
		// that: the times fall back to 0 and the flags count as false.
		String record_since_str = getQuery().getValues("record_since");
		String modified_since_str = getQuery().getValues("modified_since");
		String job_snapshots_str = getQuery().getValues("job_snapshots");
		String history_printers_str = getQuery().getValues("history_printers");
		
		long record_since_long = str2Long(record_since_str, 0);
		long modified_since_long = str2Long(modified_since_str, 0);

		StringBuilder retval = new StringBuilder();

		retval.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		
		// The `Z` pattern prints the RFC 822 offset of the server's default zone, such as `-0500`,
		// so clients can read the record times in that zone.
		SimpleDateFormat date_format_zone = new SimpleDateFormat("Z");
        retval.append("<PrintHistory timezone=\"" + date_format_zone.format(new Date()) + "\">\n");
		
        // Only a case-insensitive `true` turns this on, so `TRUE` does and `1` or `yes` do not;
        // when it is on, records and snapshots are left out.
        boolean history_printers_bool = (history_printers_str != null) && (0 == history_printers_str.compareToIgnoreCase("true"));
        if (history_printers_bool)
        {
	        retval.append("<Printers>\n");
	        List<String> history_printers_list = PrintHistoryRecord.GetPrintHistoryPrinters();
	        for (String printer : history_printers_list)
	        	retval.append("<Printer>" + StringEscapeUtils.escapeXml11(printer) + "</Printer>\n");
	        	
	        retval.append("</Printers>\n");
        }
        else
        {
			// Add the print history record xml
			List<PrintHistoryRecord> record_since_list = PrintHistoryRecord.GetPrintHistoryRecord_Since(record_since_long, modified_since_long);
			// Maps each lower-cased printer name to the set of lower-cased job names seen in its
			// records; the sets drop duplicate jobs from records that repeat.
			Map<String, Set<String>> jobs_map = new HashMap<String, Set<String>>();
			for (PrintHistoryRecord r : record_since_list)
			{
		        retval.append(r.toXmlString() + "\n");
		        
		        String key = r.getPrinter().toLowerCase();
		        if (jobs_map.get(key) == null)
		        	jobs_map.put(key, new HashSet<String>());
		        
	        	for (PrintHistoryRecordJob j : r.getJobs())
	        		jobs_map.get(key).add(j.getJobname().toLowerCase());
			}
			
			// Snapshots can only appear on the records path, and they cover only the jobs
			// collected in `jobs_map` above.
			boolean incl_job_snapshots = (job_snapshots_str != null) && (0 == job_snapshots_str.compareToIgnoreCase("true"));
			if (incl_job_snapshots)
			{
				retval.append("<JobSnapShots>");
				
				// The parent of the base reference is the root that the `printers/.../jobs` links
				// below are built on.
				String URL = getReference().getBaseRef().getParentRef().toString();
				
				List<Job> snapshots_list = PrintHistoryJobSnapShot.GetJobSnapShots(jobs_map);
				for (Iterator<Job> i = snapshots_list.iterator(); i.hasNext();)
				{
					Job j = i.next();
					String printer = j.printer;
					// A pooled job's printer name ends with the device in brackets. For printer
					// `Big(Dev1)` and device `Dev1`, the suffix `(Dev1)` (6 chars) is shorter than
					// 9 and matches, which leaves `Big`. The strict `>` keeps a name made only of
					// the suffix from turning into an empty string.
					if (j.print_pooling_device.length() > 0)
					{
						String print_pooling_conext = "(" + j.print_pooling_device + ")";
						// Strip off the print pooled device name, if any.
						if (printer.length() > print_pooling_conext.length() && printer.endsWith(print_pooling_conext))
							printer = printer.substring(0, printer.length() - print_pooling_conext.length());
					}
					
					retval.append(j.writeShortJobXML(URL + "printers/" + EncodingUtils.encode(printer) + "/jobs", false, true, true));
				}
				
				retval.append("</JobSnapShots>");
			}
        }
		
		retval.append("</PrintHistory>");
		
		// Added at the end, just before returning, so the CORS headers go on the same response
		// that carries the XML.
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		return new StringRepresentation(retval.toString(), MediaType.TEXT_XML);
	}
	
	/**
	 * Offers only text/xml, which is why `get` can assert that media type.
	 */
	@Override
	public List<Variant> getVariants() 
	{
		List<Variant> retval = new LinkedList<Variant>();
		retval.add(new Variant(MediaType.TEXT_XML));
		return retval;
	}
	
	/**
	 * Parses a decimal long and returns `default_val` for null, empty or unparseable input. For
	 * example, `1700` gives 1700, while `abc` or `99999999999999999999` (overflow) gives the
	 * default.
	 */
	private long str2Long(String s, long default_val)
	{
		if (s == null || s.length() == 0)
			return default_val;

		long retval = default_val;
		try
		{
			retval = java.lang.Long.parseLong(s);
		}
		catch (Exception e)
		{
			// Some kind of exception, just return the default.
		}

		return retval;
	}
}
