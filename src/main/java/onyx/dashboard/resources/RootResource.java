package onyx.dashboard.resources;

import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.utils.HTTPUtils;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Serves a small HTML index page that links to the printer list.
 */
public class RootResource extends ServerResource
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
	protected Representation options(Variant variant) {
		// Add proper CORS header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Prepare an empty entity for response
		StringRepresentation representation = new StringRepresentation("", MediaType.TEXT_PLAIN);
		return representation;
	}
	
	@Override
	protected Representation get(Variant variant) {
		// Only TEXT_HTML is offered by getVariants, unlike the XML resources.
		assert (variant.getMediaType().equals(MediaType.TEXT_HTML));

		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<body>");
		// The link is relative, so it resolves against the URI this page was requested at.
		sb.append("Printer List: <a href=\"onyx/printers\">/onyx/printers</a>");
		sb.append("</body>");
		sb.append("</html>");

		// Add proper CORS response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Prepare the entity which contains the index page
		StringRepresentation representation = new StringRepresentation(sb.toString(), MediaType.TEXT_HTML);
		// No expiration date is set here, unlike the printer resources.
		return representation;
	}
	
	/**
	 * Declares TEXT_HTML as the only representation this resource produces.
	 */
	public List<Variant> getVariants() {
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.TEXT_HTML));
		return variants;
	}
}
