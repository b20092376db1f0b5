package onyx.framework.utils;

import java.awt.Component;
import java.util.Properties;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;

@LanguageResourceKey("framework/utils")
public class HTTPProxy {

    /**
     * These defaults are used until a setter, the constructor or the dialog changes them.
     */
    String server = "127.0.0.1";

    int port = DEFAULT_PORT;

    boolean usingProxy = false;

    public static final int DEFAULT_PORT = 80;

    /**
     * Key for option that specifies whether a proxy server is enabled
     */
    public static final String PROXY_ENABLED = "proxyEnabled";

    /**
     * Key for option that specifies proxy server host
     */
    public static final String PROXY_SERVER = "proxyServer";

    /**
     * Key for option that specifies proxy server port
     */
    public static final String PROXY_PORT = "proxyPort";

    /**
     * Creates a new <code>HTTPProxy</code> with default options
     */
    public HTTPProxy() {
    }

    /**
     * Creates a new <code>HTTPProxy</code> with the specified options
     * 
     * @param server
     *            host of the proxy server
     * @param port
     *            port of the proxy server
     * @param usingProxy
     *            if true will use
     */
    public HTTPProxy(String server, int port, boolean usingProxy) {
        this.server = server;
        this.port = port;
        this.usingProxy = usingProxy;

        // Constructing an instance changes the JVM-wide proxy properties straight away, for every
        // connection in the process.
        enableProxy(this.usingProxy);
    }

    /**
     * Returns the host that will be used as a proxy server
     * 
     * @return the host that will be used as a proxy server
     */
    public String getServer() {
        return server;
    }

    /**
     * Sets the host that will be used as a proxy server
     * 
     * @param server
     *            host of the proxy server
     */
    public void setServer(String server) {
        // Changing the server or port does not touch the system properties until enableProxy is
        // run again.
        this.server = server;
    }

    /**
     * Returns the port that will be used as a proxy server port.
     * 
     * @return the port that will be used as a proxy server port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the port that will be used as a proxy server port.
     * 
     * @param port
     *            port of the proxy server
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns true if the proxy server will be used
     * 
     * @return true if the proxy server will be used, false otherwise
     */
    public boolean isUsingProxy() {
        return usingProxy;
    }

    /**
     * Specifies whether or not the proxy server will be used
     * 
     * @param usingProxy
     *            if true will use the server, otherwise will not use a proxy
     */
    public void setUsingProxy(boolean usingProxy) {
        this.usingProxy = usingProxy;
        enableProxy(this.usingProxy);
    }

    /**
     * If enabled is true, enables the HTTP proxy by setting the JVM system
     * properties; otherwise removes them.
     * 
     * @param enabled
     *            enabled
     */
    final void enableProxy(boolean enabled) {
        Properties props = System.getProperties();
        if (enabled) {
            // The same host and port are used for both HTTP and HTTPS.
            props.setProperty("http.proxyHost", server);
            props.setProperty("http.proxyPort", String.valueOf(port));
            props.setProperty("https.proxyHost", server);
            props.setProperty("https.proxyPort", String.valueOf(port));
        } else {
            // Disabling removes the keys for the whole JVM, including any that were set by other
            // code.
            props.remove("http.proxyHost");
            props.remove("http.proxyPort");
            props.remove("https.proxyHost");
            props.remove("https.proxyPort");
        }
    }

    /**
     * Returns a <code>BasicDialog</code> that allows the user to configure a
     * <code>HTTPProxy</code> instance.
     * 
     * @param parentComponent
     *            the parent <code>Component</code> used to position the
     *            dialog
     * @return a new <code>BasicDialog</code> instance
     */
    public BasicDialog getConfigurationDialog(Component parentComponent) {
        return new ConfigurationDialog(this, parentComponent);
    }

    /**
     * This gives host:port even when the proxy is disabled.
     */
    @Override
    public String toString() {
        return server + ":" + port;
    }

    /**
     * Returns the string associated with the localized string key
     * <code>key</code>.
     * 
     * @param key
     *            key associated with the localized string to return
     * @return the string associated with the localized string key
     *         <code>key</code>
     */
    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(HTTPProxy.class, key);
    }
}
