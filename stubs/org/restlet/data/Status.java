// Stand-in for Restlet (org.restlet.data.Status): an HTTP status.
package org.restlet.data;

public final class Status {

    public static final Status SUCCESS_OK = new Status(200, "OK");
    public static final Status SUCCESS_ACCEPTED = new Status(202, "Accepted");
    public static final Status SUCCESS_NO_CONTENT = new Status(204, "No Content");
    public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400, "Bad Request");
    public static final Status CLIENT_ERROR_PAYMENT_REQUIRED = new Status(402, "Payment Required");
    public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404, "Not Found");
    public static final Status CLIENT_ERROR_METHOD_NOT_ALLOWED = new Status(405, "Method Not Allowed");
    public static final Status CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE = new Status(415, "Unsupported Media Type");
    public static final Status SERVER_ERROR_INTERNAL = new Status(500, "Internal Server Error");

    private final int code;
    private final String description;

    public Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }

    public String getDescription() { return description; }

    public boolean equals(Object o) {
        return o instanceof Status && ((Status) o).code == code;
    }

    public int hashCode() { return code; }

    public String toString() { return code + " " + description; }
}
