// Stand-in for Restlet (org.restlet.util.ClientList): a component's client connectors (files are read directly, so only kept).
package org.restlet.util;

import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.data.Protocol;

public class ClientList extends CopyOnWriteArrayList<Protocol> {

    private static final long serialVersionUID = 1L;
}
