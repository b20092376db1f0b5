// Stand-in for Restlet (org.restlet.Application): an application whose inbound root (made once) handles the calls.
package org.restlet;

import org.restlet.service.MetadataService;

public abstract class Application extends Restlet {

    private final MetadataService metadataService = new MetadataService();
    private Restlet inboundRoot;

    protected Application() {
        super(new Context());
    }

    public abstract Restlet createInboundRoot();

    public MetadataService getMetadataService() {
        return metadataService;
    }

    public synchronized Restlet getInboundRoot() {
        if (inboundRoot == null) {
            inboundRoot = createInboundRoot();
        }
        return inboundRoot;
    }

    public void handle(Request request, Response response) {
        request.setApplication(this);
        getInboundRoot().handle(request, response);
    }
}
