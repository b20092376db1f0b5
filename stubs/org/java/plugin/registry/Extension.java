// Stand-in for the Java Plug-in Framework (org.java.plugin.registry.Extension): an extension a plug-in declares, with its parameters.
package org.java.plugin.registry;

public interface Extension {

    /** One parameter of an extension. */
    interface Parameter {

        String getId();

        String valueAsString();
    }

    String getId();

    PluginDescriptor getDeclaringPluginDescriptor();

    Parameter getParameter(String id);
}
