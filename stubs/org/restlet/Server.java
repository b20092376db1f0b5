// Stand-in for Restlet (org.restlet.Server): a server connector: protocol, port and its context parameters (maxThreads is read).
package org.restlet;

import org.restlet.data.Protocol;

public class Server {

    private final Protocol protocol;
    private final int port;
    private final Context context = new Context();

    public Server(Protocol protocol, int port) {
        this.protocol = protocol;
        this.port = port;
    }

    public Protocol getProtocol() { return protocol; }
    public int getPort() { return port; }
    public Context getContext() { return context; }
}
