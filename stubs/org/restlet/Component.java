// Stand-in for Restlet (org.restlet.Component): runs its HTTP server connectors over the JDK's com.sun.net.httpserver and hands each call to the default host's application; the system property org.restlet.address binds the connectors to one interface.
package org.restlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.restlet.data.CacheDirective;
import org.restlet.data.Method;
import org.restlet.data.MediaType;
import org.restlet.data.Protocol;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.engine.header.Header;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.routing.VirtualHost;
import org.restlet.util.ClientList;
import org.restlet.util.Series;
import org.restlet.util.ServerList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Component {

    private static final Logger LOGGER = Logger.getLogger("org.restlet");

    private static final String HEADERS = "org.restlet.http.headers";

    private final ServerList servers = new ServerList();
    private final ClientList clients = new ClientList();
    private final VirtualHost defaultHost = new VirtualHost();
    private final List<HttpServer> running = new ArrayList<HttpServer>();
    private final List<ExecutorService> executors = new ArrayList<ExecutorService>();
    private volatile boolean started;

    public ServerList getServers() { return servers; }
    public ClientList getClients() { return clients; }
    public VirtualHost getDefaultHost() { return defaultHost; }
    public boolean isStarted() { return started; }
    public boolean isStopped() { return !started; }

    /** Opens every HTTP server connector; a port that cannot be bound fails the start. */
    public synchronized void start() throws Exception {
        if (started) {
            return;
        }
        try {
            for (Server s : servers) {
                if (s.getProtocol() != Protocol.HTTP) {
                    continue;
                }
                // the system property org.restlet.address (e.g. 127.0.0.1) binds one interface only
                String address = System.getProperty("org.restlet.address");
                HttpServer hs = HttpServer.create(address == null || address.isEmpty() ? new InetSocketAddress(s.getPort())
                        : new InetSocketAddress(address, s.getPort()), 0);
                int maxThreads = 10;
                String mt = s.getContext().getParameters().getFirst("maxThreads") == null ? null
                        : s.getContext().getParameters().getFirst("maxThreads").getValue();
                if (mt != null) {
                    try {
                        maxThreads = Math.max(1, Integer.parseInt(mt.trim()));
                    } catch (NumberFormatException e) {
                        LOGGER.warning("maxThreads is not a number: " + mt);
                    }
                }
                ThreadPoolExecutor ex = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>());
                ex.allowCoreThreadTimeOut(true);
                final int port = s.getPort();
                hs.createContext("/", exchange -> serve(exchange, port));
                hs.setExecutor(ex);
                hs.start();
                running.add(hs);
                executors.add(ex);
                LOGGER.info("Starting the HTTP server on port " + port);
            }
        } catch (IOException e) {
            stopServers();
            throw e;
        }
        started = true;
    }

    public synchronized void stop() throws Exception {
        stopServers();
        started = false;
    }

    /** Set while a thread serves a call: a stop from inside a call lets that call's reply go out first. */
    private static final ThreadLocal<Boolean> SERVING = new ThreadLocal<Boolean>();

    private void stopServers() {
        for (HttpServer hs : running) {
            if (Boolean.TRUE.equals(SERVING.get())) {
                new Thread(() -> hs.stop(1), "restlet-stop").start();
            } else {
                hs.stop(0);
            }
        }
        for (ExecutorService ex : executors) {
            ex.shutdown();
        }
        running.clear();
        executors.clear();
    }

    private void serve(HttpExchange exchange, int port) throws IOException {
        SERVING.set(Boolean.TRUE);
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = "localhost:" + port;
            }
            URI uri = exchange.getRequestURI();
            String rawQuery = uri.getRawQuery();
            String ref = "http://" + host + uri.getRawPath() + (rawQuery == null ? "" : "?" + rawQuery);

            Series<Header> headers = new Series<Header>(Header.class);
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                for (String v : e.getValue()) {
                    headers.add(e.getKey(), v);
                }
            }
            Method method = Method.valueOf(exchange.getRequestMethod());
            Representation entity = null;
            if (Method.POST.equals(method) || Method.PUT.equals(method)) {
                String ct = exchange.getRequestHeaders().getFirst("Content-Type");
                String cl = exchange.getRequestHeaders().getFirst("Content-Length");
                long length = -1;
                if (cl != null) {
                    try {
                        length = Long.parseLong(cl.trim());
                    } catch (NumberFormatException e) {
                        length = -1;
                    }
                }
                entity = new InputRepresentation(exchange.getRequestBody(), ct == null ? null : new MediaType(ct), length);
            }
            Request request = new Request(method, new Reference(ref), entity);
            request.getAttributes().put(HEADERS, headers);
            Response response = new Response(request);
            try {
                defaultHost.handle(request, response);
            } catch (RuntimeException | Error e) {
                LOGGER.log(Level.SEVERE, "Exception or error caught in the resource", e);
                response.setStatus(Status.SERVER_ERROR_INTERNAL);
                response.setEntity(null);
            }
            send(exchange, method, response);
        } finally {
            SERVING.remove();
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Method method, Response response) throws IOException {
        com.sun.net.httpserver.Headers out = exchange.getResponseHeaders();
        Object h = response.getAttributes().get(HEADERS);
        if (h instanceof Series) {
            for (Object o : (Series<?>) h) {
                if (o instanceof Header) {
                    out.add(((Header) o).getName(), ((Header) o).getValue());
                }
            }
        }
        if (!response.getCacheDirectives().isEmpty()) {
            StringBuilder cc = new StringBuilder();
            for (CacheDirective d : response.getCacheDirectives()) {
                if (cc.length() > 0) {
                    cc.append(", ");
                }
                cc.append(d.getName());
            }
            out.set("Cache-Control", cc.toString());
        }
        if (!response.getAllowedMethods().isEmpty()) {
            StringBuilder allow = new StringBuilder();
            for (Method m : response.getAllowedMethods()) {
                if (allow.length() > 0) {
                    allow.append(", ");
                }
                allow.append(m.getName());
            }
            out.set("Allow", allow.toString());
        }
        int code = response.getStatus().getCode();
        Representation entity = response.getEntity();
        if (entity == null || code == 204 || code == 304) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        if (entity.getMediaType() != null) {
            String type = entity.getMediaType().getName();
            if (entity.getCharacterSet() != null && !type.contains("charset")) {
                type += "; charset=" + entity.getCharacterSet().getName();
            }
            out.set("Content-Type", type);
        }
        if (entity.getExpirationDate() != null) {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            out.set("Expires", f.format(entity.getExpirationDate()));
        }
        if (Method.HEAD.equals(method)) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        long size = entity.getSize();
        exchange.sendResponseHeaders(code, size == 0 ? -1 : size < 0 ? 0 : size);
        if (size != 0) {
            try (OutputStream body = exchange.getResponseBody(); InputStream in = entity.getStream()) {
                if (in != null) {
                    in.transferTo(body);
                }
            }
        }
    }
}
