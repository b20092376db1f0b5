/*
 * Answers GET with an empty body and OPTIONS with an empty text body plus the response headers,
 * while advertising only an XML variant. It keeps no state and reads nothing from the request.
 */
package onyx.dashboard.resources;

import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.utils.HTTPUtils;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

public class DivertedResource extends ServerResource {
	
	protected Representation options() {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(),getResponse());
		return new StringRepresentation("",MediaType.TEXT_PLAIN);		
	}

	/**
	 * The no-variant overload returns empty plain text. When the XML variant is negotiated, the
	 * overload below returns an empty string with no explicit media type.
	 */
	protected Representation get() {
		return new StringRepresentation("",MediaType.TEXT_PLAIN);
	}
	
	protected Representation get(Variant variant) {		
		return new StringRepresentation("");
	}
	@Override
	public List<Variant> getVariants() {
		List<Variant> vars = new LinkedList<Variant>();
		vars.add(new Variant(MediaType.TEXT_XML));		
		return vars;
	}
	
	
}
