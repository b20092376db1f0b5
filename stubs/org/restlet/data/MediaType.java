// Stand-in for Restlet (org.restlet.data.MediaType): a MIME type.
package org.restlet.data;

public final class MediaType {

    public static final MediaType TEXT_XML = new MediaType("text/xml");
    public static final MediaType TEXT_PLAIN = new MediaType("text/plain");
    public static final MediaType TEXT_HTML = new MediaType("text/html");
    public static final MediaType IMAGE_JPEG = new MediaType("image/jpeg");
    public static final MediaType MULTIPART_FORM_DATA = new MediaType("multipart/form-data");
    public static final MediaType APPLICATION_OCTET_STREAM = new MediaType("application/octet-stream");

    private final String name;

    public MediaType(String name) {
        this.name = name;
    }

    /** The full type, parameters included (for example multipart/form-data; boundary=x). */
    public String getName() { return name; }

    private String main() {
        int semi = name.indexOf(';');
        return (semi < 0 ? name : name.substring(0, semi)).trim().toLowerCase();
    }

    /** Equal types; with ignoreParameters, parameters such as the boundary do not count. */
    public boolean equals(MediaType other, boolean ignoreParameters) {
        if (other == null) {
            return false;
        }
        return ignoreParameters ? main().equals(other.main()) : name.equalsIgnoreCase(other.name);
    }

    public boolean equals(Object o) {
        return o instanceof MediaType && equals((MediaType) o, false);
    }

    public int hashCode() {
        return name.toLowerCase().hashCode();
    }

    public String toString() { return name; }
}
