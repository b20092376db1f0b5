/*
 * Helpers for Restlet resources: one adds cross-origin (CORS) headers to a response and echoes the
 * caller's Origin, and the other reads one query-string parameter from the request URI.
 */
package onyx.dashboard.utils;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Parameter;
import org.restlet.engine.header.Header;
import org.restlet.util.Series;

public class HTTPUtils 
{
	public static void addCORSResponseHeaders(Request request, Response response) 
	{
		if (request == null || response == null)
			return;
		
		// Restlet keeps raw HTTP headers as a Series in the attributes map under this key; when
		// the response has none yet, a new Series is created and stored so that the headers added
		// below are sent.
		@SuppressWarnings("unchecked")
		Series<Header> responseHeaders = (Series<Header>) response.getAttributes().get("org.restlet.http.headers");
		if (responseHeaders == null) 
		{
			responseHeaders = new Series<Header>(Header.class);
			response.getAttributes().put("org.restlet.http.headers", responseHeaders);
		}
		@SuppressWarnings("unchecked")
		Series<Header> requestHeaders = (Series<Header>) request.getAttributes().get("org.restlet.http.headers");
		Header orig = null;
		if (requestHeaders != null)
			orig = requestHeaders.getFirst("Origin");
		// The request's Origin value is returned unchanged; with no Origin header, or no request
		// headers at all, the wildcard "*" is sent instead.
		if (orig != null)
			responseHeaders.add("Access-Control-Allow-Origin", orig.getValue());
		else
			responseHeaders.add("Access-Control-Allow-Origin", "*");
		responseHeaders.add("Access-Control-Allow-Methods", "POST, GET");
		responseHeaders.add("Access-Control-Allow-Headers", "Origin, X-Requested-With, Content-Type, Accept");
	}
	
	/**
	 * Used to retrieve HTTP GET parameters
	 * @param request - HTTP request from client
	 * @param parameter - name of the HTTP parameter
	 * @return String - parameter value if found, null otherwise
	 */
	public static String getParameter(Request request, String parameter) 
	{
		// getFirst takes the first value when a parameter repeats, e.g. "?id=3&id=7" gives "3"; a
		// missing parameter leaves the result null.
		Parameter p = request.getResourceRef().getQueryAsForm().getFirst(parameter);
		String parameterValue = null;
		
		if (p != null) 
			parameterValue = p.getValue();
		
		return parameterValue;
	}
}
