// Stand-in for the Java Plug-in Framework (org.java.plugin.standard.StandardPluginManager): reads plug-in manifests (plugin / plugin-fragment: runtime libraries, requires, extension points, extensions with parameters), loads plug-in classes from their jars or folders.
package org.java.plugin.standard;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.java.plugin.JpfException;
import org.java.plugin.Plugin;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;
import org.java.plugin.registry.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StandardPluginManager extends PluginManager {

    /** A published plug-in as its manifest describes it. */
    private static final class Descriptor implements PluginDescriptor {
        final String id;
        final Version version;
        final String pluginClassName;
        final URL context;
        final List<String> libraries = new ArrayList<String>();
        final List<String> requires = new ArrayList<String>();
        final Map<String, Point> points = new LinkedHashMap<String, Point>();
        final List<Ext> extensions = new ArrayList<Ext>();

        Descriptor(String id, String version, String pluginClassName, URL context) {
            this.id = id;
            this.version = new Version(version);
            this.pluginClassName = pluginClassName;
            this.context = context;
        }

        public String getId() { return id; }
        public Version getVersion() { return version; }
        public String toString() { return id + "@" + version; }
    }

    private final class Point implements ExtensionPoint {
        final String pluginId;
        final String id;

        Point(String pluginId, String id) {
            this.pluginId = pluginId;
            this.id = id;
        }

        public String getId() { return id; }

        public Collection<Extension> getConnectedExtensions() {
            List<Extension> list = new ArrayList<Extension>();
            synchronized (StandardPluginManager.this) {
                for (Descriptor d : plugins.values()) {
                    for (Ext e : d.extensions) {
                        if (e.pluginId.equals(pluginId) && e.pointId.equals(id)) {
                            list.add(e);
                        }
                    }
                }
            }
            return list;
        }
    }

    private static final class Ext implements Extension {
        final String id;
        final String pluginId;
        final String pointId;
        final Descriptor declaring;
        final Map<String, String> parameters = new LinkedHashMap<String, String>();

        Ext(String id, String pluginId, String pointId, Descriptor declaring) {
            this.id = id;
            this.pluginId = pluginId;
            this.pointId = pointId;
            this.declaring = declaring;
        }

        public String getId() { return id; }
        public PluginDescriptor getDeclaringPluginDescriptor() { return declaring; }

        public Parameter getParameter(final String parameterId) {
            if (!parameters.containsKey(parameterId)) {
                return null;
            }
            final String value = parameters.get(parameterId);
            return new Parameter() {
                public String getId() { return parameterId; }
                public String valueAsString() { return value; }
            };
        }
    }

    private final Map<String, Descriptor> plugins = new LinkedHashMap<String, Descriptor>();
    private final Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();
    private final Map<String, Plugin> activated = new HashMap<String, Plugin>();

    private final PluginRegistry registry = new PluginRegistry() {
        public PluginDescriptor getPluginDescriptor(String pluginId) {
            synchronized (StandardPluginManager.this) {
                return plugins.get(pluginId);
            }
        }

        public ExtensionPoint getExtensionPoint(String pluginId, String pointId) {
            synchronized (StandardPluginManager.this) {
                Descriptor d = plugins.get(pluginId);
                return d == null ? null : d.points.get(pointId);
            }
        }
    };

    public PluginRegistry getRegistry() {
        return registry;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String attr(Element e, String name) {
        String v = e.getAttribute(name);
        return v == null || v.isEmpty() ? null : v;
    }

    private static Document parse(URL manifest) throws JpfException {
        try (InputStream in = manifest.openStream()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setValidating(false);
            f.setNamespaceAware(false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder b = f.newDocumentBuilder();
            return b.parse(in, manifest.toExternalForm());
        } catch (Exception e) {
            throw new JpfException("cannot read plug-in manifest " + manifest, e);
        }
    }

    private static void readBody(Element root, Descriptor target, Descriptor declaring) {
        for (Element runtime : children(root, "runtime")) {
            for (Element lib : children(runtime, "library")) {
                String type = attr(lib, "type");
                if (type == null || type.equals("code")) {
                    target.libraries.add(attr(lib, "path") == null ? "" : attr(lib, "path"));
                }
            }
        }
        for (Element req : children(root, "requires")) {
            for (Element imp : children(req, "import")) {
                if (attr(imp, "plugin-id") != null) {
                    target.requires.add(attr(imp, "plugin-id"));
                }
            }
        }
        for (Element ext : children(root, "extension")) {
            Ext e = new Ext(attr(ext, "id"), attr(ext, "plugin-id"), attr(ext, "point-id"), declaring);
            for (Element p : children(ext, "parameter")) {
                e.parameters.put(attr(p, "id"), p.hasAttribute("value") ? p.getAttribute("value") : p.getTextContent().trim());
            }
            if (e.pluginId != null && e.pointId != null) {
                target.extensions.add(e);
            }
        }
    }

    public synchronized Map<String, PluginDescriptor> publishPlugins(PluginLocation[] locations) throws JpfException {
        Map<String, PluginDescriptor> published = new LinkedHashMap<String, PluginDescriptor>();
        List<Element> fragments = new ArrayList<Element>();
        List<URL> fragmentContexts = new ArrayList<URL>();
        for (PluginLocation loc : locations) {
            if (loc == null || loc.getManifestLocation() == null) {
                continue;
            }
            Element root = parse(loc.getManifestLocation()).getDocumentElement();
            if (root.getTagName().equals("plugin-fragment")) {
                fragments.add(root);
                fragmentContexts.add(loc.getContextLocation());
                continue;
            }
            if (!root.getTagName().equals("plugin") || attr(root, "id") == null) {
                throw new JpfException("not a plug-in manifest: " + loc.getManifestLocation());
            }
            Descriptor d = new Descriptor(attr(root, "id"), attr(root, "version"), attr(root, "class"), loc.getContextLocation());
            readBody(root, d, d);
            for (Element ep : children(root, "extension-point")) {
                if (attr(ep, "id") != null) {
                    d.points.put(attr(ep, "id"), new Point(d.id, attr(ep, "id")));
                }
            }
            plugins.put(d.id, d);
            published.put(d.id, d);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Element root = fragments.get(i);
            Descriptor host = plugins.get(attr(root, "plugin-id"));
            if (host == null) {
                continue;
            }
            Descriptor part = new Descriptor(host.id, null, null, fragmentContexts.get(i));
            readBody(root, part, host);
            for (String lib : part.libraries) {
                host.libraries.add(resolve(fragmentContexts.get(i), lib));
            }
            host.requires.addAll(part.requires);
            host.extensions.addAll(part.extensions);
        }
        return published;
    }

    /** A library path as an absolute URL string (kept as given when it already is one). */
    private static String resolve(URL context, String path) {
        try {
            URL u = libraryUrl(context, path);
            return u == null ? path : u.toExternalForm();
        } catch (MalformedURLException e) {
            return path;
        }
    }

    /** The class-path URL of a library: the plug-in jar itself, a folder in the plug-in, or a jar beside it. */
    private static URL libraryUrl(URL context, String path) throws MalformedURLException {
        if (path.contains(":")) {
            return new URL(path);
        }
        String ctx = context.toExternalForm();
        String jar = null;
        if (ctx.startsWith("jar:")) {
            jar = ctx.substring(4, ctx.indexOf("!/") < 0 ? ctx.length() : ctx.indexOf("!/"));
        } else if (ctx.toLowerCase().endsWith(".jar") || ctx.toLowerCase().endsWith(".zip")) {
            jar = ctx;
        }
        if (jar != null) {
            if (path.isEmpty() || path.equals("/") || path.equals(".")) {
                return new URL(jar);
            }
            // a folder inside the plug-in jar
            return path.endsWith("/") ? new URL("jar:" + jar + "!/" + (path.startsWith("/") ? path.substring(1) : path)) : null;
        }
        if (!ctx.endsWith("/")) {
            ctx += "/";
        }
        return new URL(new URL(ctx), path.isEmpty() ? "./" : path);
    }

    private void collectUrls(Descriptor d, Set<URL> urls, Set<String> seen) {
        if (!seen.add(d.id)) {
            return;
        }
        if (d.libraries.isEmpty()) {
            try {
                URL u = libraryUrl(d.context, "");
                if (u != null) {
                    urls.add(u);
                }
            } catch (MalformedURLException e) {
                // no class path from this plug-in
            }
        }
        for (String lib : d.libraries) {
            try {
                URL u = libraryUrl(d.context, lib);
                if (u != null) {
                    urls.add(u);
                }
            } catch (MalformedURLException e) {
                // a library that cannot be named is left out
            }
        }
        for (String r : d.requires) {
            Descriptor rd = plugins.get(r);
            if (rd != null) {
                collectUrls(rd, urls, seen);
            }
        }
    }

    public synchronized ClassLoader getPluginClassLoader(PluginDescriptor descriptor) {
        ClassLoader cl = loaders.get(descriptor.getId());
        if (cl == null) {
            Descriptor d = plugins.get(descriptor.getId());
            Set<URL> urls = new LinkedHashSet<URL>();
            if (d != null) {
                collectUrls(d, urls, new HashSet<String>());
            }
            cl = new URLClassLoader(urls.toArray(new URL[0]), StandardPluginManager.class.getClassLoader());
            loaders.put(descriptor.getId(), cl);
        }
        return cl;
    }

    public synchronized void activatePlugin(String id) throws PluginLifecycleException {
        activate(id, new HashSet<String>());
    }

    private void activate(String id, Set<String> path) throws PluginLifecycleException {
        if (activated.containsKey(id)) {
            return;
        }
        Descriptor d = plugins.get(id);
        if (d == null) {
            throw new PluginLifecycleException("plug-in " + id + " is not published");
        }
        if (!path.add(id)) {
            throw new PluginLifecycleException("plug-in " + id + " requires itself");
        }
        for (String r : d.requires) {
            activate(r, path);
        }
        Plugin plugin = null;
        if (d.pluginClassName != null) {
            try {
                Class<?> c = getPluginClassLoader(d).loadClass(d.pluginClassName);
                plugin = (Plugin) c.getDeclaredConstructor().newInstance();
                startPlugin(plugin);
            } catch (Exception | LinkageError e) {
                throw new PluginLifecycleException("cannot activate plug-in " + id + ": " + e, e);
            }
        }
        activated.put(id, plugin);
    }
}
