// Stand-in for the Java Plug-in Framework (org.java.plugin.registry.PluginDescriptor): a published plug-in.
package org.java.plugin.registry;

public interface PluginDescriptor {

    String getId();

    Version getVersion();
}
