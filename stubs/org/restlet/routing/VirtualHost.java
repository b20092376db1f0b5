// Stand-in for Restlet (org.restlet.routing.VirtualHost): the component's host, holding the attached application.
package org.restlet.routing;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;

public class VirtualHost extends Restlet {

    private volatile Restlet application;

    public void attach(Restlet application) {
        this.application = application;
    }

    public void handle(Request request, Response response) {
        Restlet a = application;
        if (a == null) {
            response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        } else {
            a.handle(request, response);
        }
    }
}
