// Stand-in for Restlet (org.restlet.resource.ServerResource): a resource made for one call; dispatches GET/POST/OPTIONS to the overridden methods (the Variant form when it lists variants), 405 when not overridden.
package org.restlet.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.engine.header.Header;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.util.Series;

public abstract class ServerResource {

    private Context context;
    private Request request;
    private Response response;

    public final void init(Context context, Request request, Response response) {
        this.context = context;
        this.request = request;
        this.response = response;
    }

    public Context getContext() { return context; }
    public Request getRequest() { return request; }
    public Response getResponse() { return response; }
    public Reference getReference() { return request.getResourceRef(); }
    public Form getQuery() { return getReference().getQueryAsForm(); }
    public Set<Method> getAllowedMethods() { return response.getAllowedMethods(); }
    public Status getStatus() { return response.getStatus(); }
    public void setStatus(Status status) { response.setStatus(status); }

    /** The media types this resource answers in; none means the no-variant methods are called. */
    public List<Variant> getVariants() {
        return new ArrayList<Variant>();
    }

    private Representation notAllowed() {
        setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        return null;
    }

    protected Representation get() { return notAllowed(); }
    protected Representation get(Variant variant) { return get(); }
    protected Representation post(Representation entity) { return notAllowed(); }
    protected Representation post(Representation entity, Variant variant) { return post(entity); }
    protected Representation options() { return null; }
    protected Representation options(Variant variant) { return options(); }

    /** The listed variant the client accepts (by the Accept header), else the first one; null when none is listed. */
    private Variant preferredVariant() {
        List<Variant> variants = getVariants();
        if (variants == null || variants.isEmpty()) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Series<Header> headers = (Series<Header>) request.getAttributes().get("org.restlet.http.headers");
        Header accept = headers == null ? null : headers.getFirst("Accept");
        if (accept != null) {
            for (Variant v : variants) {
                if (v.getMediaType() != null && accept.getValue().contains(v.getMediaType().getName())) {
                    return v;
                }
            }
        }
        return variants.get(0);
    }

    /** Handles the call: the method's answer becomes the response entity. */
    public Representation handle() {
        Method m = request.getMethod();
        Variant v = preferredVariant();
        Representation result;
        if (Method.GET.equals(m) || Method.HEAD.equals(m)) {
            result = v == null ? get() : get(v);
        } else if (Method.POST.equals(m)) {
            result = v == null ? post(request.getEntity()) : post(request.getEntity(), v);
        } else if (Method.OPTIONS.equals(m)) {
            result = v == null ? options() : options(v);
        } else {
            result = notAllowed();
        }
        response.setEntity(result);
        return result;
    }
}
