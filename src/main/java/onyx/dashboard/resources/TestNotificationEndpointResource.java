package onyx.dashboard.resources;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.utils.HTTPUtils;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Logs each request URI to a local file and echoes it back; POST and GET behave the same.
 */
public class TestNotificationEndpointResource extends ServerResource {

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
	 * The request entity is never read; only the request URI is logged and echoed.
	 */
	protected Representation post(final Representation entity,
            final Variant variant) {
		assert (variant.getMediaType().equals(MediaType.TEXT_XML));

		String ref = getReference().toString();
		
		// Append the requested reference to the notification log; failures are ignored
		try {
			// Opened in append mode so every call adds one line and earlier entries stay.
			FileWriter notify_log = new FileWriter("c:/temp/notification_endpoint.txt", true);
			BufferedWriter bw = new BufferedWriter(notify_log);
			PrintWriter out = new PrintWriter(bw);
			out.println(ref);
			// Closing the PrintWriter flushes the buffer and closes the underlying file.
			out.close();
		} catch (IOException e) {
		}
		
		// The reply is always 200, whether or not the log write succeeded.
		setStatus(Status.SUCCESS_OK);
		
		// Add proper CORS response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		// The body is plain text, even though the assertion above expects an XML variant.
		return new StringRepresentation("Endpoint notification: " + ref, MediaType.TEXT_PLAIN);
    }
	
	@Override
	protected Representation get(Variant variant) {
		assert (variant.getMediaType().equals(MediaType.TEXT_XML));

		String ref = getReference().toString();
		
		// Append the requested reference to the notification log; failures are ignored
		try {
			FileWriter notify_log = new FileWriter("c:/temp/notification_endpoint.txt", true);
			BufferedWriter bw = new BufferedWriter(notify_log);
			PrintWriter out = new PrintWriter(bw);
			out.println(ref);
			out.close();
		} catch (IOException e) {
		}
		
		setStatus(Status.SUCCESS_OK);
		
		// Add proper CORS response header
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		return new StringRepresentation("Endpoint notification: " + ref, MediaType.TEXT_PLAIN);
    }
	
	/**
	 * Declares TEXT_XML as the only representation this resource offers.
	 */
	public List<Variant> getVariants() {
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.TEXT_XML));
		return variants;
	}
}
