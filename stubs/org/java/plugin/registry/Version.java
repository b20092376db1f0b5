// Stand-in for the Java Plug-in Framework (org.java.plugin.registry.Version): a plug-in version as written in its manifest.
package org.java.plugin.registry;

public final class Version {

    private final String text;

    public Version(String text) {
        this.text = text == null ? "0.0.0" : text;
    }

    public String toString() {
        return text;
    }
}
