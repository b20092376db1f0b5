package onyx.framework.json_xml;

/**
 * The HTTPTokener extends the JSONTokener to provide additional methods
 * for the parsing of HTTP headers.
 */
public class HTTPTokener extends JSONTokener {

    /**
     * Construct an HTTPTokener from a string.
     * @param string A source string.
     */
    public HTTPTokener(String string) {
        super(string);
    }


    /**
     * Get the next token or string. This is used in parsing HTTP headers.
     * @throws JSONException
     * @return A String.
     */
    public String nextToken() throws JSONException {
        char c;
        char q;
        StringBuffer sb = new StringBuffer();
        do {
            // Leading whitespace is skipped; at the end of input next() returns 0, which is not
            // whitespace.
            c = next();
        } while (Character.isWhitespace(c));
        if (c == '"' || c == '\'') {
            q = c;
            for (;;) {
                c = next();
                // Any control character, including the end-of-input zero, ends a quoted token as
                // an error.
                if (c < ' ') {
                    throw syntaxError("Unterminated string.");
                }
                if (c == q) {
                    // The closing quote is consumed and not included; the other quote kind may
                    // appear inside.
                    return sb.toString();
                }
                sb.append(c);
            }
        }
        for (;;) {
            // An unquoted token ends at whitespace or at the end of input, so an empty source
            // yields "".
            if (c == 0 || Character.isWhitespace(c)) {
                return sb.toString();
            }
            sb.append(c);
            c = next();
        }
    }
}
