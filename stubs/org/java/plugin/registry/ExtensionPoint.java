// Stand-in for the Java Plug-in Framework (org.java.plugin.registry.ExtensionPoint): a plug-in's extension point and the extensions connected to it.
package org.java.plugin.registry;

import java.util.Collection;

public interface ExtensionPoint {

    String getId();

    Collection<Extension> getConnectedExtensions();
}
