// Stand-in for the Java Plug-in Framework (org.java.plugin.util.IoUtil): I/O helpers.
package org.java.plugin.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class IoUtil {

    private IoUtil() {
    }

    /** True when the resource at the URL can be opened (for example a file inside a jar). */
    public static boolean isResourceExists(URL url) {
        if ("file".equalsIgnoreCase(url.getProtocol())) {
            try {
                return new java.io.File(url.toURI()).exists();
            } catch (java.net.URISyntaxException | IllegalArgumentException e) {
                return false;
            }
        }
        try (InputStream in = url.openStream()) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
