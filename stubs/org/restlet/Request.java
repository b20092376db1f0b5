// Stand-in for Restlet (org.restlet.Request): an incoming call: method, references, headers (attribute "org.restlet.http.headers"), route variables and entity.
package org.restlet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.representation.Representation;

public class Request {

    private final Method method;
    private final Reference resourceRef;
    private final Reference originalRef;
    private final Representation entity;
    private final ConcurrentMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private Application application;

    public Request(Method method, Reference resourceRef, Representation entity) {
        this.method = method;
        this.resourceRef = resourceRef;
        this.originalRef = new Reference(resourceRef.toString());
        this.entity = entity;
    }

    public Method getMethod() { return method; }
    public Reference getResourceRef() { return resourceRef; }
    public Reference getOriginalRef() { return originalRef; }
    public Representation getEntity() { return entity; }
    public ConcurrentMap<String, Object> getAttributes() { return attributes; }

    Application getApplication() { return application; }
    void setApplication(Application application) { this.application = application; }
}
