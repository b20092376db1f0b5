// Stand-in for Restlet (org.restlet.resource.Directory): serves the files under a root folder (file: URI); names without extension and folder indexes are matched to the file of that name with one extension.
package org.restlet.resource;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.ReferenceList;
import org.restlet.data.Status;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;

public class Directory extends Restlet {

    private final String rootUri;

    public Directory(Context context, String rootUri) {
        super(context);
        this.rootUri = rootUri;
    }

    /** The representation of a folder that has no index file: none here. */
    public Representation getIndexRepresentation(Variant variant, ReferenceList directoryContent) {
        return null;
    }

    public String getIndexName() {
        return "index";
    }

    static MediaType mediaTypeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
        case "html": case "htm": return MediaType.TEXT_HTML;
        case "txt": return MediaType.TEXT_PLAIN;
        case "xml": case "xsl": return MediaType.TEXT_XML;
        case "jpg": case "jpeg": return MediaType.IMAGE_JPEG;
        case "css": return new MediaType("text/css");
        case "js": return new MediaType("application/javascript");
        case "json": return new MediaType("application/json");
        case "png": return new MediaType("image/png");
        case "gif": return new MediaType("image/gif");
        case "svg": return new MediaType("image/svg+xml");
        case "ico": return new MediaType("image/x-icon");
        case "pdf": return new MediaType("application/pdf");
        case "woff": return new MediaType("font/woff");
        case "woff2": return new MediaType("font/woff2");
        case "ttf": return new MediaType("font/ttf");
        default: return MediaType.APPLICATION_OCTET_STREAM;
        }
    }

    /** The file named base with one extension in the folder (html first), or null; "jobs.DEU.html" is no variant of "jobs". */
    private static File negotiate(File folder, String base) {
        File[] candidates = folder.listFiles((dir, name) -> name.startsWith(base + ".") && name.indexOf('.', base.length() + 1) < 0
                && new File(dir, name).isFile());
        if (candidates == null || candidates.length == 0) {
            return null;
        }
        Arrays.sort(candidates);
        for (File f : candidates) {
            if (mediaTypeOf(f.getName()) == MediaType.TEXT_HTML) {
                return f;
            }
        }
        return candidates[0];
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    public void handle(Request request, Response response) {
        Method m = request.getMethod();
        if (!Method.GET.equals(m) && !Method.HEAD.equals(m)) {
            response.setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
            return;
        }
        Reference ref = request.getResourceRef();
        String full = ref.getIdentifierWithoutQuery();
        String base = ref.getBaseRef() == null ? full : ref.getBaseRef().toString();
        String remaining = decode(full.length() >= base.length() ? full.substring(base.length()) : "");
        if (remaining == null) {
            response.setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            return;
        }
        try {
            File root = new File(URI.create(rootUri)).getCanonicalFile();
            File target = new File(root, remaining).getCanonicalFile();
            if (!target.toPath().startsWith(root.toPath())) {
                response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
                return;
            }
            Representation result = null;
            if (target.isDirectory()) {
                File index = negotiate(target, getIndexName());
                result = index != null ? new FileRepresentation(index, mediaTypeOf(index.getName()))
                        : getIndexRepresentation(new Variant(MediaType.TEXT_HTML), new ReferenceList());
            } else if (target.isFile()) {
                result = new FileRepresentation(target, mediaTypeOf(target.getName()));
            } else if (target.getParentFile() != null && target.getParentFile().isDirectory()) {
                File negotiated = negotiate(target.getParentFile(), target.getName());
                if (negotiated != null) {
                    result = new FileRepresentation(negotiated, mediaTypeOf(negotiated.getName()));
                }
            }
            if (result instanceof FileRepresentation && !((FileRepresentation) result).getFile().isFile()) {
                result = null;
            }
            if (result == null) {
                response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            } else {
                response.setStatus(Status.SUCCESS_OK);
                response.setEntity(result);
            }
        } catch (IOException | IllegalArgumentException e) {
            response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        }
    }
}
