// Stand-in for Restlet (org.restlet.data.Protocol): a connector protocol.
package org.restlet.data;

public final class Protocol {

    public static final Protocol HTTP = new Protocol("HTTP");
    public static final Protocol FILE = new Protocol("FILE");

    private final String name;

    private Protocol(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public String toString() { return name; }
}
