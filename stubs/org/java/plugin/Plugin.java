// Stand-in for the Java Plug-in Framework (org.java.plugin.Plugin): the class a plug-in names to be started on activation.
package org.java.plugin;

public abstract class Plugin {

    private boolean active;

    protected Plugin() {
    }

    protected abstract void doStart() throws Exception;

    protected abstract void doStop() throws Exception;

    public final boolean isActive() {
        return active;
    }

    final void start() throws Exception {
        if (!active) {
            doStart();
            active = true;
        }
    }
}
