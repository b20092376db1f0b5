// Stand-in for the Java Plug-in Framework (org.java.plugin.PluginLifecycleException): a plug-in that cannot be activated.
package org.java.plugin;

public class PluginLifecycleException extends JpfException {

    private static final long serialVersionUID = 1L;

    public PluginLifecycleException(String message) {
        super(message);
    }

    public PluginLifecycleException(String message, Throwable cause) {
        super(message, cause);
    }
}
