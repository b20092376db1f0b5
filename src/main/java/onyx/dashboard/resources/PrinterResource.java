package onyx.dashboard.resources;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Printer Resource Class. With a get all the information about a given printer
 * will be returned.
 */
public class PrinterResource extends ServerResource 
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
	protected Representation get(Variant variant) {
		assert (variant.getMediaType().equals(MediaType.TEXT_XML));

		// The printer id arrives encoded in the URI and is decoded before lookup.
		String printerid = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));
		// Returned as the body, still labelled TEXT_XML, when no printer matches.
		String printerInfo = "Printer Not Found";
		
		Printer p;
		// A missing printer keeps status 200 with the not-found text.
		if ( (p = AutoServ.getPrinter(printerid)) !=null ) {
			try {
				printerInfo = p.getPrinterInfoString();
			} catch (IOException e) {
				// On a read failure the status becomes 500 while the body stays the not-found
				// text.
				setStatus(Status.SERVER_ERROR_INTERNAL);
				e.printStackTrace();
			}
		}
		
		// Add proper CORS response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Prepare the entity which contains the printer info
		StringRepresentation representation = new StringRepresentation(printerInfo, MediaType.TEXT_XML);
		// Set the expiration time
		representation.setExpirationDate(new Date());
		return representation;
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
