/*
 * Restlet Directory that answers every index request with the file jobs.html, served as HTML.
 */
package onyx.dashboard.utils;

import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.ReferenceList;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Directory;

public class HomeDirectory extends Directory
{
	public HomeDirectory(Context context, String rootUri)
	{
		super(context, rootUri);
	}

	/**
	 * The path "jobs.html" is relative, so it resolves against the working directory; the variant
	 * and the directory listing are not used.
	 */
	public Representation getIndexRepresentation(Variant variant, ReferenceList directoryListing)
	{
		Representation index1 = null;
		
		index1 = new FileRepresentation("jobs.html", MediaType.TEXT_HTML);
		
		return index1;
	}
	
    public String getIndexName()
	{
		return "jobs";
	}
}
