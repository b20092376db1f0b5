// Stand-in for Restlet (org.restlet.Response): the answer to a call: status, entity, headers (attribute "org.restlet.http.headers") and cache directives.
package org.restlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.restlet.data.CacheDirective;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class Response {

    private final Request request;
    private final ConcurrentMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private final List<CacheDirective> cacheDirectives = new ArrayList<CacheDirective>();
    private final Set<Method> allowedMethods = new CopyOnWriteArraySet<Method>();
    private Status status = Status.SUCCESS_OK;
    private Representation entity;

    public Response(Request request) {
        this.request = request;
    }

    public Request getRequest() { return request; }
    public ConcurrentMap<String, Object> getAttributes() { return attributes; }
    public List<CacheDirective> getCacheDirectives() { return cacheDirectives; }
    public Set<Method> getAllowedMethods() { return allowedMethods; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
    public Representation getEntity() { return entity; }
    public void setEntity(Representation entity) { this.entity = entity; }
}
