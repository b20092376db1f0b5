// Stand-in for Restlet (org.restlet.routing.Router): hands each call to the first route whose template matches the path (resource classes whole path, Restlets by prefix).
package org.restlet.routing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;
import org.restlet.resource.ServerResource;

public class Router extends Restlet {

    private final List<TemplateRoute> routes = new CopyOnWriteArrayList<TemplateRoute>();

    public Router(Context context) {
        super(context);
    }

    public TemplateRoute attach(String pathTemplate, Class<? extends ServerResource> targetClass) {
        TemplateRoute r = new TemplateRoute(new Template(pathTemplate, Template.MODE_EQUALS), targetClass, null, getContext());
        routes.add(r);
        return r;
    }

    public TemplateRoute attach(String pathTemplate, Restlet target) {
        TemplateRoute r = new TemplateRoute(new Template(pathTemplate, Template.MODE_STARTS_WITH), null, target, getContext());
        routes.add(r);
        return r;
    }

    public void handle(Request request, Response response) {
        String path = request.getResourceRef().getPath();
        for (TemplateRoute r : routes) {
            if (r.route(path, request, response)) {
                return;
            }
        }
        response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
    }
}
