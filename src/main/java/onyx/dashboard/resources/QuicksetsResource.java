package onyx.dashboard.resources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.Quickset;
import onyx.dashboard.utils.RipQueueUtils;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Quicksets Resource Class. With a get all the quickset information about a
 * given printer will be returned.
 */
public class QuicksetsResource extends ServerResource 
{
	@Override
	protected Representation options() 
	{
		// Add proper CORS response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Prepare an empty entity for response
		StringRepresentation representation = new StringRepresentation("", MediaType.TEXT_PLAIN);
		return representation;
	}

	@Override
	protected Representation options(Variant variant) 
	{
		// Add proper CORS header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Prepare an empty entity for response
		StringRepresentation representation = new StringRepresentation("", MediaType.TEXT_PLAIN);
		return representation;
	}
	
	@Override
	protected Representation get(Variant variant) 
	{
		// check to make sure we are in the right format
		assert (variant.getMediaType().equals(MediaType.TEXT_XML));

		// Retrieve the printer id and quickset id
		String printerid = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
		String qid = EncodingUtils.decode((String) getRequest().getAttributes().get("quicksetid"));

		// Find the printer
		Printer p = AutoServ.getPrinter(printerid);
		
		// showData defaults to false; only a case-insensitive "true" turns it on.
		boolean showData = false;
		String showDataParam = HTTPUtils.getParameter(getRequest(), "showData");
		String baseRef = getReference().getBaseRef().toString();
		
		if(showDataParam != null)
		{
			showData = showDataParam.equalsIgnoreCase("true");
		}
	
		// Asking for one quickset by id always returns its full data, whatever showData says.
		if(qid != null)
			showData = true;
		
		ArrayList<String>quicksetIDs = new ArrayList<String>();
		// A single id is listed as is; otherwise all quicksets of the printer are listed, and none
		// when the printer is unknown.
		if(qid != null)
		{
			quicksetIDs.add(qid);
		}
		else if (p != null)
		{
			try {
				quicksetIDs.addAll(p.getPrinterInfo().quicksetList);
			} catch (IOException e) {
				ErrorLog.getInstance().logError(e.getMessage());
				// A read failure leaves the list empty and sets 500, but an empty document is
				// still returned.
				setStatus(Status.SERVER_ERROR_INTERNAL);
			}
		}
		
		// Prepare a string which contains the quickset info
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		
		// Summary mode lists only names and links, with each URI built as base reference plus the
		// encoded name.
		if(!showData)
		{
			sb.append("<quicksets>\n");
			for(String name : quicksetIDs)
			{
				sb.append("\t<quickset name=\"").append(StringEscapeUtils.escapeXml11(name)).append("\"");
				String id = EncodingUtils.encode(name);
				sb.append(" uri=\"").append(baseRef + "/" + id).append("\"");
				sb.append("/>\n");
			}
			sb.append("</quicksets>\n");
		}
		else
		{
			String path;
			ArrayList<Quickset> quicksets = new ArrayList<Quickset>();
			
			// Only the multi-quickset reply is wrapped in <quicksets>; a single quickset is the
			// document root.
			if(qid == null)
			{
				sb.append("<quicksets>\n");
			}
			
			for(String id : quicksetIDs)
			{
				// An unknown printer has no quicksets to return
				if(p == null)
				{
					setStatus(Status.CLIENT_ERROR_NOT_FOUND);
					continue;
				}
				// Default Quickset is a special case
				if(id.compareToIgnoreCase("__Default_Quickset__") == 0)
					path = p.inputFolder + "Info";
				else
					path = p.inputFolder + id + "/Info";
				// Rejects ids such as "../x" whose resolved path leaves the input folder; such
				// entries are skipped and the reply gets 404.
				if(!isInsideFolder(p.inputFolder, path))
				{
					setStatus(Status.CLIENT_ERROR_NOT_FOUND);
					continue;
				}
				// Append the quickset file
				String ontFile = path + "/Default.ONT";
				path += "/Default.set";
				Quickset qs = Quickset.fromSetFile(id, path);
				qs.CutPathPrefix = RipQueueUtils.getNativeCutPathPrefix(ontFile);
				quicksets.add(qs);
			}
			
			for(Quickset qs : quicksets)
			{
				sb.append(qs.writeQuicksetXML(baseRef));
			}
			
			if(qid == null)
			{
				sb.append("</quicksets>\n");
			}
		}

		// Add proper CORS response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Save string as the entity which contains the quickset info
		StringRepresentation representation = new StringRepresentation(sb.toString(), MediaType.TEXT_XML);
		// Expire immediately
		representation.setExpirationDate(new Date());
		return representation;
	}

	/**
	 * Compares canonical paths so "..", "." and links are resolved first; the trailing separator
	 * stops "/in" from matching "/input". Any I/O failure counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Declares TEXT_XML as the only representation this resource produces.
	 */
	public List<Variant> getVariants() {
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.TEXT_XML));
		return variants;
	}
}
