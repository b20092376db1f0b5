// Stand-in for the Java Plug-in Framework (org.java.plugin.registry.PluginRegistry): the published plug-ins and extension points.
package org.java.plugin.registry;

public interface PluginRegistry {

    /** The plug-in with that id, or null. */
    PluginDescriptor getPluginDescriptor(String pluginId);

    /** The extension point of the plug-in, or null. */
    ExtensionPoint getExtensionPoint(String pluginId, String pointId);
}
