// Stand-in for Restlet (org.restlet.data.Reference): a URI reference with its base (the part the router matched) and query.
package org.restlet.data;

public class Reference {

    private final String uri;
    private Reference baseRef;

    public Reference(String uri) {
        this.uri = uri;
    }

    public Reference getBaseRef() {
        return baseRef;
    }

    public void setBaseRef(Reference baseRef) {
        this.baseRef = baseRef;
    }

    /** The part before '?' (and '#'). */
    public String getIdentifierWithoutQuery() {
        int q = uri.indexOf('?');
        String s = q < 0 ? uri : uri.substring(0, q);
        int h = s.indexOf('#');
        return h < 0 ? s : s.substring(0, h);
    }

    /** The raw query, or null. */
    public String getQuery() {
        int q = uri.indexOf('?');
        if (q < 0) {
            return null;
        }
        int h = uri.indexOf('#', q);
        return h < 0 ? uri.substring(q + 1) : uri.substring(q + 1, h);
    }

    /** The raw path (scheme and authority removed, no query). */
    public String getPath() {
        String s = getIdentifierWithoutQuery();
        int scheme = s.indexOf("://");
        if (scheme < 0) {
            return s;
        }
        int slash = s.indexOf('/', scheme + 3);
        return slash < 0 ? "/" : s.substring(slash);
    }

    public Form getQueryAsForm() {
        return new Form(getQuery());
    }

    /** The reference one level up: everything up to the last '/' (a trailing '/' is passed over). */
    public Reference getParentRef() {
        String s = getIdentifierWithoutQuery();
        String t = s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
        int slash = t.lastIndexOf('/');
        return new Reference(slash < 0 ? s : t.substring(0, slash + 1));
    }

    public String toString() {
        return uri;
    }
}
