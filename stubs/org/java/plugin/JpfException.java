// Stand-in for the Java Plug-in Framework (org.java.plugin.JpfException): a plug-in framework failure.
package org.java.plugin;

public class JpfException extends Exception {

    private static final long serialVersionUID = 1L;

    public JpfException(String message) {
        super(message);
    }

    public JpfException(String message, Throwable cause) {
        super(message, cause);
    }
}
