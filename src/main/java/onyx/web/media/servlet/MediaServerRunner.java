package onyx.web.media.servlet;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import onyx.web.media.servlet.Media;

/**
 * Serves the media servlet (onyx.web.media.servlet.Media) at http://127.0.0.1:&lt;port&gt;/Media in an
 * embedded servlet container. The servlet finds its catalogue through its paths.properties.
 * Usage: MediaServerRunner [port] (default 8089; 0 picks a free port).
 */
public final class MediaServerRunner {

	private MediaServerRunner() {
	}

	/**
	 * Starts the container on 127.0.0.1 and returns it; {@link #port(Server)} tells the port.
	 */
	public static Server start(int port) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.addServlet(Media.class, "/Media");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Media servlet at http://127.0.0.1:" + port(server) + "/Media");
		server.join();
	}
}
