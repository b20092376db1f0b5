// Stand-in for the Java Plug-in Framework (org.java.plugin.ObjectFactory): makes plug-in managers.
package org.java.plugin;

import org.java.plugin.standard.StandardPluginManager;

public abstract class ObjectFactory {

    public static ObjectFactory newInstance() {
        return new ObjectFactory() {
            public PluginManager createManager() {
                return new StandardPluginManager();
            }
        };
    }

    public abstract PluginManager createManager();
}
