/*
 * Serves the text of a cutter configuration file as XML. The file is read from a path relative to
 * the server's working directory. OPTIONS requests get an empty plain-text body with the response
 * headers added. GET returns the file contents, with status 404 when the file is absent,
 * unreadable or empty.
 */
package onyx.dashboard.resources;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.utils.HTTPUtils;

import org.apache.commons.io.FileUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class CutterListResource extends ServerResource {
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}
	protected Representation get(Variant variant) {		
		assert(variant.getMediaType().equals(MediaType.TEXT_XML));		
		
		String xml=null;
		
		// The path is relative, so it resolves against the directory the process was started from:
		// two levels up, then into Server.
		File file = new File("../../Server/Cutters.cfg");
		if(file.exists())
		{			
		    try {
		    	xml=FileUtils.readFileToString(file, Charset.defaultCharset());
			} catch (IOException e) {
				e.printStackTrace();
			}					    
		}
				
		// A missing file and a failed read both leave xml null, so they reach this check together
		// with an empty file.
		if(xml==null || xml.length()==0)
		{					
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);									
		}
		
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());				
		StringRepresentation rep = new StringRepresentation(xml,MediaType.TEXT_XML);
		// Setting the expiration to the moment of creation marks the reply as already stale, so
		// clients fetch it again each time.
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
