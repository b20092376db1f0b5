// Stand-in for the Java Plug-in Framework (org.java.plugin.standard.StandardPluginLocation): a plug-in in a jar/zip or folder with plugin.xml (or plugin-fragment.xml) at its top.
package org.java.plugin.standard;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.util.IoUtil;

public class StandardPluginLocation implements PluginLocation {

    private final URL context;
    private final URL manifest;

    public StandardPluginLocation(URL context, URL manifest) {
        this.context = context;
        this.manifest = manifest;
    }

    /** The location of the plug-in in the file or folder, or null when it holds no manifest. */
    public static PluginLocation create(File file) throws MalformedURLException {
        if (file.isDirectory()) {
            URL ctx = file.toURI().toURL();
            for (String name : new String[] { "plugin.xml", "plugin-fragment.xml" }) {
                File m = new File(file, name);
                if (m.isFile()) {
                    return new StandardPluginLocation(ctx, m.toURI().toURL());
                }
            }
            return null;
        }
        String lower = file.getName().toLowerCase();
        if (file.isFile() && (lower.endsWith(".jar") || lower.endsWith(".zip"))) {
            URL ctx = new URL("jar:" + file.toURI().toURL() + "!/");
            for (String name : new String[] { "plugin.xml", "plugin-fragment.xml" }) {
                URL m = new URL(ctx, name);
                if (IoUtil.isResourceExists(m)) {
                    return new StandardPluginLocation(ctx, m);
                }
            }
        }
        return null;
    }

    public URL getContextLocation() {
        return context;
    }

    public URL getManifestLocation() {
        return manifest;
    }
}
