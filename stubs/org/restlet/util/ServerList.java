// Stand-in for Restlet (org.restlet.util.ServerList): a component's server connectors.
package org.restlet.util;

import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.Server;
import org.restlet.data.Protocol;

public class ServerList extends CopyOnWriteArrayList<Server> {

    private static final long serialVersionUID = 1L;

    public Server add(Protocol protocol, int port) {
        Server s = new Server(protocol, port);
        add(s);
        return s;
    }
}
