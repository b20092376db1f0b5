// Stand-in for the Java Plug-in Framework (org.java.plugin.PluginManager): publishes plug-ins from their locations, activates them and gives their class loaders.
package org.java.plugin;

import java.net.URL;
import java.util.Map;

import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;

public abstract class PluginManager {

    /** Where a plug-in is: its context (jar or folder) and its manifest. */
    public interface PluginLocation {

        URL getContextLocation();

        URL getManifestLocation();
    }

    public abstract PluginRegistry getRegistry();

    /** Reads the manifests and registers the plug-ins; returns them by id. */
    public abstract Map<String, PluginDescriptor> publishPlugins(PluginLocation[] locations) throws JpfException;

    public abstract void activatePlugin(String id) throws PluginLifecycleException;

    public abstract ClassLoader getPluginClassLoader(PluginDescriptor descriptor);

    /** Lets subclasses in other packages start a plug-in object. */
    protected static void startPlugin(Plugin plugin) throws Exception {
        plugin.start();
    }
}
