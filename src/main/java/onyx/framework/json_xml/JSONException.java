package onyx.framework.json_xml;

/**
 * Thrown when JSON or cookie text cannot be read or written.
 */
public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }
}
