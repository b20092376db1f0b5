package onyx.dashboard.resources;

import java.util.Date;

import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.RipQueueUtils;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Returns a representation of the status of the printer indicated by 'printerid' 
 */
public class PrinterStatusResource extends ServerResource 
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
	
	/**
	 * Both the plain and the variant GET produce the same XML, so clients with or without content
	 * negotiation get the status.
	 */
	@Override
	protected Representation get() {
		return getPrinterStatus();
    }
	
	@Override
	protected Representation get(final Variant variant) {
		return getPrinterStatus();
    }

	private Representation getPrinterStatus() {

		// The printer id arrives encoded in the URI and is decoded before lookup.
		String printerName = EncodingUtils.decode( (String) getRequest().getAttributes().get("printerid"));
				
		//Construct reply string builder
		final StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<printer_status>");
		sb.append(getStatusString(printerName));
		sb.append("</printer_status>");
		
		// Add proper CORS response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		// Prepare the entity which contains the printer status
		final StringRepresentation representation = new StringRepresentation(sb.toString(), MediaType.TEXT_XML);
		// Expire immediately
		representation.setExpirationDate(new Date());

		return representation;
	}
	
	/**
	 * An empty device status is replaced by a fixed placeholder, so the element is never empty.
	 */
	private String getStatusString(String printerName) {
		String status = "Status Not Available";
		// The result must not be null, since length() is called on it directly.
		String printerDeviceStatus = RipQueueUtils.getNativePrinterDeviceStatus(printerName);
		if (printerDeviceStatus.length() > 0) {
			status = printerDeviceStatus;
		}
		return status;
	}
}
