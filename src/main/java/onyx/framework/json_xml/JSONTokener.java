package onyx.framework.json_xml;

/**
 * Reads characters and tokens from a text, one at a time. At the end of the text next() returns
 * 0.
 */
public class JSONTokener {

    private final String source;
    private int index;

    public JSONTokener(String string) {
        this.source = string == null ? "" : string;
        this.index = 0;
    }

    /**
     * Whether any characters are left.
     */
    public boolean more() {
        return index < source.length();
    }

    /**
     * The next character, or 0 at the end of the text.
     */
    public char next() {
        if (more()) {
            return source.charAt(index++);
        }
        index = source.length() + 1;
        return 0;
    }

    /**
     * Reads the next character, which must be the given one.
     * @throws JSONException when it is another character
     */
    public char next(char c) throws JSONException {
        char n = next();
        if (n != c) {
            throw syntaxError("Expected '" + c + "' and instead saw '" + n + "'");
        }
        return n;
    }

    /**
     * The text up to (not including) the delimiter, a line end or the end of the text, trimmed.
     * The delimiter itself is left to be read.
     */
    public String nextTo(char delimiter) {
        StringBuffer sb = new StringBuffer();
        while (more()) {
            char c = source.charAt(index);
            if (c == delimiter || c == '\n' || c == '\r') {
                break;
            }
            sb.append(c);
            index++;
        }
        return sb.toString().trim();
    }

    /**
     * An exception for an error at the current position.
     */
    public JSONException syntaxError(String message) {
        return new JSONException(message + toString());
    }

    public String toString() {
        return " at character " + index;
    }
}
