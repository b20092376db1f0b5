// Stand-in for Restlet (org.restlet.routing.TemplateRoute): a router's route: a template and the resource class or Restlet it leads to.
package org.restlet.routing;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Reference;
import org.restlet.resource.ServerResource;

public class TemplateRoute {

    private final Template template;
    private final Class<? extends ServerResource> targetClass;
    private final Restlet target;
    private final Context context;

    TemplateRoute(Template template, Class<? extends ServerResource> targetClass, Restlet target, Context context) {
        this.template = template;
        this.targetClass = targetClass;
        this.target = target;
        this.context = context;
    }

    public Template getTemplate() {
        return template;
    }

    public void setMatchingMode(int matchingMode) {
        template.setMatchingMode(matchingMode);
    }

    /** True when the path matches; then the variables and the base reference are set on the request and the call is handled. */
    boolean route(String path, Request request, Response response) {
        Map<String, Object> values = new HashMap<String, Object>();
        int matched = template.parse(path, values);
        if (matched < 0) {
            return false;
        }
        request.getAttributes().putAll(values);
        Reference ref = request.getResourceRef();
        String full = ref.getIdentifierWithoutQuery();
        String base = full.substring(0, full.length() - path.length() + matched);
        ref.setBaseRef(new Reference(base));
        if (target != null) {
            target.handle(request, response);
        } else {
            ServerResource resource;
            try {
                resource = targetClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + targetClass.getName(), e);
            }
            resource.init(context, request, response);
            resource.handle();
        }
        return true;
    }
}
